/*
 * Shows a screen where the user picks an ID card or a passport, then leads into the photo-taking
 * activity. A click stores the choice under "photoType" in shared preferences and reads the "way"
 * preference: "EKYC" requests permissions at once, and any other value first calls the presenter,
 * whose success callback requests them. When permission is granted, the previous capture file in
 * the output directory is deleted and the camera screen is launched through CameraParam. When it
 * is refused, a dialog offers to ask again. A host-supplied view from FaceSdkUIConfig can replace
 * the default layout, and then the language image and the certificate-type visibility rules are
 * skipped.
 */
package com.allenix.facelib.face;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.allenix.facelib.FaceSdkHelper;
import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.R;
import com.allenix.facelib.SDKCountryCode;
import com.allenix.facelib.base.BasePbActivity;
import com.allenix.facelib.bean.CheckBean;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.contract.FaceThreeTimesTView;
import com.allenix.facelib.presenter.FaceThreeTimesPresenter;
import com.allenix.facelib.utils.CameraParam;
import com.allenix.facelib.utils.CustomClickListener;
import com.allenix.facelib.utils.FileUtils;
import com.allenix.facelib.utils.IntentUtil;
import com.allenix.facelib.utils.LocaleManager;
import com.allenix.facelib.utils.PermissionUtils;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;
import com.allenix.facelib.utils.ToastUtil;
import com.allenix.facelib.utils.loading.DoubleDialog;

import java.io.File;

import ka.PermissionRequester;

/**
 * 证件类型选择页面，选择身份证或护照后申请权限并进入拍照
 */
public class FaceTakePhotoPreActivity extends BasePbActivity<FaceThreeTimesTView, FaceThreeTimesPresenter> implements FaceThreeTimesTView {

    private RelativeLayout mBackBlueIcon;
    private TextView        cardIDLl;
    private TextView        passportLl;
    private CardView        certificationIDBg;
    private CardView        certificationPassportBg;

    /**
     * Set in initData and used as the folder for the capture file; it must be set before a
     * permission result arrives.
     */
    private File            outputDirectory;
    /**
     * Stays null when the default layout is inflated; initData uses this to decide whether to
     * adjust the built-in views.
     */
    private View cerIntroduceView;

    private CustomClickListener mCustomClickListener = new CustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Back closes the screen, and reports button type 3 only when the flow is SingleOCR;
            // other flows report nothing here.
            if(v.getId() == R.id.commonBack)
            {
                finish();
                String way = (String) SharedPreferencesUtils.getParam(FaceTakePhotoPreActivity.this, "way", "");
                if(TextUtils.equals(way,RREKYCSDKDetectionType.SingleOCR.toString()))
                {
                    FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(3);
                }
            }
            else if(v.getId() == R.id.certificationID)
            {
                // ID card reports button type 1, and passport reports 2.
                FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(1);
                SDKCountryCode countryCode = LivingFaceManager.getInstance().getCountryCode();

                // A missing country code is handled the same as any code other than MM, so both
                // store "idCard".
                if(countryCode == null)
                {
                    SharedPreferencesUtils.setParam(FaceTakePhotoPreActivity.this, "photoType", "idCard");
                }
                else
                {
                    if (TextUtils.equals(countryCode.toString(), "MM")) {
                        SharedPreferencesUtils.setParam(FaceTakePhotoPreActivity.this, "photoType", "mm");
                    } else {
                        SharedPreferencesUtils.setParam(FaceTakePhotoPreActivity.this, "photoType", "idCard");
                    }
                }
                // "way" is read at click time, not cached; an unset value reads as "" and so takes
                // the presenter branch.
                String way = (String) SharedPreferencesUtils.getParam(FaceTakePhotoPreActivity.this, "way", "");
                if(TextUtils.equals(way,RREKYCSDKDetectionType.EKYC.toString()))
                {
                    checkPermissions();
                }
                else
                {
                    presenter.getFaceThreeTimesInfo();
                }

            }
            else if(v.getId() == R.id.certificationPassport)
            {
                FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(2);
                // Passport stores "passport" whatever the country code is, unlike the ID card
                // branch.
                SharedPreferencesUtils.setParam(FaceTakePhotoPreActivity.this, "photoType", "passport");
                String way = (String) SharedPreferencesUtils.getParam(FaceTakePhotoPreActivity.this, "way", "");
                if(TextUtils.equals(way,RREKYCSDKDetectionType.EKYC.toString()))
                {
                    checkPermissions();
                }
                else
                {
                    presenter.getFaceThreeTimesInfo();
                }
            }
        }
    };
    /**
     * Replaced by a new dialog on every refusal.
     */
    private DoubleDialog   mDoubleDialog;

    /**
     * Android 13 (API 33, TIRAMISU) and above ask for READ_MEDIA_IMAGES, and older versions ask
     * for the read and write external-storage permissions, each together with CAMERA.
     */
    private void checkPermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            chkPermissions33Above();
        }else{  // Android 12及以下
            chkPermissionsLow33();
        }
    }

    private void chkPermissions33Above(){
        // The requester hands one Boolean for the whole permission set to the result handler.
        PermissionRequester rxPermissions = new PermissionRequester(this);
        rxPermissions
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES
                )
                .subscribe(granted-> onPermissionResult33Above(granted));
    }

    private void chkPermissionsLow33() {
        PermissionRequester rxPermissions = new PermissionRequester(this);
        rxPermissions
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe(granted-> onPermissionResultLow33(granted));
    }

    private void onPermissionResult33Above(Boolean granted) {
        if (granted) {
            // The file name is fixed, so each capture goes to the same path; the old file is
            // removed before the camera writes a new one.
            File fileCard = new File(outputDirectory, "cerRecognitioImageUrl.jpg");
            if(fileCard.exists())
            {
                fileCard.delete();
            }

            // The built object is not kept; calling build() is the only use of the builder here.
            new CameraParam.Builder()
                    .setActivity(FaceTakePhotoPreActivity.this)
                    .setTargetActivity(FaceTakePhotoActivity.class)
                    .setPicturePath(fileCard.getPath())
                    .setShowMask(true)
                    .build();

        } else {
            // Refusal: the left button only dismisses, and the right button dismisses and calls
            // checkPermissions again, so the prompt repeats for as long as the user keeps refusing
            // and pressing OK.
            mDoubleDialog = new DoubleDialog(mContext);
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

            // The texts and colours are set through chained setters after show(), because each
            // setter returns the dialog.
            mDoubleDialog
                    .setMyTitle(getResources().getString(R.string.prompt))
                    .setContentStr(getResources().getString(R.string.access_your_camera))
                    .setLeftStr(getResources().getString(R.string.no))
                    .setLeftColor(getResources().getColor(R.color.color_F85A40))
                    .setRightStr(getResources().getString(R.string.ok))
                    .setRightColor(getResources().getColor(R.color.app_background)
            );
        }
    }

    /**
     * Matches onPermissionResult33Above step for step, so a change to one handler usually belongs
     * in the other too.
     */
    private void onPermissionResultLow33(Boolean granted) {
        if (granted) {
            File fileCard = new File(outputDirectory, "cerRecognitioImageUrl.jpg");
            if(fileCard.exists())
            {
                fileCard.delete();
            }

            new CameraParam.Builder()
                    .setActivity(FaceTakePhotoPreActivity.this)
                    .setTargetActivity(FaceTakePhotoActivity.class)
                    .setPicturePath(fileCard.getPath())
                    .setShowMask(true)
                    .build();

        } else {
            mDoubleDialog = new DoubleDialog(mContext);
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

            mDoubleDialog
                    .setMyTitle(getResources().getString(R.string.prompt))
                    .setContentStr(getResources().getString(R.string.access_your_camera))
                    .setLeftStr(getResources().getString(R.string.no))
                    .setLeftColor(getResources().getColor(R.color.color_F85A40))
                    .setRightStr(getResources().getString(R.string.ok))
                    .setRightColor(getResources().getColor(R.color.app_background)
            );
        }
    }

    View createView;

    @Override
    public View createLayoutId() {

        // A value of 0 counts as unset and falls back to the fixed colour literal below.
        int cerIntroduceViewBarColor = FaceSdkUIConfig.getInstance().getCerIntroduceViewBarColor();
        if(cerIntroduceViewBarColor!=0)
        {
            StatusBarUtil.setStatusBarMode(this, true, cerIntroduceViewBarColor);
        }
        else
        {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#1F4299"));
        }

        cerIntroduceView = FaceSdkUIConfig.getInstance().getCerIntroduceView();
        if(cerIntroduceView!=null)
        {
            // A reused host view may still be attached to an earlier parent, and Android throws
            // IllegalStateException when a view that has a parent is added again, so it is
            // detached first.
            ViewGroup parent =(ViewGroup) cerIntroduceView.getParent();
            if(parent!=null)
            {
                parent.removeView(cerIntroduceView);
            }
            createView = cerIntroduceView;
        }
        else
        {
            createView = View.inflate(this, R.layout.face_take_photo_pre_activity, null);
        }
        return createView;
    }

    @Override
    public FaceThreeTimesPresenter createPresenter() {
        return new FaceThreeTimesPresenter(this);
    }

    @Override
    public void failure(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void getFaceThreeTimesSuccess(CheckBean bean) {
        // Reached from the presenter branch of a click; permissions are requested only when
        // PermissionUtils.checkPermission returns true, otherwise this callback does nothing.
        if (PermissionUtils.checkPermission(FaceTakePhotoPreActivity.this)) {
            checkPermissions();
        }
    }

    @Override
    public void initData() {
        outputDirectory = FileUtils.getOutputDirectory(mActivity);

        // These IDs are looked up even in a host-supplied view, and initListener attaches
        // listeners to them, so that view must contain commonBack, certificationID and
        // certificationPassport.
        mBackBlueIcon = findViewById(R.id.commonBack);
        cardIDLl = findViewById(R.id.certificationID);
        passportLl = findViewById(R.id.certificationPassport);
        int certificateType = FaceSdkUIConfig.getInstance().getCertificateType();
        if(cerIntroduceView==null)
        {
            ImageView introductionIv = findViewById(R.id.introduction_iv);
            String language = LocaleManager.getInstance().getLanguage(mContext);
            // Languages other than zh, en, km and my keep the layout's own default image.
            if (TextUtils.equals(language, "zh")) {
                introductionIv.setImageResource(R.drawable.img_certificate_zh);
            } else if (TextUtils.equals(language, "en")) {
                introductionIv.setImageResource(R.drawable.img_certificate);
            } else if (TextUtils.equals(language, "km")) {
                introductionIv.setImageResource(R.drawable.img_certificate_km);
            } else if (TextUtils.equals(language, "my")) {
                introductionIv.setImageResource(R.drawable.img_certificate_my);
            }


            // Certificate type 1 shows only the ID card option and 2 only the passport; any other
            // value leaves both visible. INVISIBLE keeps each button's space in the layout.
            if(certificateType == 1)
            {
                passportLl.setVisibility(View.INVISIBLE);
            }
            else if(certificateType == 2)
            {
                cardIDLl.setVisibility(View.INVISIBLE);
            }
        }
        TextUtils.isEmpty(IntentUtil.getInstance().getBase64Img());
    }

    @Override
    public void initListener() {
        mBackBlueIcon.setOnClickListener(mCustomClickListener);
        cardIDLl.setOnClickListener(mCustomClickListener);
        passportLl.setOnClickListener(mCustomClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The system back key does the same as the back icon, including reporting type 3 in
        // SingleOCR.
        String way = (String) SharedPreferencesUtils.getParam(this, "way", "");
        if(TextUtils.equals(way,RREKYCSDKDetectionType.SingleOCR.toString()))
        {
            FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array does nothing; the first denied entry posts one toast and stops the
        // scan.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(FaceTakePhotoPreActivity.this, getString(R.string.face_label_please_allow_permission));
                        }
                    });
                    return;
                }
            }
        }
    }

    @Override
    public void hideAnimation() {

    }
}
