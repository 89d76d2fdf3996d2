/*
 * Base of SDK pages: wraps the context in the SDK's locale and registers the page with
 * ActivityController for its lifetime. It then sets the content view and calls initData and
 * initListener in that order.
 */
package com.allenix.facelib.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allenix.facelib.utils.ActivityController;
import com.allenix.facelib.utils.LocaleManager;

/**
 * SDK页面基类（无 presenter）
 */
public abstract class BasePbSimpleActivity extends FragmentActivity {
    protected Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied here, before resources are first read, for the page's strings
        // to use it.
        super.attachBaseContext(LocaleManager.getInstance().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityController.getInstance().addActivity(this);
        setContentView(createLayoutId());
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        ActivityController.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract View createLayoutId();

    public abstract void initData();

    public abstract void initListener();
}
