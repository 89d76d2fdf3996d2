package com.allenix.facelib.config;

/**
 * 宿主回调：按钮类型（1 身份证，2 护照，3 证件流程返回，4 活体介绍页返回）和SDK状态
 */
public interface ExternalImpl {
    void getButtonType(int buttonType);

    /**
     * isSuccess reports the SDK status; DefaultExternal only logs it.
     */
    void getSDKStatus(boolean isSuccess);
}
