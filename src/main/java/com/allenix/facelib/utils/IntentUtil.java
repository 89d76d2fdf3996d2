/*
 * Holds large base64 image strings on one process-wide instance so that screens can share them
 * without putting them in an Intent. Each getter returns whatever was last set, or null if nothing
 * was set. The values live only as long as the process and stay until they are overwritten.
 */
package com.allenix.facelib.utils;

/**
 * 页面之间传递大的 base64 字符串（放进 Intent 会超出 Binder 限制）
 */
public class IntentUtil {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IntentUtil sInstance = new IntentUtil();

    /** 活体检测得到的人脸 base64 */
    private String base64Img;
    /** 人脸比对的两张图 base64 */
    private String image1Base64;
    private String image2Base64;
    /** 压缩后的证件照 base64 */
    private String photoString;

    public static IntentUtil getInstance() {
        return sInstance;
    }

    public String getBase64Img() {
        return base64Img;
    }

    public void setBase64Img(String base64Img) {
        this.base64Img = base64Img;
    }

    public String getImage1Base64() {
        return image1Base64;
    }

    public String getImage2Base64() {
        return image2Base64;
    }

    public String getPhotoString() {
        return photoString;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }
}
