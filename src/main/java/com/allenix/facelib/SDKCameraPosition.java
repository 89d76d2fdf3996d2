package com.allenix.facelib;

/**
 * 活体检测使用的摄像头
 */
public enum SDKCameraPosition {
    //前置摄像头
    LiveDetectCameraPositionFront,
    //后置摄像头
    LiveDetectCameraPositionBack
}
