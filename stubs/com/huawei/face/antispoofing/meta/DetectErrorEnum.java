// Stand-in for the vendor liveness SDK's DetectErrorEnum: why a liveness result failed.
package com.huawei.face.antispoofing.meta;

public enum DetectErrorEnum {
    VerifyErrorServerError("verification failed"),
    VerifyErrorCancel("cancelled by the user"),
    VerifyErrorSDKInitError("sdk init error"),
    VerifyErrorDetectFailed("liveness detection failed");

    private final String desc;

    DetectErrorEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
