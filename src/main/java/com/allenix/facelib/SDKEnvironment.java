package com.allenix.facelib;

/**
 * SDK环境：UAT 测试环境，PROD 生产环境。FaceSdkHelper 按环境选后台地址。
 */
public enum SDKEnvironment {
    /**
     * FaceSdkHelper lowercases name() for the property key, so renaming a constant changes which
     * URL property is read.
     */
    UAT,
    PROD
}
