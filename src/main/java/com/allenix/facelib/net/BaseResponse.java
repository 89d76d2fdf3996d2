/*
 * Envelope parsed from each reply. Success is decided by the code alone, not by the data or the
 * message.
 */
package com.allenix.facelib.net;

/**
 * 后台返回的外层结构：code 为 "0" 表示成功，否则为错误码（如 "EKYCS-02004011"）
 */
public class BaseResponse<T> {
    public static final String SUCCESS = "0";

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // Calling equals on the constant makes a missing code count as a failure.
        return SUCCESS.equals(code);
    }
}
