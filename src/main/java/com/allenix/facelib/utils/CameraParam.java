/*
 * Carries a picture path and a mask flag to the photo screen as a Parcelable extra. The Builder
 * checks the required values, creates the parameters and starts that screen in one step. The
 * receiving screen reads the parameters back under CAMERA_PARAM_KEY and derives a temporary file
 * name from the path.
 */
package com.allenix.facelib.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 证件拍照参数：build() 用这些参数打开拍照页面（extra "camera_param_key"）
 */
public class CameraParam implements Parcelable {
    public static final String CAMERA_PARAM_KEY = "camera_param_key";

    private final String picturePath;
    private final boolean showMask;

    /**
     * Private, so instances come only from the Builder or from a Parcel.
     */
    private CameraParam(String picturePath, boolean showMask) {
        this.picturePath = picturePath;
        this.showMask = showMask;
    }

    protected CameraParam(Parcel in) {
        picturePath = in.readString();
        // Fields must be read in the same order writeToParcel writes them: the path first, then
        // the flag as one byte.
        showMask = in.readByte() != 0;
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * The raw capture goes here first; it is redrawn into getPicturePath and then deleted.
     */
    public String getPictureTempPath() {
        int dot = picturePath.lastIndexOf('.');
        // A dot counts as an extension only if it comes after the last slash: photos/id.jpg gives
        // photos/id_temp.jpg, while a.b/id gives a.b/id_temp.
        return dot > picturePath.lastIndexOf('/') ? picturePath.substring(0, dot) + "_temp" + picturePath.substring(dot)
                : picturePath + "_temp";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picturePath);
        dest.writeByte((byte) (showMask ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraParam> CREATOR = new Creator<CameraParam>() {
        @Override
        public CameraParam createFromParcel(Parcel in) {
            return new CameraParam(in);
        }

        @Override
        public CameraParam[] newArray(int size) {
            return new CameraParam[size];
        }
    };

    public static class Builder {
        private Activity activity;
        private Class<?> targetActivity;
        private String picturePath;
        private boolean showMask;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setTargetActivity(Class<?> targetActivity) {
            this.targetActivity = targetActivity;
            return this;
        }

        public Builder setPicturePath(String picturePath) {
            this.picturePath = picturePath;
            return this;
        }

        public Builder setShowMask(boolean showMask) {
            this.showMask = showMask;
            return this;
        }

        /**
         * Starts the target activity with the parameters.
         */
        public CameraParam build() {
            // A missing activity, target or path throws before anything starts. showMask defaults
            // to false.
            if (activity == null || targetActivity == null || picturePath == null) {
                throw new IllegalStateException("activity, target activity and picture path are required");
            }
            CameraParam param = new CameraParam(picturePath, showMask);
            Intent intent = new Intent(activity, targetActivity);
            intent.putExtra(CAMERA_PARAM_KEY, param);
            // build also starts the screen, so each call opens another one.
            activity.startActivity(intent);
            return param;
        }
    }
}
