/*
 * Singleton wrapper around the face SDK. init(activity) must come first: it stores the Activity
 * that every later call uses and starts the SDK with test or production settings, chosen by
 * package name. openCertificatesIdentify and openLivingFace both run on the UI thread, rebuild the
 * UI config and language, pick a liveness gesture and start an SDK session. The SDK's JSON answer
 * is enriched with Base64 copies of the images it points to. That JSON goes to the caller's
 * callback together with the button key the SDK last reported through the listener that initUI
 * installs.
 */
package com.norderen.nativeekyc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.allenix.facelib.FaceSdkHelper;
import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.SDKCountryCode;
import com.allenix.facelib.SDKEnvironment;
import com.allenix.facelib.SDKLivenessDetectType;
import com.allenix.facelib.config.ExternalImpl;
import com.allenix.facelib.config.FaceSdkUIConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONObject;

public class EKycManager {

    /**
     * The static singleton holds, through mContext, the Activity passed to init for as long as the
     * class is loaded; the lint suppression covers that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static EKycManager instance;

    private EKycManager() {
    }

    /**
     * Creates the instance lazily and checks for null again inside the class lock, so two threads
     * that pass the first check together still create only one instance.
     */
    public static EKycManager getInstance() {
        if (instance == null) {
            synchronized (EKycManager.class) {
                if (instance == null) {
                    instance = new EKycManager();
                }
            }
        }
        return instance;
    }

    private static final String SDK_LICENCE_TEST = "YOUR_SDK_LICENCE_TEST";
    private static final String SDK_LICENCE_PRO = "YOUR_SDK_LICENCE_PRO";


    private static final String publicKey_th_test = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7/+9l3UnuVAAi7EslPlTkvva6b+XvL4cWOUDsiaXrNkHOgYYvq+WiI2smqdxkUMeOEQ3xaVYbjTONzzM4ENjxl38FuYtK8YAhd/QGRDAXhKn5Qfbym1cAYA/vUtDCEoO6O577ucpaSWfl4KasLjpvsa6rZmRiY/elDliMbuqv6ZtFWbP0qtvzRc1BR4zLeZk4o2S3dmcW7fa4yppORZaDgDuAVIi/NyHm/hz9WkvV/8wAneIEc0ElSpiii6mzsdU0V/OrmwHnUExfyOLENzGsDlPFTdgkR9mv3EswGKoDN3PzVks0+ZkdNcomjGqTjem9y/OwGpCnSAtQkIiPxj2WwIDAQAB";
    private static final String publicKey_th_pro = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmMeuwGTbilKvbaJM4mDe0vfP4GSWDmTIEQiFA0CH/y26TuG+7//79aBBK8Jlrnmit3s2DrOhLynXuolnORMBTN1lnELf1VvAugiuZ32uMxqEkd73DXfQWvDLncWTQjhso0WQhD+jR210dbmuAhqH1zaFJoMaCOWTnBWhWF4FaKyGIxzRPNRSJa8n0NAB7wwDhCM3kgG8wftQcMWXbIkkCOjNVR3UeJT8DBB3cxise2TKVuR6YTyxILRcRZpa8yJXzxzhWIMBIuEWg2Pij4Z800kHDuXzuJpfwdvI8XRB83gxKu0zYLe9koCVFaN/Mkt4oVw4Q4gzqnxUZDgHNJ8Z5QIDAQAB";

    /**
     * Null until init runs, so initSDK, openCertificatesIdentify and openLivingFace throw if they
     * are called first.
     */
    private Activity mContext;

    /**
     * Written by the SDK listener's getButtonType and read when a result arrives. It keeps its
     * last value between sessions and starts as NID.
     */
    private EKycButtonType mCurrentClickButton = EKycButtonType.NID;

    /**
     * Records the environment chosen by the latest initSDK call.
     */
    private boolean mIsTesting = false;

    /**
     * SDK language code that initUI computes. Each open method reads it right after calling
     * initUI, so the order of those two steps matters.
     */
    private String mLanguage;

    /**
     * Can be called again with another Activity; each call replaces mContext and initializes the
     * SDK again.
     */
    public void init(Activity activity) {
        mContext = activity;
        initSDK(isTestingEnvironment());
    }

    private void initSDK(boolean isTest) {
        log("initSDK isTest: " + isTest + " with package: " + mContext.getPackageName());
        mIsTesting = isTest;
        if (isTest) {
            // Test environment
            LivingFaceManager.getInstance().init(mContext, SDK_LICENCE_TEST, publicKey_th_test, SDKEnvironment.UAT);
        } else {
            // Prod environment
            LivingFaceManager.getInstance().init(mContext, SDK_LICENCE_PRO, publicKey_th_pro, SDKEnvironment.PROD);
        }
    }

    /**
     * Selects the test environment only when the package name exactly equals the QA id; every
     * other package name selects production.
     */
    private boolean isTestingEnvironment() {
        var isTest = TextUtils.equals(mContext.getPackageName(), "com.norderen.mycellcard.qa");
        return isTest;
    }

    /**
     * Converts the app language with LanguageBridge, applies the UI config and installs a fresh
     * SDK listener each time it is called.
     */
    @SuppressLint("ResourceType")
    private void initUI(String fromLanguage, String customText, String theme) {
        String ekycLanguageCode = LanguageBridge.from(fromLanguage).mEkycLanguageKey;
        log("try to initUI app language: " + fromLanguage + ", ekyc language: " + ekycLanguageCode + ", theme: " + theme);
        mLanguage = ekycLanguageCode;
        EKycUIConfig.initUI(mContext, ekycLanguageCode, customText, theme);
        FaceSdkHelper.getInstances().getFaceSdkConfig().setExternal(new ExternalImpl() {
            /**
             * 1：idcard ，2：passport
             *
             * @param buttonType
             */
            @Override
            public void getButtonType(int buttonType) {
                log("current button " + buttonType);
                // Keys the SDK reports that are unknown to EKycButtonType are stored as NID.
                mCurrentClickButton = EKycButtonType.from(buttonType);
            }

            /**
             * SDK status
             *
             * @param isSuccess
             */
            @Override
            public void getSDKStatus(boolean isSuccess) {
                log("getSDKStatus " + isSuccess);
            }
        });
    }

    /**
     * Starts a document scan (SingleOCR) for Cambodia. The callback fires only for a non-empty SDK
     * result and receives the last button key together with the enriched JSON.
     */
    public void openCertificatesIdentify(String fromLanguage,
                                         String customText,
                                         String detectType,
                                         String theme,
                                         final EkycResultCallback callback) {
        log("openCertificatesIdentify " + customText);
        mContext.runOnUiThread(() -> {
            initUI(fromLanguage, customText, theme);
            LivingFaceManager mgr = LivingFaceManager.getInstance();
            mgr.setLanguage(mLanguage);
            mgr.setCountryCode(SDKCountryCode.KHM);
            RREKYCSDKDetectionType detectionType = RREKYCSDKDetectionType.SingleOCR;
            mgr.setRREKYCSDKDetectionType(detectionType);

            // BlinkEye is the default, so a null or unmatched detectType (the matches are
            // case-sensitive, so "blinkeye" does not match) keeps it.
            SDKLivenessDetectType type = SDKLivenessDetectType.LivenessDetectTypeBlinkEye;
            if (Objects.equals(detectType, "BlinkEye")) {
                type = SDKLivenessDetectType.LivenessDetectTypeBlinkEye;
            } else if (Objects.equals(detectType, "OpenMouth")) {
                type = SDKLivenessDetectType.LivenessDetectTypeOpenMouth;
            } else if (Objects.equals(detectType, "TurnLeft")) {
                type = SDKLivenessDetectType.LivenessDetectTypeTurnLeft;
            } else if (Objects.equals(detectType, "TurnRight")) {
                type = SDKLivenessDetectType.LivenessDetectTypeTurnRight;
            } else if (Objects.equals(detectType, "Nod")) {
                type = SDKLivenessDetectType.LivenessDetectTypeNod;
            } else if (Objects.equals(detectType, "Random")) {
                type = SDKLivenessDetectType.LivenessDetectTypeRandom;
            }
            FaceSdkUIConfig.getInstance().setLivenessDetectType(type);

            mgr.startSdk(mContext, detectionType, result -> {
                if (!TextUtils.isEmpty(result)) {
                    log("result " + result);
                    // The key reflects the SDK's latest button report; a passport choice gives 2.
                    callback.onCallback(mCurrentClickButton.mButtonKey, addBase64(result));
                } else {
                    log("result null");
                }
            });
        });
    }

    /**
     * Same flow as openCertificatesIdentify but in EKYC mode, whose result can also carry a
     * liveness image.
     */
    public void openLivingFace(String fromLanguage,
                               String customText,
                               String detectType,
                               String theme,
                               final EkycResultCallback callback) {
        log("try to openLivingFace " + customText);
        mContext.runOnUiThread(() -> {
            initUI(fromLanguage, customText, theme);

            LivingFaceManager mgr = LivingFaceManager.getInstance();
            mgr.setLanguage(mLanguage);
            mgr.setCountryCode(SDKCountryCode.KHM);
            RREKYCSDKDetectionType detectionType = RREKYCSDKDetectionType.EKYC;
            mgr.setRREKYCSDKDetectionType(detectionType);

            SDKLivenessDetectType type = SDKLivenessDetectType.LivenessDetectTypeBlinkEye;
            if (Objects.equals(detectType, "BlinkEye")) {
                type = SDKLivenessDetectType.LivenessDetectTypeBlinkEye;
            } else if (Objects.equals(detectType, "OpenMouth")) {
                type = SDKLivenessDetectType.LivenessDetectTypeOpenMouth;
            } else if (Objects.equals(detectType, "TurnLeft")) {
                type = SDKLivenessDetectType.LivenessDetectTypeTurnLeft;
            } else if (Objects.equals(detectType, "TurnRight")) {
                type = SDKLivenessDetectType.LivenessDetectTypeTurnRight;
            } else if (Objects.equals(detectType, "Nod")) {
                type = SDKLivenessDetectType.LivenessDetectTypeNod;
            } else if (Objects.equals(detectType, "Random")) {
                type = SDKLivenessDetectType.LivenessDetectTypeRandom;
            }
            FaceSdkUIConfig.getInstance().setLivenessDetectType(type);
            mgr.startSdk(mContext, detectionType, result -> {
                if (!TextUtils.isEmpty(result)) {
                    log("result " + result);
                    callback.onCallback(mCurrentClickButton.mButtonKey, addBase64(result));
                } else {
                    log("result null");
                }
            });
        });
    }

    /**
     * The "data" field is itself a JSON string: it is parsed, extended with Base64 images and
     * written back as a string. For example, data {"cerRecognitioImageUrl":"/a.jpg"} gains
     * cerRecognitioImageUrlBase64, and status becomes "0". Malformed JSON, a missing
     * cerRecognitioImageUrl or an unreadable file lands in the catch.
     */
    private String addBase64(String returnJsonStr) {
        try {
            JSONObject returnJson = new JSONObject(returnJsonStr);
            // An answer without "data" is the SDK's own status (an abort or a failure): passed on.
            if (!returnJson.has("data")) {
                return returnJsonStr;
            }
            String data = returnJson.getString("data");
            JSONObject dataJson = new JSONObject(data);
            String cerRecognitioImageUrlBase64 = bitmapToBase64("file://" + dataJson.getString("cerRecognitioImageUrl"));
            dataJson.put("cerRecognitioImageUrlBase64", cerRecognitioImageUrlBase64);
            // The SingleOCR (document) result carries no liveness image.
            if (dataJson.has("livenessImageUrl")) {
                String livenessImageUrlBase64 = bitmapToBase64("file://" + dataJson.getString("livenessImageUrl"));
                dataJson.put("livenessImageUrlBase64", livenessImageUrlBase64);
            }
            returnJson.put("data", dataJson.toString());
            // "0" marks success and overwrites any status the SDK set.
            returnJson.put("status", "0");
            return returnJson.toString();
        } catch (Exception e) {
            log(e.toString());
            // The failure answer uses status "1", with the exception's text as the message.
            return "{\"status\":\"1\",\"message\":\"" + e + "\"}";
        }
    }

    // 定义压缩参数
    private static final int maxResizeBitmap = 1000;

    /**
     * Shrinks the image so its longer side is 1000 while keeping the aspect ratio with integer
     * division: 4000x3000 becomes 1000x750 and 3000x4000 becomes 750x1000. A square such as
     * 1200x1200 takes the else branch and becomes 1000x1000. An image with both sides at or under
     * 1000 is returned as the same object.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();


        if (w > h) {
            if (w > maxResizeBitmap) {// 如果超出指定大小，则进行压缩
                return Bitmap.createScaledBitmap(bitmap, maxResizeBitmap, h * maxResizeBitmap / w, false);// 创建压缩操作
            }
        } else {
            if (h > maxResizeBitmap) {// 如果超出指定大小，则进行压缩
                return Bitmap.createScaledBitmap(bitmap, w * maxResizeBitmap / h, maxResizeBitmap, false);
            }
        }
        return bitmap;
    }

    /**
     * Loads the image, caps its size, encodes it as JPEG at quality 100 and returns Base64. An
     * IOException from loading propagates to addBase64's catch.
     */
    private String bitmapToBase64(String unidUrl) throws IOException {
        //获取指定路径下图片,这里我路径是绝对路径
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(unidUrl));
        bitmap = scaleBitmap(bitmap);
        //	转成64
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] baot = baos.toByteArray();
        // The bytes are already copied out, so the bitmap is released here and cannot be used
        // afterwards.
        bitmap.recycle();
        // Base64.DEFAULT inserts line breaks; removing them yields one unbroken string.
        return Base64.encodeToString(baot, Base64.DEFAULT).replaceAll("\n", "");
    }

    private void log(String message) {
        // Every message is logged at error level, tagged with the class name, and that includes
        // full SDK results.
        Log.e(this.getClass().getName(), message);
    }
}
