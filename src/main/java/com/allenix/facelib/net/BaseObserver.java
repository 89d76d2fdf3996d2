package com.allenix.facelib.net;

import android.content.Context;
import android.util.Log;

import com.allenix.common.net.DisposableManager;
import com.allenix.facelib.FaceSdkHelper;
import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.R;
import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Unwraps the response envelope: data goes to requestSuccess, an error code to requestFail. A
 * request that never reached the server fails with the "neterror" text, which the screens compare
 * against to offer a retry.
 */
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {
    private static final String TAG = "BaseObserver";

    private final Context mContext;
    /**
     * A per-instance key, so each request's Disposable can be removed on its own completion or
     * error.
     */
    private final String mKey = TAG + "@" + Integer.toHexString(System.identityHashCode(this));

    public BaseObserver() {
        this(null);
    }

    /**
     * @param context its locale gives the network error text; null means the SDK's context
     */
    public BaseObserver(Context context) {
        if (context == null) {
            context = LivingFaceManager.getInstance().getContext();
        }
        // Last fallback; mContext can still be null, which only affects the network error text.
        if (context == null && FaceSdkHelper.getInstances().getFaceSdkConfig() != null) {
            context = FaceSdkHelper.getInstances().getFaceSdkConfig().getContext();
        }
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableManager.getInstance().addDisposable(mKey, d);
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // A null envelope counts as a failure instead of being passed on.
        if (response == null) {
            requestFail("empty response");
        } else if (response.isSuccess()) {
            // Data may be null even on success; subclasses receive it as is.
            requestSuccess(response.getData());
        } else {
            requestFail(errorOf(response));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Removed here because no onComplete follows an error.
        DisposableManager.getInstance().removeDisposable(mKey);
        Log.e(TAG, "request failed", e);
        if (e instanceof HttpException) {
            requestFail(httpError((HttpException) e));
        } else if (e instanceof IOException) {
            // Only this branch yields the localized neterror text the screens match to offer a
            // retry.
            requestFail(mContext != null ? mContext.getString(R.string.neterror) : String.valueOf(e.getMessage()));
        } else {
            requestFail(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
        DisposableManager.getInstance().removeDisposable(mKey);
    }

    /**
     * A non-2xx answer may still carry the envelope; its code is reported when it does.
     */
    private String httpError(HttpException e) {
        try {
            // The error body can be read only once; it is consumed here.
            ResponseBody body = e.response() == null ? null : e.response().errorBody();
            if (body != null) {
                BaseResponse<?> response = new Gson().fromJson(body.string(), BaseResponse.class);
                if (response != null && response.getCode() != null) {
                    return errorOf(response);
                }
            }
        } catch (Exception ignored) {
            // not an envelope
        }
        // Used when the body is missing, unparsable or lacks a code, e.g. "HTTP 500".
        return "HTTP " + e.code();
    }

    private static String errorOf(BaseResponse<?> response) {
        // The server code wins over the message; with neither, the text is "null".
        return response.getCode() != null ? response.getCode() : String.valueOf(response.getMessage());
    }

    public abstract void requestSuccess(T data);

    public abstract void requestFail(String message);
}
