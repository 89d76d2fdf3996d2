package com.allenix.facelib;

/**
 * Liveness actions the user can be asked to perform; the last lets the order be chosen at random.
 */
public enum SDKLivenessDetectType {
    //左转头
    LivenessDetectTypeTurnLeft,
    //右转头
    LivenessDetectTypeTurnRight,
    //点头
    LivenessDetectTypeNod,
    //张嘴
    LivenessDetectTypeOpenMouth,
    //眨眼
    LivenessDetectTypeBlinkEye,
    //随机
    LivenessDetectTypeRandom
}
