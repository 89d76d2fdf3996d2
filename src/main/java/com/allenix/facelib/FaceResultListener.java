/*
 * Callback that hands the SDK's final result to the host as JSON.
 */
package com.allenix.facelib;

/**
 * 结果回调：SDK把最终结果（JSON字符串）交给宿主
 */
public interface FaceResultListener {
    void onResult(String json);
}
