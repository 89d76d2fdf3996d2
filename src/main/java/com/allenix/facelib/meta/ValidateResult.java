/*
 * Every code maps to the same SDK-init failure, and the code survives only inside the error
 * message text.
 */
package com.allenix.facelib.meta;

import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;

/**
 * 活体检测会话启动失败（ValidateException 的错误码）转成失败结果
 */
public class ValidateResult {

    public static DetectResult<String> validate(int code) {
        return DetectResult.failed(DetectErrorEnum.VerifyErrorSDKInitError, "liveness session could not start (" + code + ")");
    }
}
