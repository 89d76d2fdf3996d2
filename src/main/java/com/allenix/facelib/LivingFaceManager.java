/*
 * A singleton front end for a face and ID flow. init stores the licence, public key and
 * environment and sets up networking and image loading. startSdk checks that setup, starts the
 * Huawei liveness SDK for EKYC and SingleLiveness, and asks the server to check the chosen
 * detection type. On success it records the flow in shared preferences and opens the matching
 * screen. The context given to startSdk is kept as both context and activity, and later steps read
 * it: the server check, the language setup, the OCR permission requests and the photo capture
 * launch.
 */
package com.allenix.facelib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.allenix.facelib.bean.CheckBean;
import com.allenix.facelib.config.FaceSdkConfig;
import com.allenix.facelib.face.FaceLivelinessDetectionPreActivity;
import com.allenix.facelib.face.FacePleaseWaitActivity;
import com.allenix.facelib.face.FaceTakePhotoActivity;
import com.allenix.facelib.face.FaceTakePhotoPreActivity;
import com.allenix.facelib.manager.ImageLoaderManager;
import com.allenix.facelib.model.FaceThreeTimesModel;
import com.allenix.facelib.net.BaseObserver;
import com.allenix.facelib.utils.ActivityController;
import com.allenix.facelib.utils.AdaptScreenUtils;
import com.allenix.facelib.utils.CameraParam;
import com.allenix.facelib.utils.FileUtils;
import com.allenix.facelib.utils.LocaleManager;
import com.allenix.facelib.utils.PermissionUtils;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.ToastUtil;
import com.allenix.facelib.utils.image.GlideImageLoader;
import com.allenix.facelib.utils.loading.DoubleDialog;
import com.allenix.facelib.utils.loading.LoadingDialog;

import java.io.File;

import ka.PermissionRequester;

public class LivingFaceManager {


    /**上下文*/
    private Context mContext;
    /** SDK的环境 */
    private SDKEnvironment sdkEnvironment;
    /** SDK的密钥 */
    private String sdkLicence;
    /** SDK的Activity */
    private Activity mActivity;
    /** SDK回调的结果*/
    private FaceResultListener faceResultListener;
    /** SDK调用哪个功能 */
    private RREKYCSDKDetectionType detectionType;
    /** SDK国家 */
    private  SDKCountryCode countryCode;
    /** SDK公钥 初始化时传*/
    private String publicKey;
    /** SDK多语言 初始化时传 */
    private String language;
    /** 活体检测次数 */
    private int detectTimes;
    /** 超时时间 */
    private int timeoutMs;
    /** 单例 */
    private static LivingFaceManager mLivingFaceManager;
    /** FaceSdk初始化 */
    private FaceSdkHelper faceSdkHelper;

    /** Loading弹框 */
    private LoadingDialog mLoadingDialog;

    /**
     * The FaceSdkHelper instance is fetched once here, so init reuses it for its network setup.
     */
    private LivingFaceManager(){
        faceSdkHelper = FaceSdkHelper.getInstances();
    }
    //创建单例模式
    public static LivingFaceManager getInstance() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the test inside the lock makes sure only one instance is created.
        if (mLivingFaceManager == null){
            synchronized (LivingFaceManager.class){
                if (mLivingFaceManager == null){
                    mLivingFaceManager = new LivingFaceManager();
                }
            }
        }
        return mLivingFaceManager;
    }


    /**
     * Must run before startSdk, whose isEmpty checks throw NullPointerException if the licence or
     * public key was never set.
     */
    public void init(Context context, String sdkLicence, String publicKey, SDKEnvironment sdkEnvironment) {
        FaceSdkConfig faceSdkConfig = new FaceSdkConfig.Builder().setContext(context).build();
        getInstance().setSdkLicence(sdkLicence);
        getInstance().setPublicKey(publicKey);
        getInstance().setSdkEnvironment(sdkEnvironment);
        // Networking is set up here, before any startSdk call sends its request through
        // FaceThreeTimesModel.
        faceSdkHelper.initNetWork(context,faceSdkConfig);
        ImageLoaderManager.getInstance().initImageLoader(new GlideImageLoader());
        // An empty or null public key returns early, so AdaptScreenUtils.init is skipped while the
        // values stored above stay in place.
        if (TextUtils.isEmpty(getInstance().getPublicKey())) {
            return;
        }
        AdaptScreenUtils.init(context);
    }


    /**
     * 入口函数


     * @param mContext SDK的上下文
     * @param rrekycsdkDetectionType  请选择你要调用的功能方法
     * @param faceResultListener  SDK的回调结果 & OCR的回调结果
     */
    public void startSdk(Context mContext,
                         RREKYCSDKDetectionType rrekycsdkDetectionType,
                         FaceResultListener faceResultListener) {
        this.mContext = mContext;
        // Precondition: the context must be an Activity, or this cast throws ClassCastException.
        // The OCR path later also casts it to FragmentActivity.
        this.mActivity = (Activity) mContext;
        this.faceResultListener = faceResultListener;
        // A new loading dialog is made on every call, tied to this call's context and used by
        // checkTimes.
        mLoadingDialog = new LoadingDialog(mContext);
        FaceThreeTimesModel faceThreeTimesModel = new FaceThreeTimesModel();
        //初始化多语言，默认英语
        initLanguage(getInstance().getLanguage());

        // Both values must be non-empty. If either is empty, the licence is reported first, only a
        // log line is written, and no listener or status callback fires.
        if (getInstance().getSdkLicence().isEmpty() || getInstance().getPublicKey().isEmpty()){
            if (getInstance().getSdkLicence().isEmpty()){
                Log.e("ParamError","The request failed. The license is missing.");
            }else if (getInstance().getPublicKey().isEmpty()){
                Log.e("ParamError","The request failed. The public key is missing.");
            }
        }else{
            // EKYC和活体检测需先初始化华为SDK，成功后才调用接口
            if (rrekycsdkDetectionType == RREKYCSDKDetectionType.EKYC ||
                    rrekycsdkDetectionType == RREKYCSDKDetectionType.SingleLiveness){
                // detectTimes and timeoutMs stay 0 unless their setters ran before this call,
                // because int fields default to zero.
                HuaweiSdkManager.getInstance().initSdk(mContext,
                        sdkLicence,
                        getInstance().getDetectTimes(),
                        getInstance().getTimeoutMs(), status -> {
                    // The callback may run off the main thread, so checkTimes is posted to the UI
                    // thread, where it can show a dialog and start activities.
                    if (status) {
                        //key正确才能调用接口
                        ThreadUtils.getInstance().runOnUiThread(() ->
                                checkTimes(faceThreeTimesModel, rrekycsdkDetectionType));
                    } else {
                        //当key不正确时
                        FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getSDKStatus(false);
                        // A rejected key clears both initialized flags, so a later startSdk call
                        // starts the SDK setup afresh.
                        HuaweiSdkManager.getInstance().setInitialized(false);
                        HuaweiSdkManager.isStarted.set(false);
                    }
                });
            }else if (rrekycsdkDetectionType == RREKYCSDKDetectionType.SingleOCR ||
                    rrekycsdkDetectionType == RREKYCSDKDetectionType.SingleCompare){
                // OCR and face comparison skip the Huawei SDK setup and go straight to the server
                // check.
                checkTimes(faceThreeTimesModel, rrekycsdkDetectionType);
            }
        }
    }

    /**
     * @param faceThreeTimesModel      参数请求的实体类
     * @param rrekycsdkDetectionType   请选择你要调用哪个功能
     */
    private void checkTimes(FaceThreeTimesModel faceThreeTimesModel, RREKYCSDKDetectionType rrekycsdkDetectionType) {
        // The dialog stays up until requestSuccess or requestFail cancels and dismisses it.
        if (mLoadingDialog != null){
            mLoadingDialog.show();
        }
        // Read once here and captured by both callbacks, so each reports its status to the same
        // config's external hook.
        FaceSdkConfig faceSdkConfig = FaceSdkHelper.getInstances().getFaceSdkConfig();
        // The request is keyed by the same type that picks the screen opened below.
        faceThreeTimesModel.faceThreeTimesData(rrekycsdkDetectionType.toString(), new BaseObserver<CheckBean>() {
            @Override
            public void requestSuccess(CheckBean data) {
                // The ekycId is stored only when the server returns a non-empty one, so a previous
                // id is otherwise kept.
                if (!TextUtils.isEmpty(data.getEkycId())){
                    SharedPreferencesUtils.setParam(mContext, "ekycId", data.getEkycId());
                }
                // Success is reported before any screen opens; requestFail reports false instead.
                faceSdkConfig.getExternal().getSDKStatus(true);
                mLoadingDialog.cancel();
                mLoadingDialog.dismiss();

                // Each branch stores its type under "way" so later screens can tell which flow is
                // running. EKYC and SingleLiveness open the same pre-detection screen.
                if (rrekycsdkDetectionType == RREKYCSDKDetectionType.EKYC){
                    SharedPreferencesUtils.setParam(mContext, "way",  RREKYCSDKDetectionType.EKYC.toString());
                    Intent it = new Intent(mContext, FaceLivelinessDetectionPreActivity.class);
                    mContext.startActivity(it);
                }else if (rrekycsdkDetectionType == RREKYCSDKDetectionType.SingleOCR){
                    SharedPreferencesUtils.setParam(mContext, "way", RREKYCSDKDetectionType.SingleOCR.toString());
                    // Only the exact string "1" takes the camera path. Any other value, null
                    // included, stores "0" and opens the manual pre-photo screen.
                    if ("1".equals(data.getAutomaticIdentification())){
                        jumpNID();
                        SharedPreferencesUtils.setParam(mContext, "automaticIdentification", "1");
                    }else {
                        SharedPreferencesUtils.setParam(mContext, "automaticIdentification", "0");
                        Intent it = new Intent(mContext, FaceTakePhotoPreActivity.class);
                        mContext.startActivity(it);
                    }
                }else if (rrekycsdkDetectionType == RREKYCSDKDetectionType.SingleLiveness){
                    SharedPreferencesUtils.setParam(mContext, "way", RREKYCSDKDetectionType.SingleLiveness.toString());
                    Intent it = new Intent(mContext, FaceLivelinessDetectionPreActivity.class);
                    mContext.startActivity(it);
                }else if (rrekycsdkDetectionType == RREKYCSDKDetectionType.SingleCompare){
                    SharedPreferencesUtils.setParam(mContext, "way", RREKYCSDKDetectionType.SingleCompare.toString());
                    Intent it = new Intent(mContext, FacePleaseWaitActivity.class);
                    mContext.startActivity(it);
                }
            }

            @Override
            public void requestFail(String message) {
                // A failed request reports false, closes the dialog and shows the server's message
                // as a toast; no screen is opened.
                faceSdkConfig.getExternal().getSDKStatus(false);
                mLoadingDialog.cancel();
                mLoadingDialog.dismiss();
                ToastUtil.show(mContext, message);
            }
        });
    }

    //初始化多语言
    private void initLanguage(String lang) {
        // The raw value is stored even when it is unsupported, for example "fr" is saved as "fr"
        // while the locale becomes English.
        SharedPreferencesUtils.setParam(mContext, "language", lang);
        // Only zh, en, km and my are matched. TextUtils.equals treats null as not equal, so a
        // language never set falls through to English.
        if (TextUtils.equals(lang,"zh")){
            LocaleManager.getInstance().setNewLocale(mContext, "zh");
        }else if (TextUtils.equals(lang,"en")){
            LocaleManager.getInstance().setNewLocale(mContext, "en");
        }else if (TextUtils.equals(lang,"km")){
            LocaleManager.getInstance().setNewLocale(mContext, "km");
        }else if (TextUtils.equals(lang,"my")){
            LocaleManager.getInstance().setNewLocale(mContext, "my");
        }else {
            LocaleManager.getInstance().setNewLocale(mContext,"en");
        }
    }

    /**
     * 身份证OCR
     */
    private void jumpNID() {
        // The country code stored by setCountryCode picks the photo type: "MM" gives "mm", and any
        // other code, or none, gives "idCard".
        SDKCountryCode countryCode = LivingFaceManager.getInstance().getCountryCode();
        if(countryCode == null){
            SharedPreferencesUtils.setParam(mContext,"photoType","idCard");
        }else {
            if (TextUtils.equals(countryCode.toString(),"MM")){
                SharedPreferencesUtils.setParam(mContext,"photoType","mm");
            }else SharedPreferencesUtils.setParam(mContext,"photoType","idCard");
        }
        // The permission request starts only when PermissionUtils.checkPermission returns true;
        // otherwise nothing further happens here.
        if (PermissionUtils.checkPermission(mContext)){
            checkPermissions();
        }
    }

    /**
     * 检查权限状态，申请权限
     */
    private void checkPermissions() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 33 (TIRAMISU) images are read through READ_MEDIA_IMAGES. Below it the request
        // uses READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            chkPermissions33Above();
        } else {
            chkPermissionsLow33();
        }
    }

    private void chkPermissionsLow33() {
        // Resolved before the request, from the activity stored by startSdk.
        File outputDir = FileUtils.getOutputDirectory(getActivity());

        // Precondition: the stored activity must be a FragmentActivity, or this cast throws
        // ClassCastException.
        new PermissionRequester((FragmentActivity) getActivity())
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        // The capture always goes to the same file name in the output directory,
                        // so a fresh capture replaces the previous one.
                        File file = new File(outputDir, "cerRecognitioImageUrl" + ".jpg");
                        file.getParent();

                        // Any earlier capture is deleted first, so an old image is not left at the
                        // path handed to the camera screen.
                        if (file.exists()) {
                            file.delete();
                        }
                        // Passes the stored activity, the FaceTakePhotoActivity target, the file
                        // path and a mask flag to the camera setup.
                        new CameraParam.Builder()
                                .setActivity(getActivity())
                                .setTargetActivity(FaceTakePhotoActivity.class)
                                .setPicturePath(file.getPath())
                                .setShowMask(true)
                                .build();
                    } else {
                        // On denial the user gets a two-button prompt. "No" only closes it and
                        // ends the flow; "OK" goes back through checkPermissions.
                        DoubleDialog mDoubleDialog = new DoubleDialog(mContext);
                        mDoubleDialog.setDoubleCallback(new DoubleDialog.DoubleCallback() {
                            @Override
                            public void leftCallback() {
                                mDoubleDialog.dismiss();
                            }

                            @Override
                            public void rightCallback() {
                                mDoubleDialog.dismiss();
                                // Re-entering checkPermissions asks again with the API-level
                                // choice, so each denial followed by "OK" repeats the request.
                                checkPermissions();
                            }
                        });
                        mDoubleDialog.show();
                        // The texts and colours are set after show(), on the same dialog object.
                        mDoubleDialog.setMyTitle(mContext.getResources().getString(R.string.prompt))
                                .setContentStr(mContext.getResources().getString(R.string.access_your_camera))
                                .setLeftStr(mContext.getResources().getString(R.string.no))
                                .setLeftColor(mContext.getResources().getColor(R.color.color_F85A40))
                                .setRightStr(mContext.getResources().getString(R.string.ok))
                                .setRightColor(mContext.getResources().getColor(R.color.app_background));
                    }


                });
    }


    private void chkPermissions33Above() {
        File outputDir = FileUtils.getOutputDirectory(getActivity());

        // The same grant and denial handling as the pre-33 branch, but asking for camera and
        // media-image access.
        new PermissionRequester((FragmentActivity) getActivity())
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
                .subscribe(granted -> {
                    if (granted) {
                        // Uses the same file name as the pre-33 branch, so both API levels write
                        // the capture to the same path.
                        File file = new File(outputDir, "cerRecognitioImageUrl" + ".jpg");
                        file.getParent();

                        if (file.exists()) {
                            file.delete();
                        }
                        new CameraParam.Builder()
                                .setActivity(getActivity())
                                .setTargetActivity(FaceTakePhotoActivity.class)
                                .setPicturePath(file.getPath())
                                .setShowMask(true)
                                .build();
                    } else {
                        DoubleDialog mDoubleDialog = new DoubleDialog(mContext);
                        mDoubleDialog.setDoubleCallback(new DoubleDialog.DoubleCallback() {
                            @Override
                            public void leftCallback() {
                                mDoubleDialog.dismiss();
                            }

                            @Override
                            public void rightCallback() {
                                mDoubleDialog.dismiss();
                                checkPermissions();
                            }
                        });
                        mDoubleDialog.show();
                        mDoubleDialog.setMyTitle(mContext.getResources().getString(R.string.prompt))
                                .setContentStr(mContext.getResources().getString(R.string.access_your_camera))
                                .setLeftStr(mContext.getResources().getString(R.string.no))
                                .setLeftColor(mContext.getResources().getColor(R.color.color_F85A40))
                                .setRightStr(mContext.getResources().getString(R.string.ok))
                                .setRightColor(mContext.getResources().getColor(R.color.app_background));
                    }
                });
    }


    /**
     * Finishes every activity tracked by ActivityController.
     */
    public void closePbSdk() {
        ActivityController.getInstance().finishAllActivity();
    }

    public SDKCountryCode getCountryCode() {
        return countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public SDKEnvironment getSdkEnvironment() {
        return sdkEnvironment;
    }

    public FaceResultListener getFaceResultListener() {
        return faceResultListener;
    }

    /**
     * Returns only what setRREKYCSDKDetectionType stored; startSdk's type argument is not saved
     * here.
     */
    public RREKYCSDKDetectionType getRREKYCSDKDetectionType() {
        return detectionType;
    }

    public String getSdkLicence() {
        return sdkLicence;
    }

    /**
     * The count passed to the Huawei SDK on startSdk.
     */
    public int getDetectTimes() {
        return detectTimes;
    }

    /**
     * The timeout in milliseconds passed to the Huawei SDK on startSdk; 0 if never set.
     */
    public int getTimeoutMs() {
        return timeoutMs;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setSdkEnvironment(SDKEnvironment sdkEnvironment) {
        this.sdkEnvironment = sdkEnvironment;
    }

    public void setSdkLicence(String sdkLicence) {
        this.sdkLicence = sdkLicence;
    }

    public void setRREKYCSDKDetectionType(RREKYCSDKDetectionType detectionType) {
        this.detectionType = detectionType;
    }

    public void setCountryCode(SDKCountryCode countryCode) {
        this.countryCode = countryCode;
    }
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDetectTimes(int detectTimes) {
        this.detectTimes = detectTimes;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
