/*
 * Adds a presenter to the SDK page base. It is created before the parent's onCreate so that
 * initData and initListener can already use it, and it is detached before the page is destroyed.
 */
package com.allenix.facelib.base;

import android.app.Activity;
import android.os.Bundle;

import com.allenix.facelib.presenter.BasePresenter;

/**
 * SDK页面基类（MVP）：在 BasePbSimpleActivity 之上先创建 presenter，
 * 再设置语言、登记到 ActivityController、加载布局，然后 initData、initListener
 */
public abstract class BasePbActivity<V extends BaseView, P extends BasePresenter<?>> extends BasePbSimpleActivity implements BaseView {
    protected P presenter;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detaching first stops the presenter from reaching a view that is going away.
            presenter.detachView();
        }
        super.onDestroy();
    }

    public abstract P createPresenter();

    @Override
    public abstract void hideAnimation();
}
