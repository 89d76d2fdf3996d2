package com.allenix.facelib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 相机权限检查
 */
public class PermissionUtils {
    /**
     * onRequestPermissionsResult must match this code to pick up the answer.
     */
    public static final int REQUEST_CODE = 1001;

    /**
     * True when the camera permission is held. Otherwise asks for it (when given an Activity,
     * whose onRequestPermissionsResult gets the answer) and returns false.
     */
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A context that isn't an Activity can't show the permission dialog, so the caller only
        // gets false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        }
        return false;
    }
}
