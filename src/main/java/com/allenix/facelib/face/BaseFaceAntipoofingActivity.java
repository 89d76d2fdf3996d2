/*
 * Base for the liveness detection screens. Each screen registers with ActivityController while it
 * is alive. Subclasses pass the detection outcome to onFinish, which opens the next screen and
 * closes this one. The HuaweiSdkManager started flag is cleared in onFinish, onCancelClicked and
 * onDestroy, so another detection can be launched afterwards.
 */
package com.allenix.facelib.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.allenix.facelib.HuaweiSdkManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.utils.ActivityController;
import com.allenix.facelib.utils.IntentUtil;
import com.allenix.facelib.utils.LocaleManager;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;

/**
 * 活体检测页面基类：检测结束后按流程（"way"）进入下一页
 */
public abstract class BaseFaceAntipoofingActivity extends FragmentActivity {
    /**
     * The first onFinish call sets this, and later calls return at once, so a second result cannot
     * open another page.
     */
    private boolean mFinished;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the one LocaleManager returns, so this screen's
        // resources follow that locale.
        super.attachBaseContext(LocaleManager.getInstance().setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added so ActivityController can close this screen along with the other SDK pages.
        ActivityController.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        ActivityController.getInstance().removeActivity(this);
        HuaweiSdkManager.isStarted.set(false);
        super.onDestroy();
    }

    /**
     * Success hands the face image (base64) on: EKYC goes on to the document, SingleLiveness to
     * the verification. A cancel just closes; any other failure shows the result page. Only the
     * first outcome counts.
     */
    protected void onFinish(DetectResult<?> result) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (result.isDetected()) {
            // The result data must be a String here, because it is cast directly.
            IntentUtil.getInstance().setBase64Img((String) result.getData());
            String way = (String) SharedPreferencesUtils.getParam(this, "way", "");
            if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                startActivity(new Intent(this, FacePleaseWaitActivity.class));
            } else {
                // Any other flow goes on to the photo step, including an empty saved value.
                startActivity(new Intent(this, FaceTakePhotoPreActivity.class));
            }
        } else if (result.getError() != DetectErrorEnum.VerifyErrorCancel) {
            Intent intent = new Intent(this, FaceResultActivity.class);
            intent.putExtra("errorMessage", result.getErrorMsg());
            startActivity(intent);
        }
        HuaweiSdkManager.isStarted.set(false);
        finish();
    }

    /**
     * 用户取消检测，回到介绍页
     */
    protected void onCancelClicked() {
        HuaweiSdkManager.isStarted.set(false);
        if (!isFinishing()) {
            finish();
        }
    }
}
