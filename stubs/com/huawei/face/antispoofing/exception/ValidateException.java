// Stand-in for the vendor liveness SDK's ValidateException: a session could not start; carries a code.
package com.huawei.face.antispoofing.exception;

public class ValidateException extends Exception {
    private final int code;

    public ValidateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
