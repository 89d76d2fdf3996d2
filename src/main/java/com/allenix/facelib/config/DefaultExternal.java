package com.allenix.facelib.config;

import android.util.Log;

/**
 * Used until the host sets its own ExternalImpl; only logs.
 */
public class DefaultExternal implements ExternalImpl {
    private static final String TAG = "DefaultExternal";

    @Override
    public void getButtonType(int buttonType) {
        // Nothing but a debug log; no flow changes follow from these calls.
        Log.d(TAG, "getButtonType " + buttonType);
    }

    @Override
    public void getSDKStatus(boolean isSuccess) {
        Log.d(TAG, "getSDKStatus " + isSuccess);
    }
}
