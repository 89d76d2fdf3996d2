package com.norderen.nativeekyc;

/**
 * Receives the eKYC result as a numeric code and a message.
 */
public interface EkycResultCallback {
    /**
     * @param code result code
     * @param msg result message
     */
    void onCallback(int code, String msg);
}
