// Stand-in for the vendor liveness SDK's DetectResult: success with data (the face image as base64 JPEG), or an error.
package com.huawei.face.antispoofing.meta;

public class DetectResult<T> {
    private final boolean detected;
    private final T data;
    private final DetectErrorEnum error;
    private final String errorMsg;

    private DetectResult(boolean detected, T data, DetectErrorEnum error, String errorMsg) {
        this.detected = detected;
        this.data = data;
        this.error = error;
        this.errorMsg = errorMsg;
    }

    public static <T> DetectResult<T> success(T data) {
        return new DetectResult<>(true, data, null, null);
    }

    public static <T> DetectResult<T> failed(DetectErrorEnum error) {
        return new DetectResult<>(false, null, error, error.getDesc());
    }

    public static <T> DetectResult<T> failed(DetectErrorEnum error, String errorMsg) {
        return new DetectResult<>(false, null, error, errorMsg);
    }

    public boolean isDetected() {
        return detected;
    }

    public T getData() {
        return data;
    }

    /**
     * The error of a failed result; null on success.
     */
    public DetectErrorEnum getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
