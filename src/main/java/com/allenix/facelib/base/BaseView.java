package com.allenix.facelib.base;

/**
 * MVP view root
 */
public interface BaseView {
    void hideAnimation();
}
