/*
 * String constants shared by the SDK: a saved-parameter key, a transmitted-parameter key and the
 * version.
 */
package com.allenix.facelib.config;

public interface Constants {
    public interface SaveParameter {
        public static final String SECURITYTOKEN = "security-token";
    }


    public interface TransmitParams {
        public static final String PHOTOTYPE = "photoType";
    }


    public static final String SDK_VERSION = "3.2.3";
}
