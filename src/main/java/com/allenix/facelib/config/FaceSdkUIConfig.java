/*
 * Holds one process-wide set of UI settings for the face SDK screens: a navigation-bar colour and
 * a replacement View for each screen, plus liveness-detection options such as detect type, camera
 * positions, colours, background bitmaps and certificate side. Callers get the single instance
 * through getInstance. They can write fields directly, since all are public, or through the
 * matching setters, and readers pull the values back through getters. Because every caller shares
 * that instance, a value set once stays in effect for all later reads until it is overwritten.
 */
package com.allenix.facelib.config;

import android.graphics.Bitmap;
import android.view.View;

import com.allenix.facelib.SDKCameraPosition;
import com.allenix.facelib.SDKLivenessDetectType;

public class FaceSdkUIConfig {
    /**
     * Created lazily by getInstance and never reset here, so settings last as long as the loaded
     * class.
     */
    private static FaceSdkUIConfig mfaceSdkUIConfig;

    /**
     * 导航条颜色
     */
    public int loadingViewBarColor;
    /**
     * Bar colours are plain ints with no default besides Java's zero, so a screen whose colour was
     * never set reads 0.
     */
    public int networkViewBarColor;
    public int faildViewBarColor;
    public int faceIntroduceViewBarColor;
    public int cerIntroduceViewBarColor;
    public int photoViewBarColor;
    public int cameraPreviewViewBarColor;
    public int liveDetectBarColor;

    /**
     * 界面布局
     */
    public View loadingView;
    /**
     * Each View field is null until assigned, and the getters return that null unchanged, so
     * readers must handle the unset case.
     */
    public View networkView;
    public View faildView;
    public View faceIntroduceView;
    public View cerIntroduceView;
    public View photoView;
    public View cameraPreviewView;

    /**
     * 活体检测配置
     * livenessDetectType             眨眨眼活体检测/面部识别检测
     * liveDetectCameraPosition       相机前后摄像
     * liveDetectTurnCameraPosition   动作相机摄像回调
     * liveDetectActionSrcBackColor   定位框提示字体颜色
     * liveDetectBarColor             设置导航条背景色
     * liveDetectTextColor            随动图标下方字体颜色
     * liveDetectBackColor            页面背景色
     * liveDetectTurnCameraImage      动作活体检测转相机背景图
     * liveDetectBackImage            活体检测主页面背景图
     * liveDetectActionImageBackColor 动作活体检测页面背景色
     * certificateType                正反面
     */
    public SDKLivenessDetectType livenessDetectType;
    /**
     * Enum and Bitmap fields start null, and nothing here fills in a default detect type or camera
     * position.
     */
    public SDKCameraPosition liveDetectCameraPosition;
    public SDKCameraPosition liveDetectTurnCameraPosition;
    public int liveDetectActionSrcBackColor;
    /**
     * Unlike the int bar colours, the text, background and action-image colours are kept as
     * Strings and returned exactly as stored, without parsing or validation.
     */
    public String liveDetectTextColor;
    public String liveDetectBackColor;
    /**
     * Bitmaps are stored by reference, not copied, so later changes to the same Bitmap object show
     * up for every reader.
     */
    public Bitmap liveDetectTurnCameraImage;
    public Bitmap liveDetectBackImage;
    public String liveDetectActionImageBackColor;
    /**
     * Stored as a bare int with no range check, so any value is accepted, and an unset field reads
     * 0.
     */
    public int certificateType;

    /**
     * The private constructor forces all access through getInstance, keeping one shared instance.
     */
    private FaceSdkUIConfig() {

    }

    /**
     * The outer null test skips locking once the instance exists. The inner test, under the class
     * lock, stops two threads that both saw null from each building its own object.
     */
    public static FaceSdkUIConfig getInstance() {
        if (mfaceSdkUIConfig == null) {
            synchronized (FaceSdkUIConfig.class) {
                if (mfaceSdkUIConfig == null) {
                    mfaceSdkUIConfig = new FaceSdkUIConfig();
                }
            }
        }

        return mfaceSdkUIConfig;
    }


    /**
     * The getters below only read the public fields and add no defaulting, so they reflect any
     * direct field writes made elsewhere.
     */
    public View getCameraPreviewView() {
        return cameraPreviewView;
    }

    public int getCameraPreviewViewBarColor() {
        return cameraPreviewViewBarColor;
    }

    public View getCerIntroduceView() {
        return cerIntroduceView;
    }

    public int getCerIntroduceViewBarColor() {
        return cerIntroduceViewBarColor;
    }

    public int getCertificateType() {
        return certificateType;
    }

    public View getFaceIntroduceView() {
        return faceIntroduceView;
    }

    public int getFaceIntroduceViewBarColor() {
        return faceIntroduceViewBarColor;
    }

    public View getFaildView() {
        return faildView;
    }

    public int getFaildViewBarColor() {
        return faildViewBarColor;
    }

    public String getLiveDetectActionImageBackColor() {
        return liveDetectActionImageBackColor;
    }

    public int getLiveDetectActionSrcBackColor() {
        return liveDetectActionSrcBackColor;
    }

    public String getLiveDetectBackColor() {
        return liveDetectBackColor;
    }

    public Bitmap getLiveDetectBackImage() {
        return liveDetectBackImage;
    }

    public int getLiveDetectBarColor() {
        return liveDetectBarColor;
    }

    public SDKCameraPosition getLiveDetectCameraPosition() {
        return liveDetectCameraPosition;
    }

    public String getLiveDetectTextColor() {
        return liveDetectTextColor;
    }

    public Bitmap getLiveDetectTurnCameraImage() {
        return liveDetectTurnCameraImage;
    }

    public SDKCameraPosition getLiveDetectTurnCameraPosition() {
        return liveDetectTurnCameraPosition;
    }

    /**
     * Returns null when no detect type was chosen; callers decide any fallback.
     */
    public SDKLivenessDetectType getLivenessDetectType() {
        return livenessDetectType;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public int getLoadingViewBarColor() {
        return loadingViewBarColor;
    }

    public View getNetworkView() {
        return networkView;
    }

    public int getNetworkViewBarColor() {
        return networkViewBarColor;
    }

    public View getPhotoView() {
        return photoView;
    }

    public int getPhotoViewBarColor() {
        return photoViewBarColor;
    }

    /**
     * Each setter overwrites one field on the shared instance without null or range checks, so
     * passing null clears a View, Bitmap or enum setting.
     */
    public void setCameraPreviewView(View cameraPreviewView) {
        this.cameraPreviewView = cameraPreviewView;
    }

    public void setCameraPreviewViewBarColor(int cameraPreviewViewBarColor) {
        this.cameraPreviewViewBarColor = cameraPreviewViewBarColor;
    }

    public void setCerIntroduceView(View cerIntroduceView) {
        this.cerIntroduceView = cerIntroduceView;
    }

    public void setCerIntroduceViewBarColor(int cerIntroduceViewBarColor) {
        this.cerIntroduceViewBarColor = cerIntroduceViewBarColor;
    }

    public void setCertificateType(int certificateType) {
        this.certificateType = certificateType;
    }

    public void setFaceIntroduceView(View faceIntroduceView) {
        this.faceIntroduceView = faceIntroduceView;
    }

    public void setFaceIntroduceViewBarColor(int faceIntroduceViewBarColor) {
        this.faceIntroduceViewBarColor = faceIntroduceViewBarColor;
    }

    public void setFaildView(View faildView) {
        this.faildView = faildView;
    }

    public void setFaildViewBarColor(int faildViewBarColor) {
        this.faildViewBarColor = faildViewBarColor;
    }

    public void setLiveDetectActionImageBackColor(String liveDetectActionImageBackColor) {
        this.liveDetectActionImageBackColor = liveDetectActionImageBackColor;
    }

    public void setLiveDetectActionSrcBackColor(int liveDetectActionSrcBackColor) {
        this.liveDetectActionSrcBackColor = liveDetectActionSrcBackColor;
    }

    public void setLiveDetectBackColor(String liveDetectBackColor) {
        this.liveDetectBackColor = liveDetectBackColor;
    }

    public void setLiveDetectBackImage(Bitmap liveDetectBackImage) {
        this.liveDetectBackImage = liveDetectBackImage;
    }

    public void setLiveDetectBarColor(int liveDetectBarColor) {
        this.liveDetectBarColor = liveDetectBarColor;
    }

    public void setLiveDetectCameraPosition(SDKCameraPosition liveDetectCameraPosition) {
        this.liveDetectCameraPosition = liveDetectCameraPosition;
    }

    public void setLiveDetectTextColor(String liveDetectTextColor) {
        this.liveDetectTextColor = liveDetectTextColor;
    }

    public void setLiveDetectTurnCameraImage(Bitmap liveDetectTurnCameraImage) {
        this.liveDetectTurnCameraImage = liveDetectTurnCameraImage;
    }

    public void setLiveDetectTurnCameraPosition(SDKCameraPosition liveDetectTurnCameraPosition) {
        this.liveDetectTurnCameraPosition = liveDetectTurnCameraPosition;
    }

    public void setLivenessDetectType(SDKLivenessDetectType livenessDetectType) {
        this.livenessDetectType = livenessDetectType;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setLoadingViewBarColor(int loadingViewBarColor) {
        this.loadingViewBarColor = loadingViewBarColor;
    }

    public void setNetworkView(View networkView) {
        this.networkView = networkView;
    }

    public void setNetworkViewBarColor(int networkViewBarColor) {
        this.networkViewBarColor = networkViewBarColor;
    }

    public void setPhotoView(View photoView) {
        this.photoView = photoView;
    }

    /**
     * Like the other setters, this replaces the earlier value for every later reader of the
     * singleton.
     */
    public void setPhotoViewBarColor(int photoViewBarColor) {
        this.photoViewBarColor = photoViewBarColor;
    }
}
