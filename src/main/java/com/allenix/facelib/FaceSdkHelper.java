package com.allenix.facelib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allenix.common.net.RetrofitConfig;
import com.allenix.common.net.RetrofitServiceManager;
import com.allenix.facelib.config.Constants;
import com.allenix.facelib.config.FaceSdkConfig;
import com.allenix.facelib.utils.LocaleManager;
import com.allenix.facelib.utils.SharedPreferencesUtils;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Holds the SDK config and sets up the network client for the environment's backend.
 *
 * The backend address is a setting, not a constant: the system property "ekyc.url.uat" /
 * "ekyc.url.prod" (by SDKEnvironment), else "ekyc.url". Without one, requests go nowhere and
 * fail as network errors.
 */
public class FaceSdkHelper {
    private static final String TAG = "FaceSdkHelper";
    /** Where requests go when no address is set: nothing listens there. */
    private static final String UNSET_URL = "http://127.0.0.1:1/";

    private static volatile FaceSdkHelper sInstance;
    private FaceSdkConfig mFaceSdkConfig;

    /**
     * This is double-checked locking. Because sInstance is volatile, no thread sees a half-built
     * instance.
     */
    public static FaceSdkHelper getInstances() {
        if (sInstance == null) {
            synchronized (FaceSdkHelper.class) {
                if (sInstance == null) {
                    sInstance = new FaceSdkHelper();
                }
            }
        }
        return sInstance;
    }

    public FaceSdkConfig getFaceSdkConfig() {
        return mFaceSdkConfig;
    }

    public void initNetWork(Context context, FaceSdkConfig faceSdkConfig) {
        this.mFaceSdkConfig = faceSdkConfig;
        // The interceptor keeps this context for the client's lifetime, so the application context
        // is preferred over a passed activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Each request carries the SDK's credentials and the session (ekycId) from the check.
        Interceptor headers = chain -> {
            LivingFaceManager manager = LivingFaceManager.getInstance();
            Request.Builder builder = chain.request().newBuilder()
                    .header("sdk-version", Constants.SDK_VERSION)
                    .header("language", LocaleManager.getInstance().getLanguage(appContext));
            // Null or empty values are left out rather than sent as empty headers. The ekycId is
            // read on every request, so a new session applies without rebuilding the client.
            putHeader(builder, "licence", manager.getSdkLicence());
            putHeader(builder, "public-key", manager.getPublicKey());
            putHeader(builder, "ekyc-id", (String) SharedPreferencesUtils.getParam(appContext, "ekycId", ""));
            return chain.proceed(builder.build());
        };
        // The base URL is read once here. A property set later takes effect only after initNetWork
        // runs again.
        RetrofitConfig config = new RetrofitConfig.Builder()
                .setUrl(baseUrl(LivingFaceManager.getInstance().getSdkEnvironment()))
                .setReadTime(60)
                .setWriteTime(60)
                .setConnectTime(15)
                .setGson(true)
                .setRetry(true)
                .setInterceptor(new Interceptor[]{headers})
                .builder();
        RetrofitServiceManager.getInstance().init(config);
    }

    private static void putHeader(Request.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.header(name, value);
        }
    }

    static String baseUrl(SDKEnvironment environment) {
        String url = null;
        if (environment != null) {
            // For example, PROD reads ekyc.url.prod and UAT reads ekyc.url.uat.
            url = System.getProperty("ekyc.url." + environment.name().toLowerCase());
        }
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("ekyc.url");
        }
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "no eKYC backend address set (ekyc.url)");
            return UNSET_URL;
        }
        // Retrofit requires a base URL ending in "/"; "x/api" becomes "x/api/".
        return url.endsWith("/") ? url : url + "/";
    }
}
