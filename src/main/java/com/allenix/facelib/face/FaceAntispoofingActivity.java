/*
 * Runs a face liveness check: once camera permission is granted, init builds the camera preview
 * and an overlay with a circular face window, then initAndStart feeds each preview frame to an
 * antispoofing SDK session. The SDK reports back through faceAntispoofingResultListener. It swaps
 * the action prompt and the looping hint animation, toggles the processing overlay, and routes the
 * final result, a failure or a timeout to handlers that hand a DetectResult to onFinish from the
 * base activity. The shared dialogIsShowing flag stops frames and repeated outcome handling while
 * an outcome is being handled. Destroying the screen releases the camera, stops the animations and
 * ends the SDK session.
 */
package com.allenix.facelib.face;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.face.antispoofing.exception.ValidateException;
import com.huawei.face.antispoofing.listener.FaceAntispoofingResultListener;
import com.huawei.face.antispoofing.meta.DetectErrorEnum;
import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;
import com.huawei.face.antispoofing.sdk.FaceAntispoofingSdk;
import com.huawei.face.antispoofing.utils.SpringScaleInterpolator;
import com.huawei.face.antispoofing.utils.ThreadUtils;
import com.allenix.facelib.R;
import com.allenix.facelib.SDKCameraPosition;
import com.allenix.facelib.camera.CameraProxy;
import com.allenix.facelib.camera.CameraSurfaceView;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.meta.DetectViewThemeTypeEnum;
import com.allenix.facelib.meta.ValidateResult;
import com.allenix.facelib.utils.PermissionUtils;
import com.allenix.facelib.utils.StatusBarUtil;
import com.allenix.facelib.utils.ToastUtil;
import com.allenix.facelib.view.CoverDrawable;
import com.allenix.facelib.view.ProgressView;
import com.allenix.facelib.view.RequestFailedDialog;
import com.allenix.facelib.view.TimeoutDialog;
import com.allenix.facelib.view.cicle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现配置的活体检测专有Activity
 */
public class FaceAntispoofingActivity extends BaseFaceAntipoofingActivity {
    private static final String TAG = "AntispoofingActivity";

    private CameraSurfaceView mCameraSurfaceView;

    /**
     * Created only inside the runnable that init posts, so it stays null until then; updateWarnMsg
     * checks for that.
     */
    private CoverDrawable coverDrawable;
    /**
     * Also created in that posted runnable; until then updateShowProcessingStatus does nothing.
     */
    private ProgressView progressView;
    private RelativeLayout mRelativeAddImageView;
    private ImageView fixedFaceView;
    private ImageView outlineView;
    /**
     * Created in init but attached to mRelativeAddImageView only in a later posted runnable;
     * onDetectChange gives it the frame-animation background for each requested action.
     */
    private ImageView mImageAnim;
    private TextView detectionTypeTextView;
    /**
     * Built once by initAnmi and replayed on the prompt text at every action change;
     * destroyDetection cancels it and sets it to null.
     */
    private AnimationSet animationSet;
    /**
     * Set when a success, failure or timeout is first handled. While set, preview frames are
     * dropped and further outcomes are ignored. It is cleared by the failure dialog's exit button
     * or the timeout dialog's retry button.
     */
    private AtomicBoolean dialogIsShowing = new AtomicBoolean(false);
    private AnimationDrawable mAnimationDrawable;

    /**
     * Guards initAndStart so that a second call returns at once.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * Replaced in init by the intent extra "cameraFlip", which can be null; only the exact string
     * "1" shows the camera-switch icon.
     */
    private String cameraFlip = "0";  // 0 为不开启切换,1为开启切换

    /**
     * FaceAntispoofingResultListener 类返回对应的检测元素和相应结果，可以根据自己需求进行回调UI显示
     */
    private FaceAntispoofingResultListener faceAntispoofingResultListener = new FaceAntispoofingResultListener() {
        /**
         * SDK检测切换回调
         * @param detectType       DetectTypeEnum
         */
        @Override
        public void onDetectChange(DetectTypeEnum detectType) {
            Log.d(TAG, "faceAntispoofingResultListener onDetectChange=" + detectType.getDesc());
            // Skips the update when init has not yet found the views, for example while camera
            // permission is still pending.
            if (detectionTypeTextView != null) {
                switch (detectType) {
                    case turn_left:
                        mImageAnim.setBackgroundResource(R.drawable.anim_left);
                        detectionTypeTextView.setText(getString(R.string.detect_head_left));
                        break;
                    case turn_right:
                        mImageAnim.setBackgroundResource(R.drawable.anim_right);
                        detectionTypeTextView.setText(getString(R.string.detect_head_right));
                        break;
                    case nod:
                        mImageAnim.setBackgroundResource(R.drawable.anim_down);
                        detectionTypeTextView.setText(getString(R.string.face_label_please_nod_slowly));
                        break;
                    case open_mouth:
                        mImageAnim.setBackgroundResource(R.drawable.anim_shake);
                        detectionTypeTextView.setText(getString(R.string.face_label_please_open_your_mouth_slowly));
                        break;
                    case blink_eye:
                        mImageAnim.setBackgroundResource(R.drawable.anim_eye);
                        detectionTypeTextView.setText(getString(R.string.face_label_please_blink_slowly));
                        break;
                    default:
                        break;
                }
                detectionTypeTextView.startAnimation(animationSet);
                // The background set above is cast to AnimationDrawable. For an action with no
                // case, the default branch keeps the previous step's background. setOneShot(false)
                // makes it loop until the next change.
                mAnimationDrawable = (AnimationDrawable) mImageAnim.getBackground();
                mAnimationDrawable.setOneShot(false);
                mAnimationDrawable.start();

            }
        }

        /**
         * SDK活体检测完成回调
         * @param result DetectResult
         */
        @Override
        public void onDetectFinish(DetectResult result) {
            // Hides the processing overlay that onDetectLocalFinish showed, then branches on
            // whether the check passed.
            updateShowProcessingStatus(false);
            if (result.isDetected()) {
                remoteRequestSucceed(result);
            } else {
                remoteRequestFailed(result.getErrorMsg());
            }
        }

        /**
         * SDK本地检测完成回调
         * @param result DetectResult
         */
        @Override
        public void onDetectLocalFinish(DetectResult result) {
            Log.d(TAG, "faceAntispoofingResultListener onDetectLocalFinish=");
            // Local checks are done and the result is pending, so the processing overlay is shown
            // until onDetectFinish hides it.
            updateShowProcessingStatus(true);
        }

        /**
         * 鉴权超时回调
         */
        @Override
        public void onDetectTimeOut() {
            Log.d(TAG, "faceAntispoofingResultListener onDetectTimeOut=");
            remoteTimeout();
        }

        /**
         * 实时检测回调，当前检测错误状态回调
         * @param errorCode 错误码
         * @param msg       错误原因的描述
         */
        @Override
        public void onDetecting(int errorCode, String msg) {
            Log.d(TAG, "faceAntispoofingResultListener errorCode=" + errorCode);
            Log.d(TAG, "faceAntispoofingResultListener onDetecting=" + msg);
            // Only msg reaches the on-screen hint; errorCode is only logged.
            updateWarnMsg(msg);
        }
    };

    /**
     * activity destroy
     */
    private void destroyDetection() {
        // Releases the camera, stops the looping hint and the prompt animation, then ends the SDK
        // session.
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.releaseCamera();
        }

        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }

        if (animationSet != null) {
            animationSet.cancel();
            animationSet = null;
        }

        //结束检测 stopSession
        FaceAntispoofingSdk.getInstance().stopSession();

    }


    /**
     * Toggles the stored turn-camera position by comparing toString text: null or any value other
     * than back becomes back, and back becomes front.
     */
    private void determineTurnCameraPosition() {
        if (FaceSdkUIConfig.getInstance().getLiveDetectTurnCameraPosition() != null) {
            String position = FaceSdkUIConfig.getInstance().getLiveDetectTurnCameraPosition().toString();
            if (!TextUtils.equals(position, SDKCameraPosition.LiveDetectCameraPositionBack.toString())) {
                FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(SDKCameraPosition.LiveDetectCameraPositionBack);
            } else {
                FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(SDKCameraPosition.LiveDetectCameraPositionFront);
            }
        } else {
            FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(SDKCameraPosition.LiveDetectCameraPositionBack);
        }
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest. For example, 80dp at density 2.75
        // gives 220.0 + 0.5 = 220.5, which becomes 220; at density 1.5 it gives 120.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    private void init() {
        cameraFlip = getIntent().getStringExtra("cameraFlip");
        int barColor = FaceSdkUIConfig.getInstance().getLiveDetectBarColor();
        String textColor = FaceSdkUIConfig.getInstance().getLiveDetectTextColor();
        // A bar color of 0 counts as unset, and the status bar falls back to white.
        if (barColor != 0) {
            StatusBarUtil.setStatusBarMode(this, true, barColor);
        } else {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#FFFFFF"));
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_face_antispoofing_detect);

        mCameraSurfaceView = findViewById(R.id.face_view);

        final FrameLayout headCoverView = (FrameLayout) findViewById(R.id.head_cover);
        detectionTypeTextView = (TextView) findViewById(R.id.detection_type);
        fixedFaceView = (ImageView) findViewById(R.id.fixed_face_view);
        outlineView = (ImageView) findViewById(R.id.face_outline);
        ImageView backImageView = (ImageView) findViewById(R.id.backiv);
        mRelativeAddImageView = (RelativeLayout) findViewById(R.id.relative_add_image_view);
        Bitmap backImage = FaceSdkUIConfig.getInstance().getLiveDetectBackImage();
        if (backImage != null) {
            backImageView.setImageBitmap(backImage);
        } else {
            backImageView.setImageResource(R.drawable.icon_white_return);
        }

        ImageView cameraIv = (ImageView) findViewById(R.id.cameraIv);
        // The comparison is written as "1".equals(cameraFlip), so a null extra hides the icon
        // instead of throwing.
        if ("1".equals(cameraFlip)) {
            cameraIv.setVisibility(View.VISIBLE);
            Bitmap turnCameraImage = FaceSdkUIConfig.getInstance().getLiveDetectTurnCameraImage();
            if (turnCameraImage != null) {
                cameraIv.setImageBitmap(turnCameraImage);
            } else {
                cameraIv.setImageResource(R.drawable.icon_camera);
            }
        } else {
            cameraIv.setVisibility(View.GONE);
        }

        // The configured text must be a color string that Color.parseColor accepts, such as
        // "#RRGGBB"; Color.parseColor throws on any other text. Null keeps the layout's color.
        if (textColor != null) {
            detectionTypeTextView.setTextColor(Color.parseColor(textColor));
        }

        // Keeps fixedFaceView the same size as the camera surface on every layout pass. Params are
        // set only when the sizes differ, so a matching layout does not trigger another relayout.
        mCameraSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mCameraSurfaceView.getWidth();
                int height = mCameraSurfaceView.getHeight();
                int faceViewWidth = fixedFaceView.getWidth();
                int faceViewHeight = fixedFaceView.getHeight();
                if (faceViewWidth != width || faceViewHeight != height) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    fixedFaceView.setLayoutParams(params);
                }
            }
        });
        // Posted so that it runs after the views are laid out, when headCoverView's bounds and the
        // screen metrics are used to build the cover.
        detectionTypeTextView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The radius is 70% of the screen width, halved after the int cast. For 1080
                // pixels: 756 / 2 = 378, and the circle centre sits at top = 378 + 200 = 578.
                int theRadius = (int) (dm.widthPixels * 0.7) / 2;
                int top = theRadius + 200;

                // type is fixed to THEME_LIGHT, so the dark branch below is not taken and the
                // cover background is white.
                DetectViewThemeTypeEnum type = DetectViewThemeTypeEnum.THEME_LIGHT;
                //获取浅色主题背景颜色
                Drawable backgroundDrawable = new ColorDrawable((type == DetectViewThemeTypeEnum.THEME_DARK) ?
                        getResources().getColor(R.color.night_color_primary) : Color.WHITE);
                backgroundDrawable.setBounds(new Rect(headCoverView.getLeft(), headCoverView.getTop(), headCoverView.getRight(), headCoverView.getBottom()));
                // The cover cuts a circle centred at half the screen width and at height top, with
                // radius theRadius.
                coverDrawable = new CoverDrawable(FaceAntispoofingActivity.this, backgroundDrawable, dm.widthPixels / 2, top, theRadius);

                String coverDrawableColor = FaceSdkUIConfig.getInstance().getLiveDetectBackColor();
                coverDrawable.setTheme(type, coverDrawableColor);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(theRadius * 2, theRadius * 2);
                // The two 15% side margins plus the 70% diameter fill the width: 162 + 756 + 162 =
                // 1080 on a 1080-pixel screen. The 200-pixel top margin matches the 200 added to
                // top, so the outline lines up with the cover's circle.
                params.setMargins((int) (dm.widthPixels * 0.15), 200, (int) (dm.widthPixels * 0.15), 200);
                outlineView.setLayoutParams(params);
                FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) detectionTypeTextView.getLayoutParams();
                // Puts the prompt three radii down, for example 1134 pixels for radius 378. That
                // is below the circle's bottom edge at 200 + 756 = 956.
                textParams.topMargin = 3 * theRadius;
                detectionTypeTextView.setLayoutParams(textParams);
                headCoverView.setBackground(coverDrawable);

                // The progress view fills headCoverView and gets the same centre and radius as the
                // cover, so it draws over the same circle.
                progressView = new ProgressView(FaceAntispoofingActivity.this);
                FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                headCoverView.addView(progressView, progressParams);
                progressView.initDrawable(dm.widthPixels / 2, top, theRadius);
                progressView.setTheme(type, null);
            }
        });
        // Created now so that onDetectChange has a view to change even before the posted runnable
        // adds it to the layout.
        mImageAnim = new ImageView(this);
        mRelativeAddImageView.post(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = dip2px(this, 80);
            params.width = dip2px(this, 80);
            // The 80dp square is centred on a point 90% of the way down the first third of
            // fixedFaceView. For a height of 1800 and an 80dp size of 220 pixels: thirdHeight 600,
            // paddingTop 600 - 60 = 540, top margin 540 - 110 = 430.
            int thirdHeight = (fixedFaceView.getHeight()) / 3;
            int paddingTop = (int) (thirdHeight - 0.1f * thirdHeight);
            params.setMargins(0, paddingTop - params.height / 2, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mImageAnim.setLayoutParams(params);
            mImageAnim.setScaleType(ImageView.ScaleType.FIT_XY);
            mRelativeAddImageView.addView(mImageAnim);
        });

        // An instance of cicle is added to this container, with the same 80dp size and the same
        // one-third-height offset as mImageAnim.
        RelativeLayout mRelContainer = (RelativeLayout) findViewById(R.id.cicle);
        cicle mCustomPgv = new cicle(this);
        mRelContainer.post(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = dip2px(this, 80);
            params.width = dip2px(this, 80);
            int thirdHeight = (fixedFaceView.getHeight()) / 3;
            int paddingTop = (int) (thirdHeight - 0.1f * thirdHeight);
            params.setMargins(0, paddingTop - params.height / 2, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mCustomPgv.setLayoutParams(params);
            mRelContainer.addView(mCustomPgv);
        });

        // initAnmi runs before initAndStart so that animationSet exists before the session can
        // report its first action change.
        initAnmi();
        initAndStart();
    }

    /**
     * init
     */
    private synchronized void initAndStart() {
        if (this.isInited.get()) {
            return;
        }
        // The frame callback is installed before the session starts. From then on every camera
        // frame goes to onDetect unless the outcome flag is set.
        this.mCameraSurfaceView.setPreviewDataCallback(new CameraProxy.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                // Frames that arrive while a result dialog is up are never passed to the SDK.
                if (dialogIsShowing.get()) {
                    return;
                }
                //开始检测 onDetect
                FaceAntispoofingSdk.getInstance().onDetect(data, width, height);
            }
        });

        // If the session fails validation, the error code goes to onFinish; the method then still
        // goes on to mark itself initialized and show the hint area.
        try {
            //开启检测 startNewSession
            FaceAntispoofingSdk.getInstance().startNewSession(faceAntispoofingResultListener);
        } catch (ValidateException e) {
            onFinish(ValidateResult.validate(e.getCode()));
        }

        // dialogIsShowing starts cleared again here, after the callback is installed and the
        // session started.
        dialogIsShowing = new AtomicBoolean(false);
        this.isInited.set(true);
        mRelativeAddImageView.setVisibility(View.VISIBLE);
    }


    /**
     * Builds the prompt's entrance effect: a 500 ms scale from zero to full size about the view's
     * centre, with SpringScaleInterpolator at 0.4, run together with a 200 ms linear fade-in.
     */
    private void initAnmi() {
        //创建缩放动画
        Animation scaleAnimation = new ScaleAnimation(0F, 1, 0F, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        // Keeps the view at full size after the scale ends instead of snapping back to the start
        // value.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new SpringScaleInterpolator(0.4f));
        //创建渐变动画
        float fromAlpha = 0;
        float toAlpha = 1;
        Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        //设置动画集合 加载动画
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
    }

    private void remoteRequestFailed(final String msg) {
        // Only the first outcome gets past this check; setting the flag also stops frames from
        // reaching the SDK. The flag is cleared only when the user taps exit, just before onFinish
        // reports a server-error failure carrying msg.
        if (!dialogIsShowing.get()) {
            dialogIsShowing.set(true);
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestFailedDialog.Builder builder = new RequestFailedDialog.Builder(FaceAntispoofingActivity.this);
                    builder.setExitClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogIsShowing.set(false);
                            mRelativeAddImageView.setVisibility(View.INVISIBLE);
                            onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorServerError, msg));
                        }
                    }).create().show();
                }
            });
        }
    }

    private void remoteRequestSucceed(final DetectResult result) {
        // Sets the flag and does not clear it, so frames stay blocked. On the UI thread it hides
        // the hint area and reports success with the SDK result's data.
        if (!dialogIsShowing.get()) {
            dialogIsShowing.set(true);
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRelativeAddImageView.setVisibility(View.INVISIBLE);
                    onFinish(DetectResult.success(result.getData()));
                }
            });
        }
    }

    private void remoteTimeout() {
        // Exit hides the hint area and reports a cancel. Retry restarts the SDK session and clears
        // the flag so that preview frames reach the SDK again.
        if (dialogIsShowing.get()) {
            return;
        }
        dialogIsShowing.set(true);
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TimeoutDialog.Builder(FaceAntispoofingActivity.this)
                        .setExitClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mRelativeAddImageView.setVisibility(View.INVISIBLE);
                                onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorCancel));
                            }
                        })
                        .setRetryClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FaceAntispoofingSdk.getInstance().restartSession();
                                dialogIsShowing.set(false);
                            }
                        })
                        .create().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base handler runs first, then onCancelClicked from the base activity.
        super.onBackPressed();
        onCancelClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the check fails, init is not run here; it runs from onRequestPermissionsResult once
        // every requested permission is granted.
        if (PermissionUtils.checkPermission(this)) {
            init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause, onResume and onDestroy each request sensor portrait orientation on API 27 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        destroyDetection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes its key-down event without calling the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array neither starts init nor finishes the screen. A single denial shows
        // a toast and ends the flow as a cancel.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                // Any single denial ends the flow as a cancel.
                if (grantResult == PackageManager.PERMISSION_DENIED) {  //开启相机失败
                    ToastUtil.show(FaceAntispoofingActivity.this, getString(R.string.face_label_please_allow_permission));
                    onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorCancel));
                    return;
                }
            }
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // If the SDK did not initialize, the screen waits one second, then hides the hint area if
        // it exists and reports an SDK init error.
        if (!FaceAntispoofingSdk.getInstance().isInitializedSucceed()) {
            ThreadUtils.getInstance().runOnUiPostDelayed(new Runnable() {
                @Override
                public void run() {
                    // The views exist only once init has run, which waits for the camera permission.
                    if (mRelativeAddImageView != null) {
                        mRelativeAddImageView.setVisibility(View.INVISIBLE);
                    }
                    onFinish(DetectResult.failed(DetectErrorEnum.VerifyErrorSDKInitError, "sdk init error"));
                }
            }, 1000);
            return;
        }
    }

    public void onTurnCamera(View v) {

        // Chooses the turn-camera position from the current camera position: any current position
        // other than back picks back, and back picks front. With no current position it toggles
        // the stored turn position instead. The screen then finishes and runs onBackPressed, which
        // also calls onCancelClicked.
        if (FaceSdkUIConfig.getInstance().getLiveDetectCameraPosition() != null) {
            String position = FaceSdkUIConfig.getInstance().getLiveDetectCameraPosition().toString();
            if (!TextUtils.equals(position, SDKCameraPosition.LiveDetectCameraPositionBack.toString())) {
                FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(SDKCameraPosition.LiveDetectCameraPositionBack);
            } else {
                FaceSdkUIConfig.getInstance().setLiveDetectTurnCameraPosition(SDKCameraPosition.LiveDetectCameraPositionFront);
            }
        } else {
            determineTurnCameraPosition();
        }
        finish();
        onBackPressed();
    }


    public void onXClicked(View v) {
        // Takes the same exit path as onTurnCamera without changing any camera setting.
        finish();
        onBackPressed();
    }


    /**
     * 在主线程更新处理中遮罩的显示
     *
     * @param status true 显示动画
     *               false 不显示
     */
    public void updateShowProcessingStatus(boolean status) {  //显示活体验证动画
        // Calls made before progressView exists are dropped. The visibility change itself is
        // posted to the UI thread through ThreadUtils.
        if (progressView == null) {
            return;
        }
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新检测提示
     */
    public void updateWarnMsg(String msg) {
        // Messages that arrive before the posted layout step creates the cover are dropped.
        if (coverDrawable != null) {
            coverDrawable.updateMsg(msg);
        }
    }
}
