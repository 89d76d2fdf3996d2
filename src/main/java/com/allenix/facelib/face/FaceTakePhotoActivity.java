/*
 * Runs the back camera with CameraX and captures a document photo. initData requires a CameraParam
 * in the intent and then requests the camera provider. Once the provider is ready on the main
 * thread, preview, still capture and analysis are bound to this activity's lifecycle. A capture is
 * written to the temp path, redrawn through an off-screen ImageView at the preview's size, saved
 * to the final picture path by savePicture and shown in FaceShowPhotoActivity. A failed save is
 * reported as "SingleOCRCapture". Back handling closes the SDK in the automatic OCR flow and
 * otherwise just leaves the screen.
 */
package com.allenix.facelib.face;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;

import androidx.camera.lifecycle.ProcessCameraProvider;

import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.allenix.facelib.FaceSdkHelper;
import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.R;
import com.allenix.facelib.base.BasePbActivity;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.contract.FaceErrorReportTView;
import com.allenix.facelib.presenter.FaceErrorReportPresenter;
import com.allenix.facelib.utils.CameraParam;
import com.allenix.facelib.utils.CustomClickListener;
import com.allenix.facelib.utils.FileUtils;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;
import com.allenix.facelib.utils.ToastUtil;
import com.allenix.facelib.utils.Tools;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceTakePhotoActivity extends BasePbActivity<FaceErrorReportTView, FaceErrorReportPresenter> implements FaceErrorReportTView {

    private RelativeLayout mBackBlueIcon;
    private ImageView mBottomBtn;

    private PreviewView mPicSur;
    private ImageView mPhotoRenderView;
    private ProcessCameraProvider mCameraProvider;
    private ImageCapture mImageCapture;

    private TextView new_prince_bank;
    private TextView inside_name;
    private TextView national_id;

    private File outputDirectory;
    private ExecutorService cameraExecutor;
    private ListenableFuture cameraProviderFuture;
    private View cameraPreviewView;
    private CameraParam mCameraParam;
    private String photoType;

    /**
     * Runs on the main executor after the provider future completes, so get() returns without
     * waiting. Exceptions are only printed. If getting the provider fails, mImageCapture stays
     * null and takePhoto returns early.
     */
    private Runnable mCameraRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mCameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                // Preview
                final Preview preview = new Preview.Builder().build();
                mImageCapture = new ImageCapture.Builder().build();
                ImageAnalysis classifier = new ImageAnalysis.Builder()
                        .setOutputImageFormat(1)
                        .setBackpressureStrategy(0)
                        .build();
                // The use cases are bound to mContext cast to LifecycleOwner, so the camera
                // follows this activity's start and stop. Clearing earlier bindings first means a
                // repeated run replaces them rather than adding to them.
                preview.setSurfaceProvider(mPicSur.getSurfaceProvider());
                // Select back camera
                final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                // Unbind use cases before rebinding
                mCameraProvider.unbindAll();
                // Bind use cases to camera
                mCameraProvider.bindToLifecycle((LifecycleOwner) mContext, cameraSelector, preview, mImageCapture, classifier);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View createLayoutId() {
        // 0 means no colour is configured and falls back to white.
        int cameraPreviewViewBarColor = FaceSdkUIConfig.getInstance().getCameraPreviewViewBarColor();
        if (cameraPreviewViewBarColor != 0) {
            StatusBarUtil.setStatusBarMode(this, true, cameraPreviewViewBarColor);
        } else {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#FFFFFF"));
        }

        cameraPreviewView = FaceSdkUIConfig.getInstance().getCameraPreviewView();
        View view;
        if (cameraPreviewView != null) {
            // A reused host view is detached from its old parent first, since a View can belong to
            // only one parent.
            ViewGroup parent = (ViewGroup) cameraPreviewView.getParent();
            if (parent != null) {
                parent.removeView(cameraPreviewView);
            }
            view = cameraPreviewView;
        } else {
            view = View.inflate(this, R.layout.face_take_photo_activity, null);
        }

        return view;
    }

    @Override
    public void initData() {
        photoType = (String)SharedPreferencesUtils.getParam(this, "photoType", "");
        mBackBlueIcon = (RelativeLayout) findViewById(R.id.commonBack);


        mBottomBtn = findViewById(R.id.certificationCapture);

        mPicSur = (PreviewView) findViewById(R.id.picSur);

        // Off-screen render target for the saved file. It is not added to the layout;
        // loadBitmapFromView sizes it by calling layout directly. CENTER_CROP makes the capture
        // fill that size and crops whatever overflows.
        mPhotoRenderView = new ImageView(this);
        mPhotoRenderView.setImageDrawable(null);
        mPhotoRenderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        mPhotoRenderView.setLayoutParams(params);

        // Texts are set only on the built-in layout. Only "idCard" selects the ID-card texts;
        // "mm", the empty default and every other value get the passport texts.
        if (cameraPreviewView == null) {
            new_prince_bank = (TextView) findViewById(R.id.new_prince_bank);
            inside_name = (TextView) findViewById(R.id.inside_name);
            national_id = (TextView) findViewById(R.id.national_id);
            if (!TextUtils.isEmpty(photoType) && photoType.equals("idCard")) {
                new_prince_bank.setText(getString(R.string.open_prepare_version_idcard));
                inside_name.setText(getString(R.string.prince_inside_fullname_idcard));
                national_id.setText(getString(R.string.open_ensure_nid_car));
            } else {
                new_prince_bank.setText(getString(R.string.open_prepare_version_passport));
                inside_name.setText(getString(R.string.prince_inside_fullname_passport));
                national_id.setText(getString(R.string.open_ensure_nid));
            }
        }

        // Without a CameraParam there is no path to capture to, so initData throws instead.
        mCameraParam = getIntent().getParcelableExtra(CameraParam.CAMERA_PARAM_KEY);
        if (mCameraParam == null) {
            throw new IllegalArgumentException("CameraParam is null");
        }

        startCamera();
        cameraExecutor = Executors.newSingleThreadExecutor();
        outputDirectory = FileUtils.getOutputDirectory(mActivity);


    }

    /**
     * The runnable is queued on the main executor, so binding happens on the UI thread once the
     * provider has initialised.
     */
    private void startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(mContext);
        cameraProviderFuture.addListener(mCameraRunnable, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void initListener() {
        mBottomBtn.setOnClickListener(mCustomClickListener);
        mBackBlueIcon.setOnClickListener(mCustomClickListener);
    }

    /**
     * super.onBackPressed runs first and by default finishes the activity. In the automatic
     * SingleOCR flow the SDK is then closed and the external config's getButtonType is called with
     * 3; otherwise finish is called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String automaticIdentification = (String) SharedPreferencesUtils.getParam(this, "automaticIdentification", "0");
        String way = (String) SharedPreferencesUtils.getParam(this, "way", "");
        if ("1".equals(automaticIdentification) && RREKYCSDKDetectionType.SingleOCR.toString().equals(way)) {
            LivingFaceManager.getInstance().closePbSdk();
            FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(3);
        } else {
            finish();
        }
    }

    private CustomClickListener mCustomClickListener = new CustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The toolbar back button applies the same rule as onBackPressed, but without the
            // default back handling running first.
            if (v.getId() == R.id.commonBack) {
                String automaticIdentification = (String) SharedPreferencesUtils.getParam(FaceTakePhotoActivity.this, "automaticIdentification", "0");
                String way = (String) SharedPreferencesUtils.getParam(FaceTakePhotoActivity.this, "way", "");
                if ("1".equals(automaticIdentification) && RREKYCSDKDetectionType.SingleOCR.toString().equals(way)) {
                    LivingFaceManager.getInstance().closePbSdk();
                    FaceSdkHelper.getInstances().getFaceSdkConfig().getExternal().getButtonType(3);
                } else {
                    finish();
                }
            } else if (v.getId() == R.id.certificationCapture) {
                takePhoto();
            }
        }
    };


    /**
     * Unbinding releases the camera. mCameraProvider is still null if the provider never arrived,
     * hence the check. As in onPause and onResume, portrait is requested on API 27 and above.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        cameraExecutor.shutdown();
        if (mCameraProvider != null) {
            mCameraProvider.unbindAll();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Clears any earlier capture from the render view when the screen comes back, for example
        // after retaking from the preview screen.
        mPhotoRenderView.setImageDrawable(null);
    }

    @Override
    public FaceErrorReportPresenter createPresenter() {
        return new FaceErrorReportPresenter(this);
    }

    @Override
    public void getFaceErrorReportSuccess(Object data) {

    }

    /**
     * Returns early until the runnable has built mImageCapture. The picture goes first to the
     * CameraParam temp path. The main executor delivers the callbacks, so the view work inside
     * them runs on the UI thread.
     */
    private void takePhoto() {

        ImageCapture imageCapture = mImageCapture;
        if (imageCapture == null) return;
        String picturePath = mCameraParam.getPictureTempPath();
        File photoFile = new File(picturePath);

        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        mPhotoRenderView.setImageDrawable(null);
        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
                outputOptions,
                ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onError(ImageCaptureException error) {
                    	Log.e("TAG", "onError: " + error);
                    }
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults output) {
                Uri.fromFile(photoFile);
                mPhotoRenderView.setImageURI(output.getSavedUri());
                Bitmap bitmap = loadBitmapFromView(mPhotoRenderView);
                savePicture(bitmap);
            }
                }
        );
    }
    /**
     * A null bitmap is replaced by the preview's current frame. Tools.saveBitmap signals success
     * with the exact string "success"; any other string becomes the error report message. On
     * success the temp file is deleted and the preview screen opens while this activity stays in
     * the stack. On failure the activity reports, shows a toast and finishes.
     */
    private void savePicture(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = mPicSur.getBitmap();
        }
        String result = Tools.saveBitmap(bitmap, mCameraParam.getPicturePath());
        if ("success".equals(result)) {
            Tools.deletTempFile(mCameraParam.getPictureTempPath());
            Log.e("TAG", "onImageSaved: " + mCameraParam.getPicturePath().length() + "    " + mCameraParam.getPicturePath() );
            mPhotoRenderView.setImageDrawable(null);
            FaceShowPhotoActivity.jumpShowUserPhoto(mContext);
        } else {
            presenter.getFaceErrorReport("SingleOCRCapture", result);
            ToastUtil.show(mActivity, getString(R.string.error_report_txt));
            finish();
        }
    }

    @Override
    public void failure(String message) {
    }

    @Override
    public void hideAnimation() {
    }

    /**
     * Builds an ARGB_8888 bitmap the size of the current preview frame, fills it white and draws
     * the view into it after laying it out to that size. Example: with a 1080 x 1440 frame and a
     * 4032 x 3024 capture, CENTER_CROP scales by max(1080/4032, 1440/3024) ≈ 0.476. The image is
     * drawn about 1920 x 1440, and only its middle 1080 columns are kept. Returns null when the
     * preview has no frame or a zero size. An exception is only printed, and whatever bitmap
     * exists at that point is returned.
     */
    private Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = null;
        Bitmap bitmapSource = mPicSur.getBitmap();
        try {
            if (bitmapSource != null && bitmapSource.getWidth() != 0 && bitmapSource.getHeight() != 0) {
                bitmap = Bitmap.createBitmap(bitmapSource.getWidth(), bitmapSource.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                view.layout(0, 0, bitmapSource.getWidth(), bitmapSource.getHeight());
                view.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
