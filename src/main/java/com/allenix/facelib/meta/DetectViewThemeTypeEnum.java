/*
 * Choice between a light and a dark colour scheme.
 */
package com.allenix.facelib.meta;

/**
 * 活体检测页面主题
 */
public enum DetectViewThemeTypeEnum {
    THEME_LIGHT,
    THEME_DARK
}
