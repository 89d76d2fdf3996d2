/*
 * Wraps one legacy camera. openCamera releases any earlier camera, opens one facing the wanted
 * way, picks the preview size closest in area to 640x480 and sets NV21. startPreview passes each
 * frame with that size to the callback. releaseCamera frees the camera, which must happen before
 * anyone else can open it.
 */
package com.allenix.facelib.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机封装（android.hardware.Camera）：打开前/后置摄像头，预览，NV21 帧回调
 */
@SuppressWarnings("deprecation")
public class CameraProxy {
    private static final String TAG = "CameraProxy";
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    /**
     * @return false when there is no camera facing that way or it cannot be opened
     */
    public boolean openCamera(boolean front) {
        releaseCamera();
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // Takes the first camera with the wanted facing; if none matches, id stays -1 and
        // Camera.open() opens the first back camera, or returns null if there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        try {
            mCamera = id >= 0 ? Camera.open(id) : Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            mCamera = null;
        }
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        // Reads back the size actually in effect; 640x480 is assumed only if none is reported.
        Camera.Size used = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = used != null ? used.width : PREVIEW_WIDTH;
        mPreviewHeight = used != null ? used.height : PREVIEW_HEIGHT;
        // Portrait screens
        mCamera.setDisplayOrientation(90);
        return true;
    }

    private static Camera.Size chooseSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            // Closeness is by pixel count against 307200: 640x480 matches exactly, and 720x480
            // (345600) beats 1280x720 (921600); on ties the earlier size is kept.
            if (Math.abs(s.width * s.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)
                    < Math.abs(best.width * best.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)) {
                best = s;
            }
        }
        return best;
    }

    public void startPreview(SurfaceHolder holder, final PreviewCallback callback) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
        // Width and height come from the last openCamera call, so frames are reported with that
        // camera's preview size.
        mCamera.setPreviewCallback((data, camera) -> {
            if (callback != null && data != null) {
                callback.onPreviewFrame(data, mPreviewWidth, mPreviewHeight);
            }
        });
        mCamera.startPreview();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so that no frame reaches it after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
