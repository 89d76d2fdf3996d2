package com.allenix.facelib.presenter;

import android.content.Context;

import com.allenix.facelib.base.BaseView;
import com.allenix.facelib.net.FaceApiService;

import com.allenix.common.net.BaseLoader;
import com.allenix.common.net.RetrofitServiceManager;

/**
 * Presenter base: holds the view (an activity) until the activity is destroyed, so replies that
 * arrive later are dropped.
 */
public abstract class BasePresenter<V extends BaseView> {
    protected V mView;
    protected Context mContext;
    protected final BaseLoader mLoader = new BaseLoader();

    public BasePresenter(V view) {
        this.mView = view;
        // Only a Context view sets mContext; otherwise BaseObserver falls back to the SDK's
        // context.
        if (view instanceof Context) {
            this.mContext = (Context) view;
        }
    }

    protected FaceApiService api() {
        return RetrofitServiceManager.getInstance().create(FaceApiService.class);
    }

    protected boolean isViewAttached() {
        // Every reply handler checks this, because detachView sets the view to null.
        return mView != null;
    }

    public void detachView() {
        mView = null;
    }
}
