package com.allenix.facelib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allenix.facelib.presenter.BasePresenter;
import com.allenix.facelib.utils.ActivityController;
import com.allenix.facelib.utils.LocaleManager;

/**
 * SDK页面基类（MVP）：设置语言、登记到 ActivityController、加载布局、创建 presenter，
 * 然后 initData、initListener
 */
public abstract class BasePbActivity<V extends BaseView, P extends BasePresenter<?>> extends FragmentActivity implements BaseView {
    protected P presenter;
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.getInstance().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        ActivityController.getInstance().addActivity(this);
        setContentView(createLayoutId());
        presenter = createPresenter();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        ActivityController.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract View createLayoutId();

    public abstract void initData();

    public abstract void initListener();

    public abstract P createPresenter();

    @Override
    public abstract void hideAnimation();
}
