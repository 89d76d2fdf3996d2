package com.allenix.facelib;

/**
 *  EKYC: EKYC真人检测
 *  SingleLiveness: 真人检测
 *  SingleOCR: OCR
 *  SingleCompare: 人脸对比功能
 */
public enum RREKYCSDKDetectionType{
    EKYC,
    SingleLiveness,
    SingleOCR,
    SingleCompare,

}
