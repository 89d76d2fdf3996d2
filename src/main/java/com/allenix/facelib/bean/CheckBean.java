/*
 * Read-only holder of the check response; with no setters or constructor arguments, its fields can
 * only be filled reflectively.
 */
package com.allenix.facelib.bean;

/**
 * 校验接口的返回：ekycId、是否自动识别（"1"/"0"）、是否显示切换摄像头（"1" 显示）
 */
public class CheckBean {
    private String ekycId;
    private String automaticIdentification;
    private String cameraFlip;

    public String getEkycId() {
        return ekycId;
    }

    public String getAutomaticIdentification() {
        return automaticIdentification;
    }

    public String getCameraFlip() {
        return cameraFlip;
    }
}
