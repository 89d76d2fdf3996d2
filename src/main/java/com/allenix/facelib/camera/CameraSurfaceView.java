/*
 * Shows the camera preview on a SurfaceView and forwards each frame to a
 * CameraProxy.PreviewCallback. The camera opens only when the callback is set and the surface
 * exists. Whichever of setPreviewDataCallback and surfaceCreated comes second starts it, and
 * losing the surface releases it.
 */
package com.allenix.facelib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.allenix.facelib.SDKCameraPosition;
import com.allenix.facelib.config.FaceSdkUIConfig;

/**
 * 活体检测预览：surface 建好后打开 FaceSdkUIConfig 指定的摄像头（默认前置），每一帧交给回调
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final CameraProxy mCameraProxy = new CameraProxy();
    private CameraProxy.PreviewCallback mPreviewCallback;
    /**
     * Tracks the surface between surfaceCreated and surfaceDestroyed, so a callback set later
     * knows whether it can start the camera right away.
     */
    private boolean mSurfaceReady;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here lets the surface lifecycle methods below drive opening and releasing
        // the camera.
        getHolder().addCallback(this);
    }

    /**
     * Frames arrive only after this is set; setting it while the surface is up starts them.
     */
    public void setPreviewDataCallback(CameraProxy.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mSurfaceReady) {
            startCamera(getHolder());
        }
    }

    /**
     * The camera that was switched to wins over the configured one; front when neither is set.
     */
    private boolean useFrontCamera() {
        FaceSdkUIConfig config = FaceSdkUIConfig.getInstance();
        SDKCameraPosition position = config.getLiveDetectTurnCameraPosition() != null
                ? config.getLiveDetectTurnCameraPosition() : config.getLiveDetectCameraPosition();
        // Any position but Back picks the front camera, and so does no position at all.
        return position != SDKCameraPosition.LiveDetectCameraPositionBack;
    }

    private void startCamera(SurfaceHolder holder) {
        if (mPreviewCallback == null) {
            return;
        }
        // If opening fails, no preview starts and no frames arrive.
        if (mCameraProxy.openCamera(useFrontCamera())) {
            mCameraProxy.startPreview(holder, mPreviewCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        releaseCamera();
    }

    public void releaseCamera() {
        mCameraProxy.releaseCamera();
    }
}
