/*
 * Single entry point for the liveness SDK. initSdk passes on the licence and limits and records
 * whether they were accepted. startSdk opens the liveness screen with detection actions chosen
 * from the UI config. The static isStarted flag gates startSdk, so later starts are ignored until
 * something resets the flag to false.
 */
package com.allenix.facelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.face.FaceAntispoofingActivity;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 活体检测SDK管理：初始化（校验 licence）和打开活体检测页面
 */
public class HuaweiSdkManager {
    /** 活体检测页面是否已打开，防止重复打开；页面结束时清除 */
    public static AtomicBoolean isStarted = new AtomicBoolean(false);

    /**
     * Double-checked locking: volatile makes a fully constructed instance visible to threads that
     * skip the lock.
     */
    private static volatile HuaweiSdkManager sInstance;
    /**
     * Holds the last licence result reported by the init callback.
     */
    private volatile boolean mInitialized;

    public interface InitCallback {
        void onResult(boolean status);
    }

    public static HuaweiSdkManager getInstance() {
        if (sInstance == null) {
            synchronized (HuaweiSdkManager.class) {
                if (sInstance == null) {
                    sInstance = new HuaweiSdkManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hands the licence, detect times (0: no limit) and time limit (0: default) to the liveness
     * SDK; the callback gets whether the licence was accepted.
     */
    public void initSdk(Context context, String licence, int detectTimes, int timeoutMs, InitCallback callback) {
        FaceAntispoofingSdk.getInstance().init(context, licence, detectTimes, timeoutMs, (success, message) -> {
            // The flag mirrors the latest init result, so a failed re-init clears an earlier
            // success.
            setInitialized(success);
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    /**
     * Sets the actions FaceSdkUIConfig asks for and opens the liveness screen once.
     *
     * @param cameraFlip "1" shows the switch-camera button
     */
    public void startSdk(Context context, String cameraFlip) {
        // compareAndSet claims the flag atomically, so if two calls race, only one opens the
        // screen.
        if (!isStarted.compareAndSet(false, true)) {
            return;
        }
        FaceAntispoofingSdk.getInstance().setDetectTypes(detectTypes(FaceSdkUIConfig.getInstance().getLivenessDetectType()));
        Intent intent = new Intent(context, FaceAntispoofingActivity.class);
        intent.putExtra("cameraFlip", cameraFlip);
        // A non-activity context cannot start an activity without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * One action per type; Random asks for all of them in a random order. Unset means blink.
     */
    private static DetectTypeEnum[] detectTypes(SDKLivenessDetectType type) {
        // An unset type and the default branch both fall back to a single blink action.
        if (type == null) {
            return new DetectTypeEnum[]{DetectTypeEnum.blink_eye};
        }
        switch (type) {
            case LivenessDetectTypeTurnLeft:
                return new DetectTypeEnum[]{DetectTypeEnum.turn_left};
            case LivenessDetectTypeTurnRight:
                return new DetectTypeEnum[]{DetectTypeEnum.turn_right};
            case LivenessDetectTypeNod:
                return new DetectTypeEnum[]{DetectTypeEnum.nod};
            case LivenessDetectTypeOpenMouth:
                return new DetectTypeEnum[]{DetectTypeEnum.open_mouth};
            case LivenessDetectTypeRandom:
                // Random copies every DetectTypeEnum constant, whatever their number, and returns
                // them all in shuffled order.
                List<DetectTypeEnum> all = new ArrayList<>(Arrays.asList(DetectTypeEnum.values()));
                Collections.shuffle(all);
                return all.toArray(new DetectTypeEnum[0]);
            case LivenessDetectTypeBlinkEye:
            default:
                return new DetectTypeEnum[]{DetectTypeEnum.blink_eye};
        }
    }
}
