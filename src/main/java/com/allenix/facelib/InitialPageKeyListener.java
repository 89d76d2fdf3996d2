package com.allenix.facelib;

/**
 * Host hook for key presses on the SDK's first page; held by FaceSdkConfig.
 */
public interface InitialPageKeyListener {
}
