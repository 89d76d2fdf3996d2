/*
 * Gate screen shown before liveness detection starts. The layout comes from a host-supplied view
 * when one is configured, otherwise from the default layout. The back and next buttons are wired
 * only after initData has looked them up. Next asks the presenter for check info, and the reply
 * arrives in getFaceThreeTimesSuccess or failure. On success, and only if the permission check
 * passes, the automatic-identification flag is saved to shared preferences and the SDK is started
 * with the returned camera-flip setting.
 */
package com.allenix.facelib.face;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.allenix.facelib.FaceSdkHelper;
import com.allenix.facelib.HuaweiSdkManager;
import com.allenix.facelib.R;
import com.allenix.facelib.base.BasePbActivity;
import com.allenix.facelib.bean.CheckBean;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.contract.FaceThreeTimesTView;
import com.allenix.facelib.presenter.FaceThreeTimesPresenter;
import com.allenix.facelib.utils.CustomClickListener;
import com.allenix.facelib.utils.PermissionUtils;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;
import com.allenix.facelib.utils.ToastUtil;
import com.allenix.facelib.utils.loading.LoadingDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceLivelinessDetectionPreActivity extends BasePbActivity<FaceThreeTimesTView, FaceThreeTimesPresenter> implements FaceThreeTimesTView {
    public static AtomicBoolean isStarted = new AtomicBoolean(false);
    private boolean mIsInit = false;

    private RelativeLayout mBackBlueIcon;
    private TextView mBottomBtn;

    private LoadingDialog mLoadingDialog;


    /**
     * The back branch runs the same three steps as onBackPressed, so either way of leaving resets
     * the turn-camera position to null and calls getButtonType(4) on the external config.
     */
    private CustomClickListener mCustomClickListener = new CustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.commonBack) {
                finish();
                FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(null);
                FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(4);
            } else if (v.getId() == R.id.commonNext) {
                presenter.getFaceThreeTimesInfo();

            }
        }
    };


    @Override
    public View createLayoutId() {

        // A colour of 0 means none was configured, so the fixed default colour is used instead.
        int bar_color = FaceSdkUIConfig.getInstance().getFaceIntroduceViewBarColor();
        if (bar_color != 0) {
            StatusBarUtil.setStatusBarMode(this, true, bar_color);
        } else {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#1F4299"));
        }

        View view = FaceSdkUIConfig.getInstance().getFaceIntroduceView();
        if (view != null) {
            // An Android View can have only one parent, so a reused host view is detached from its
            // old container before being returned as this screen's content.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = View.inflate(this, R.layout.face_liveliness_detection_pre_activity, null);
        }
        return view;
    }



    @Override
    public void failure(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    public void getFaceThreeTimesSuccess(CheckBean checkBean) {
        boolean isPermission = PermissionUtils.checkPermission(this);
        // If the check fails, nothing is stored or started here.
        if (isPermission) {
            // A missing value is saved as "0", the same default FacePleaseWaitActivity.failure
            // reads, so only an explicit "1" turns on its resend-with-passport-type path.
            if (checkBean.getAutomaticIdentification()==null){
                SharedPreferencesUtils.setParam(mContext,"automaticIdentification","0");
            }else {
                SharedPreferencesUtils.setParam(mContext,"automaticIdentification",checkBean.getAutomaticIdentification());
            }

            HuaweiSdkManager.getInstance().startSdk(mContext,checkBean.getCameraFlip());
        }

    }


    @Override
    public void hideAnimation() {
    }

    @Override
    public void initData() {

        mLoadingDialog = new LoadingDialog(this);

        // initListener dereferences these two fields, so initData must run before it.
        mBackBlueIcon = findViewById(R.id.commonBack);
        mBottomBtn = findViewById(R.id.commonNext);
    }

    @Override
    public void initListener() {
        mBackBlueIcon.setOnClickListener(mCustomClickListener);
        mBottomBtn.setOnClickListener(mCustomClickListener);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(null);
        FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(4);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // flag starts true, so an empty grantResults array counts as granted and shows no toast.
        // For example, {GRANTED, DENIED} sets flag false at the second entry, stops the loop and
        // shows the toast.
        boolean flag = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    flag = false;
                    break;
                }
            }
        }
        if (!flag) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.show(FaceLivelinessDetectionPreActivity.this, getString(R.string.face_label_please_allow_permission));
                }
            });
        }
    }

    @Override
    public FaceThreeTimesPresenter createPresenter() {
        return new FaceThreeTimesPresenter(this);
    }

}
