/*
 * Shows a failure screen with the text from the "errorMessage" extra and offers retry and abort.
 * The retry button and the back key share one routing rule keyed on the "way" value read from
 * shared preferences. Liveness flows return to FaceLivelinessDetectionPreActivity. The OCR flow
 * either prepares a new automatic capture through jumpNID when "automaticIdentification" is "1",
 * or returns to FaceTakePhotoPreActivity. Abort reports a JSON status to the SDK's result listener
 * and then closes the SDK.
 */
package com.allenix.facelib.face;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.R;
import com.allenix.facelib.SDKCountryCode;
import com.allenix.facelib.base.BasePbSimpleActivity;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.utils.CameraParam;
import com.allenix.facelib.utils.CustomClickListener;
import com.allenix.facelib.utils.FileUtils;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceResultActivity extends BasePbSimpleActivity {

    private TextView mTryAgainbtn;
    private TextView mResultAbort;
    private TextView you_face_unsuccessful;
    private String way;
    private String errorMessage;

    /**
     * Handles both buttons. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target
     * forward and removes the screens above it. When "way" matches none of the three detection
     * types, including its empty default, retry does nothing and the screen stays.
     */
    private CustomClickListener mCustomClickListener = new CustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.resultTryAgain) {
                if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString()) || TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                    Intent intent1 = new Intent(FaceResultActivity.this, FaceLivelinessDetectionPreActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleOCR.toString())) {
                    // The "0" default means a missing key is treated as manual capture.
                    String automaticIdentification = (String) SharedPreferencesUtils.getParam(FaceResultActivity.this, "automaticIdentification", "0");
                    if ("1".equals(automaticIdentification)) {
                        jumpNID();
                    }else{
                        Intent intent1 = new Intent(FaceResultActivity.this, FaceTakePhotoPreActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                    }
                    finish();
                }
            } else if (v.getId() == R.id.resultAbort) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // close
                    jsonObject.put("status", "1");
                    // The listener receives {"status":"1"} before closePbSdk runs. A JSONException
                    // from put skips both calls.
                    LivingFaceManager.getInstance().getFaceResultListener().onResult(jsonObject.toString());
                    LivingFaceManager.getInstance().closePbSdk();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Prepares an automatic document capture and builds a CameraParam aimed at
     * FaceTakePhotoActivity. photoType is "mm" only for country code MM; a null code and every
     * other code give "idCard". The capture screens later use this value to pick their texts. Any
     * file already at cerRecognitioImageUrl.jpg in the output directory is deleted first. That
     * same path becomes the picture path and is what FaceShowPhotoActivity decodes, so an image
     * from an earlier attempt could otherwise be shown.
     */
    private void jumpNID() {
        SDKCountryCode countryCode = LivingFaceManager.getInstance().getCountryCode();
        if (countryCode == null) {
            SharedPreferencesUtils.setParam(this, "photoType", "idCard");
        } else if (TextUtils.equals(countryCode.toString(), "MM")) {
            SharedPreferencesUtils.setParam(this, "photoType", "mm");
        } else {
            SharedPreferencesUtils.setParam(this, "photoType", "idCard");
        }
        File outDir = FileUtils.getOutputDirectory(this);
        File file = new File(outDir, "cerRecognitioImageUrl.jpg");
        file.getParent();
        if (file.exists()) {
            file.delete();
        }

        new CameraParam.Builder().setActivity(this).setTargetActivity(FaceTakePhotoActivity.class).setPicturePath(file.getPath()).setShowMask(true).build();
    }

    @Override
    public View createLayoutId() {
        // A bar colour of 0 counts as unset and falls back to white.
        int faildViewBarColor = FaceSdkUIConfig.getInstance().getFaildViewBarColor();
        if (faildViewBarColor!= 0) {
            StatusBarUtil.setStatusBarMode(this, true, faildViewBarColor);
        } else {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#FFFFFF"));
        }

        View view;
        View customerView = FaceSdkUIConfig.getInstance().getFaildView();
        if (customerView != null) {
            // A View can have only one parent, so a host-supplied view still attached from an
            // earlier screen is detached before it becomes this activity's content.
            ViewGroup parent = (ViewGroup) customerView.getParent();
            if (parent != null) {
                parent.removeView(customerView);
            }
            view = customerView;
        } else {
            view = View.inflate(this, R.layout.face_result_activity, null);
        }

        return view;
    }

    @Override
    public void initData() {
        // "way" defaults to "", which matches none of the detection types. A custom view must
        // contain the resultTryAgain, resultAbort and resultErrorTip ids, because they are looked
        // up regardless and used without null checks.
        way = (String)SharedPreferencesUtils.getParam(mContext, "way", "");

        mTryAgainbtn = (TextView) findViewById(R.id.resultTryAgain);
        mResultAbort = (TextView) findViewById(R.id.resultAbort);
        you_face_unsuccessful = (TextView) findViewById(R.id.resultErrorTip);
        errorMessage = getIntent().getStringExtra("errorMessage");
        you_face_unsuccessful.setText(errorMessage);

    }

    @Override
    public void initListener() {
        mTryAgainbtn.setOnClickListener(mCustomClickListener);
        mResultAbort.setOnClickListener(mCustomClickListener);
    }
    /**
     * Back follows the same routing as the retry button. super.onKeyDown still runs for every key,
     * including back, so the default back handling is not suppressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString()) || TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                Intent intent1 = new Intent(FaceResultActivity.this, FaceLivelinessDetectionPreActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleOCR.toString())) {
                String automaticIdentification = (String) SharedPreferencesUtils.getParam(this, "automaticIdentification", "0");
                if ("1".equals(automaticIdentification)) {
                    jumpNID();
                }else{
                    Intent intent1 = new Intent(this, FaceTakePhotoPreActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
