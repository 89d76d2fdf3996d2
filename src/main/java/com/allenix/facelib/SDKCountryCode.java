package com.allenix.facelib;

/**
 * 国家代码：KHM 柬埔寨，MM 缅甸（证件类型为 "mm"）
 */
public enum SDKCountryCode {
    KHM,
    MM
}
