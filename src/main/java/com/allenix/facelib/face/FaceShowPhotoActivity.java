/*
 * Previews the captured document and lets the user continue or retake. initData decodes
 * cerRecognitioImageUrl.jpg from the output directory, which is the picture path jumpNID hands to
 * FaceTakePhotoActivity. It then stores a copy through FileUtils.saveCerRecognitioImage, records
 * that copy's path under "cerRecognitioImageUrl" and shows the bitmap. Continuing decodes the file
 * again and opens FacePleaseWaitActivity. Any exception on that path is reported to
 * FaceErrorReportPresenter as "SingleOCRSubmit". A grayscale test built on GetRGBDiff sits
 * alongside.
 */
package com.allenix.facelib.face;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenix.facelib.R;
import com.allenix.facelib.base.BasePbActivity;
import com.allenix.facelib.bean.FaceDocumentBean;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.contract.FaceErrorReportTView;
import com.allenix.facelib.presenter.FaceErrorReportPresenter;
import com.allenix.facelib.utils.BitmapUtils;
import com.allenix.facelib.utils.CustomClickListener;
import com.allenix.facelib.utils.FileUtils;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;
import com.allenix.facelib.utils.ToastUtil;

import java.io.File;

public class FaceShowPhotoActivity extends BasePbActivity<FaceErrorReportTView, FaceErrorReportPresenter> implements FaceErrorReportTView {
    private RelativeLayout mBackBlueIcon;
    private ImageView mPhotoIv;
    private TextView mYesNextbtn;
    private TextView mTryAgainbtn;
    private View photoView;
    private String idCard;
    private FaceDocumentBean.DataBean data;


    /**
     * Starts without extras; this screen takes everything it needs from the output file and shared
     * preferences.
     */
    public static void jumpShowUserPhoto(Context mContext) {
        Intent intent = new Intent(mContext, FaceShowPhotoActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Returns the largest pairwise channel difference, which is 0 for any pure gray. Example: (10,
     * 40, 25) gives differences 30, 15 and 15, so the result is 30.
     */
    public int GetRGBDiff(int red, int green, int blue)
    {
        int dr,dg,db;
        dr = Math.abs(red - green);
        dg = Math.abs(red - blue);
        db = Math.abs(green - blue);
        return Math.max(Math.max(dr,dg),db);
    }

    @Override
    public View createLayoutId() {

        // 0 means no colour is configured, so the bar falls back to white.
        int photoViewBarColor = FaceSdkUIConfig.getInstance().getPhotoViewBarColor();
        if (photoViewBarColor != 0) {
            StatusBarUtil.setStatusBarMode(this, true, photoViewBarColor);
        } else {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#FFFFFF"));
        }

        photoView = FaceSdkUIConfig.getInstance().getPhotoView();
        View view;
        if (photoView != null) {
            // A reused host view is detached from any earlier parent, as a View can be added to
            // only one parent.
            ViewGroup parent = (ViewGroup) photoView.getParent();
            if (parent != null) {
                parent.removeView(photoView);
            }
            view = photoView;
        } else {
            view = View.inflate(this, R.layout.face_show_photo_activity, null);
        }
        return view;
    }

    @Override
    public void initData() {
        String photoType = (String)SharedPreferencesUtils.getParam(this, "photoType", "");
        mBackBlueIcon = (RelativeLayout) findViewById(R.id.commonBack);
        mPhotoIv = (ImageView) findViewById(R.id.certificationImage);

        mYesNextbtn = (TextView) findViewById(R.id.cerPreviewNext);
        mTryAgainbtn = (TextView) findViewById(R.id.cerPreviewTryAgain);

        // The hint text is set only on the built-in layout. "idCard" and "mm" both get the
        // document text; any other value, including the empty default, gets the passport text.
        if (photoView == null) {
            TextView tv = (TextView) findViewById(R.id.docment_below);
            if (!TextUtils.isEmpty(photoType) && (photoType.equals("idCard") || photoType.equals("mm"))) {
                tv.setText(getString(R.string.prince_can_document_below));
            } else {
                tv.setText(getString(R.string.prince_can_Passport_below));
            }
        }

        File outDir = FileUtils.getOutputDirectory(mActivity);
        File file = new File(outDir, "cerRecognitioImageUrl.jpg");

        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded. The
        // same bitmap object is both copied and displayed.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        File imageUrl = FileUtils.saveCerRecognitioImage(this, bitmap);
        SharedPreferencesUtils.setParam(this, "cerRecognitioImageUrl", imageUrl.getAbsolutePath());
        mPhotoIv.setImageBitmap(bitmap);
    }

    @Override
    public void initListener() {
        mBackBlueIcon.setOnClickListener(mCustomClickListener);
        mTryAgainbtn.setOnClickListener(mCustomClickListener);
        mYesNextbtn.setOnClickListener(mCustomClickListener);
    }

    private CustomClickListener mCustomClickListener = new CustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Back and try again both just finish. FaceTakePhotoActivity does not finish itself
            // after a successful save, so this returns to the camera screen for another shot.
            if (v.getId() == R.id.commonBack) {
                finish();
            }else if (v.getId() == R.id.cerPreviewNext) {
                try {
                    // Reading and base64 encoding run inside the try, so a failure in either one
                    // reaches the report branch instead of opening the wait screen.
                    File outDir = FileUtils.getOutputDirectory(mActivity);
                    File file = new File(outDir, "cerRecognitioImageUrl.jpg");
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    BitmapUtils.bitmap2Base64(bitmap);
                        Intent intent = new Intent(mContext, FacePleaseWaitActivity.class);
                        startActivity(intent);
                } catch (Exception e) {
                    // pb sdk report
                    presenter.getFaceErrorReport("SingleOCRSubmit", e.getMessage());
                    ToastUtil.show(mActivity, getString(R.string.error_report_txt));
                    // With automatic identification off, the manual capture intro opens again
                    // before this screen finishes. With it on, finishing just returns to the
                    // previous screen.
                    String automaticIdentification = (String) SharedPreferencesUtils.getParam(FaceShowPhotoActivity.this, "automaticIdentification", "0");
                    if (!"1".equals(automaticIdentification)) {
                        mActivity.startActivity(new Intent(mActivity, FaceTakePhotoPreActivity.class));
                    }
                    finish();
                }
            } else if (v.getId() == R.id.cerPreviewTryAgain) {
                finish();
            }
        }
    };

    @Override
    public FaceErrorReportPresenter createPresenter() {
        return new FaceErrorReportPresenter(this);
    }

    /**
     * This screen does not react to the report's outcome or to failures.
     */
    @Override
    public void getFaceErrorReportSuccess(Object data) {

    }

    @Override
    public void failure(String message) {

    }

    @Override
    public void hideAnimation() {

    }
    /**
     * Decides whether an image is effectively black and white. A pixel counts as coloured when
     * GetRGBDiff exceeds 50. The image passes while coloured pixels make up at most 1% of all
     * pixels. Example: a 100 x 100 image has 10,000 pixels. With 100 coloured pixels the share is
     * exactly 1.0, which returns true; with 101 it is 1.01, which returns false. The file must
     * decode, because decodeFile returns null otherwise.
     */
    public boolean isBlackWhite(String filePath) {
        float grayPer =1.0f;   //     百分比
        int blackNum = 0;     //     彩色像素数量
        int tempRGB = 50; // 颜色差值

        int rgbDiff = 0;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        int color;
        int r,g,b;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int totalPix = width * height;

        for(int y = 0; y < bitmap.getHeight(); y++){
            // for循环遍历颜色操作有些耗时
            for(int x = 0; x < bitmap.getWidth(); x++){
                
                color = bitmap.getPixel(x, y);
                r=Color.red(color);
                g=Color.green(color);
                b=Color.blue(color);
                rgbDiff = GetRGBDiff(r, g, b);
                // (200, 120, 120) has a difference of 80 and counts as coloured; (120, 130, 125)
                // has 10 and does not.
                if(rgbDiff > tempRGB){
                    blackNum++ ;
                }
            }
        }

        // The cast to float comes before the multiplication, so the percentage keeps its fraction
        // and very large pixel counts cannot overflow int arithmetic.
        float per = (float)blackNum *100 / totalPix;

        if(per > grayPer){
            return false;
        }
        return true;
    }
}
