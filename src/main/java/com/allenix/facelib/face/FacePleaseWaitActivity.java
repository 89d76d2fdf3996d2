/*
 * Transition screen that runs the server step chosen by the "way" value stored in shared
 * preferences and then reports the outcome. initData prepares the output image files and turns the
 * stored document type into a code. It saves the liveness image and starts one presenter request
 * per mode: EKYC compares the face with the document and then runs OCR, SingleLiveness runs the
 * liveness action, SingleCompare compares two images, and any other way runs OCR alone. Success
 * callbacks add local file paths and status "0", wrap the JSON string under "data", hand it to the
 * result listener and close the SDK. Network errors open NetWorkActivity, and its result code 3
 * re-runs the matching request.
 */
package com.allenix.facelib.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.RREKYCSDKDetectionType;
import com.allenix.facelib.R;
import com.allenix.facelib.base.BasePbActivity;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.contract.FaceOcrCompareView;
import com.allenix.facelib.presenter.FaceOcrComparePresenter;
import com.allenix.facelib.utils.Base64Utils;
import com.allenix.facelib.utils.BitmapUtils;
import com.allenix.facelib.utils.FileUtils;
import com.allenix.facelib.utils.IntentUtil;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * action:过度页面
 */
public class FacePleaseWaitActivity extends BasePbActivity<FaceOcrCompareView, FaceOcrComparePresenter> implements FaceOcrCompareView {
    /**
     * Fixed-name files in the output directory: the liveness face, the document photo, and the
     * portrait cut from the document.
     */
    private File faceFile;
    private File photoFile;
    private File portraitFile;
    private String mBase64Img;
    /**
     * Document-type code sent with OCR: "1" for idCard, "0" for passport, "4" for anything else.
     */
    private String photoType;
    /**
     * Base64 of the compressed document photo, reused unchanged by every network retry.
     */
    private String photoString;
    private String way;
    private Bitmap bmp;
    private String faceComparisonImageUrl1;
    private String faceComparisonImageUrl2;
    /**
     * Face-versus-document response from the first EKYC step, kept so its similarity can be merged
     * into the final result.
     */
    private JSONObject singleDiscernJs;

    @Override
    public View createLayoutId() {

        int bar_color = FaceSdkUIConfig.getInstance().getLoadingViewBarColor();
        // A colour of 0 means unset and falls back to the default colour.
        if (bar_color == 0) {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#1F4299"));
        } else {
            StatusBarUtil.setStatusBarMode(this, true, bar_color);
        }

        View view = FaceSdkUIConfig.getInstance().getLoadingView();
        if (view != null) {
            // The host view is detached first because a View can belong to only one parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = View.inflate(this, R.layout.face_please_wait_activity, null);
        }
        return view;
    }

    @Override
    public void initListener() {

    }


    @Override
    public void OcrFaceSingleFailure(String message) {
        // In EKYC, a network error opens NetWorkActivity with source "1", which makes
        // onActivityResult repeat the face-versus-document call. Any other message goes to
        // FaceResultActivity. In the other modes the error is reported straight away as status
        // "2", not wrapped in "data", and the SDK is closed.
        if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())) {
            if (message.equals(getResources().getString(R.string.neterror))) {
                Intent intent = new Intent(FacePleaseWaitActivity.this, NetWorkActivity.class);
                intent.putExtra("photoType", photoType);
                intent.putExtra("source", "1");
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(FacePleaseWaitActivity.this, FaceResultActivity.class);
                intent.putExtra("errorMessage", message);
                startActivity(intent);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "2");
                jsonObject.put("errorMessage", message);
                LivingFaceManager.getInstance().getFaceResultListener().onResult(jsonObject.toString());
                LivingFaceManager.getInstance().closePbSdk();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failure(String message) {
        // The message is matched against the neterror string resource, so only that exact text
        // leads to the retry screen. Source "2" makes onActivityResult repeat the OCR request in
        // EKYC.
        if (message.equals(getResources().getString(R.string.neterror))) {
            Intent intent = new Intent(FacePleaseWaitActivity.this, NetWorkActivity.class);
            intent.putExtra("photoType", photoType);
            intent.putExtra("source", "2");
            startActivityForResult(intent, 1);
        } else {
            String flag = (String) SharedPreferencesUtils.getParam(mContext, "automaticIdentification", "0");
            // When automatic identification is "1" and the server returns EKYCS-02004011, the
            // document photo is compressed with mode 0 and resent with photoType "0", once: if it
            // was already sent as "0", the code goes to handError like all other errors.
            if ("1".equals(flag)){
                if ("EKYCS-02004011".equals(message) && !"0".equals(photoType)){
                    // The target is 256 * 1024 = 262,144 bytes, using mode 0, while the first EKYC
                    // request used mode 1. photoString is replaced so that a later network retry
                    // also sends the recompressed image.
                    File photoPath = BitmapUtils.compressBmpFileToTargetSize(photoFile, 256 * 1024,0);
                    Bitmap bm = BitmapFactory.decodeFile(photoPath.getPath());
                    String base64Img = BitmapUtils.bitmap2Base64(bm);
                    photoString = base64Img;
                    photoType="0";
                    presenter.getFaceOcrSingleIdentify(base64Img, photoType);
                }else {
                    handError(message);
                }
            }else {
                handError(message);
            }
        }
    }

    private void handError(String message) {
        // EKYC and SingleLiveness show a fixed generic message in place of the server text, while
        // SingleOCR, SingleCompare and other ways show the server message itself.
        if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())||
                TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
            Intent intent = new Intent(FacePleaseWaitActivity.this, FaceResultActivity.class);
            intent.putExtra("errorMessage", getResources().getString(R.string.face_error_msg));
            startActivity(intent);
        } else {
            Intent intent = new Intent(FacePleaseWaitActivity.this, FaceResultActivity.class);
            intent.putExtra("errorMessage", message);
            startActivity(intent);
        }
    }

    @Override
    public void getFaceOcrFaceSingleDiscernSuccess(Object body) {
        String json  = new Gson().toJson(body);
        // In EKYC this is only the first of two steps: the comparison is stored and OCR starts
        // with the same document image, so nothing is reported yet. If parsing fails,
        // singleDiscernJs stays null and the final result has no similarity.
        if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())) {
            try {
                singleDiscernJs = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            presenter.getFaceOcrSingleIdentify(photoString, photoType);
        } else {
            // A null body reports nothing, and the screen stays open.
            if (body != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    //当way是ekyc时，裁剪人脸和OCR的位置返回
                    if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())) {
                        jsonObject.put("livenessImageUrl", faceFile.getPath());
                        jsonObject.put("cerRecognitioImageUrl", photoFile.getPath());
                    } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                        jsonObject.put("livenessImageUrl", faceFile.getPath());
                    } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleOCR.toString())) {
                        jsonObject.put("cerRecognitioImageUrl", photoFile.getPath());
                    } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleCompare.toString())) {
                        jsonObject.put("faceComparisonImageUrl1", faceComparisonImageUrl1);
                        jsonObject.put("faceComparisonImageUrl2", faceComparisonImageUrl2);
                    }
                    jsonObject.put("status", "0");
                    jsonObject.put("errorMessage", "success");
                    JSONObject resultObject = new JSONObject();
                    // "data" holds the result as a JSON string, not a nested object, for example
                    // {"data":"{\"status\":\"0\",...}"}.
                    resultObject.put("data", jsonObject.toString());
                    LivingFaceManager.getInstance().getFaceResultListener().onResult(resultObject.toString());
                    LivingFaceManager.getInstance().closePbSdk();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getFaceResultInfoSuccess(Object data) {
        if (data != null) {
            try {
                String json  = new Gson().toJson(data);
                JSONObject jsonObject = new JSONObject(json);
                // When the response has no portrait, any portrait file left from an earlier run is
                // deleted. The certificationPortraitImageUrl path below is still added in both
                // cases.
                if (jsonObject.has("portrait_image")){
                    BitmapUtils.saveBitmapFile(BitmapUtils.base64ToBitmap(jsonObject.getString("portrait_image")),portraitFile.getPath());
                }else {
                    File file = new File(portraitFile.getPath());
                    if(file.exists()){
                        file.delete();
                    }
                }
                //当way是ekyc时，裁剪人脸和OCR的位置返回
                if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())) {
                    jsonObject.put("livenessImageUrl", faceFile.getPath());
                    jsonObject.put("cerRecognitioImageUrl", photoFile.getPath());
                } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                    //如果有switchState字段，需要删除
                    if (jsonObject.has("switchState")){
                        boolean switchState = jsonObject.getBoolean("switchState");
                        jsonObject.remove("switchState");
                        if (!switchState){
                            jsonObject.remove("alive");
                            jsonObject.remove("confidence");
                        }
                    }

                    jsonObject.put("livenessImageUrl", faceFile.getPath());
                } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleOCR.toString())) {
                    jsonObject.put("cerRecognitioImageUrl", photoFile.getPath());
                } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleCompare.toString())) {
                    jsonObject.put("faceComparisonImageUrl1", faceComparisonImageUrl1);
                    jsonObject.put("faceComparisonImageUrl2", faceComparisonImageUrl2);
                }
                jsonObject.put("status", "0");
                jsonObject.put("errorMessage", "success");
                jsonObject.put("certificationPortraitImageUrl", portraitFile.getPath());
                // Only set after an EKYC comparison was parsed, and optString yields an empty
                // string when the key is absent.
                if (singleDiscernJs != null) {
                    jsonObject.put("similarity", singleDiscernJs.optString("similarity"));
                }

                JSONObject object = new JSONObject();
                object.put("data", jsonObject.toString());

                LivingFaceManager.getInstance().getFaceResultListener().onResult(object.toString());
                LivingFaceManager.getInstance().closePbSdk();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private Bitmap base64ToBitmap(String base64Data) {
        // Base64.NO_WRAP is passed straight to Base64Utils.decode.
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a decodable image, and that null is
        // what gets saved.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void hideAnimation() {
    }

    @Override
    public void initData() {

        // Files, photoType and way must all be set before the mode dispatch below, because every
        // request and callback reads them.
        if (getIntent() != null) {
            File mOutputDirectory = FileUtils.getOutputDirectory(FacePleaseWaitActivity.this);
            faceFile = new File(mOutputDirectory, "livenessImageUrl" + ".jpg");
            // The old liveness image is removed so that a run without a base64 image cannot report
            // a stale file.
            if (faceFile.exists()) {
                faceFile.delete();
            }
            photoFile = new File(mOutputDirectory, "cerRecognitioImageUrl" + ".jpg");
            portraitFile = new File(mOutputDirectory, "certificationPortraitImage" + ".jpg");
            photoType = (String) SharedPreferencesUtils.getParam(FacePleaseWaitActivity.this, "photoType", "");
            way = (String) SharedPreferencesUtils.getParam(FacePleaseWaitActivity.this, "way", "");
            faceComparisonImageUrl1 = (String) SharedPreferencesUtils.getParam(mContext, "faceComparisonImageUrl1", "");
            faceComparisonImageUrl2 = (String) SharedPreferencesUtils.getParam(mContext, "faceComparisonImageUrl2", "");
            // The stored type maps to "1" for idCard and "0" for passport. Anything else,
            // including the empty default, becomes "4".
            if (photoType.equals("idCard")) {
                photoType = "1";
            } else if (photoType.equals("passport")) {
                photoType = "0";
            } else {
                photoType = "4";
            }
            mBase64Img = IntentUtil.getInstance().getBase64Img();
            if (!TextUtils.isEmpty(mBase64Img)) {
                bmp = base64ToBitmap(mBase64Img);
                BitmapUtils.saveBitmapFile(bmp, faceFile.getPath());
            }
            if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())) {

                // EKYC compresses the document with mode 1 to 262,144 bytes and sends it together
                // with the face image for comparison.
                Bitmap bm = BitmapFactory.decodeFile(BitmapUtils.compressBmpFileToTargetSize(photoFile,256 * 1024,1).getPath());
                String base64Img = BitmapUtils.bitmap2Base64(bm);
                photoString = base64Img;
                presenter.getFaceOcrFaceSingleDiscern(mBase64Img, base64Img);
            } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                presenter.getFaceBiopsyAction(mBase64Img);

            } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleCompare.toString())) {
                // Both images are saved to files only so their paths can be reported, while the
                // raw base64 strings are what is sent.
                Bitmap bitmap1 = BitmapUtils.base64ToBitmap(IntentUtil.getInstance().getImage1Base64());
                Bitmap bitmap2 = BitmapUtils.base64ToBitmap(IntentUtil.getInstance().getImage2Base64());
                File file1 = FileUtils.saveFaceComparisonImageUrl1(FacePleaseWaitActivity.this, bitmap1);
                File file2 = FileUtils.saveFaceComparisonImageUrl2(FacePleaseWaitActivity.this, bitmap2);
                faceComparisonImageUrl1 = file1.getAbsolutePath();
                faceComparisonImageUrl2 = file2.getAbsolutePath();
                presenter.getFaceThanOcrFaceSingleDiscern(IntentUtil.getInstance().getImage1Base64(), IntentUtil.getInstance().getImage2Base64());

            } else {
                Bitmap bm = BitmapFactory.decodeFile(BitmapUtils.compressBmpFileToTargetSize(photoFile, 256 * 1024, 0).getPath());
                String base64Img = BitmapUtils.bitmap2Base64(bm);
                photoString = base64Img;
                presenter.getFaceOcrSingleIdentify(photoString, photoType);
            }
            // SingleLiveness and SingleCompare never assign photoString, so the field's current
            // value is stored, which is null on a fresh activity.
            IntentUtil.getInstance().setPhotoString(photoString);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the NetWorkActivity retry. Only result code 3 re-runs a request, and
        // for that code data must carry the source extra. Any other result leaves the screen
        // waiting.
        if (requestCode == 1) {
            if (resultCode == 3) {
                String source = data.getStringExtra("source");
                // A photoType of "0" is kept, so a retry after the EKYCS-02004011 resend sends "0".
                if (!"0".equals(photoType)) {
                    // The type is re-read and re-mapped exactly as in initData.
                    photoType = (String) SharedPreferencesUtils.getParam(FacePleaseWaitActivity.this, "photoType", "");
                    if (photoType.equals("idCard")) {
                        photoType = "1";
                    } else if (photoType.equals("passport")) {
                        photoType = "0";
                    } else {
                        photoType = "4";
                    }
                }
                // Only EKYC uses source: "1" repeats the comparison and "2" repeats OCR. Every
                // other way repeats its single request.
                if (TextUtils.equals(way, RREKYCSDKDetectionType.EKYC.toString())) {
                    if ("1".equals(source)) {

                        presenter.getFaceOcrFaceSingleDiscern(mBase64Img, photoString);
                    } else if ("2".equals(source)) {
                        presenter.getFaceOcrSingleIdentify(photoString, photoType);
                    }
                } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleLiveness.toString())) {
                    presenter.getFaceBiopsyAction(mBase64Img);

                } else if (TextUtils.equals(way, RREKYCSDKDetectionType.SingleCompare.toString())) {
                    presenter.getFaceThanOcrFaceSingleDiscern(IntentUtil.getInstance().getImage1Base64(), IntentUtil.getInstance().getImage2Base64());

                } else {
                    presenter.getFaceOcrSingleIdentify(photoString, photoType);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so it never closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public FaceOcrComparePresenter createPresenter() {
        return new FaceOcrComparePresenter(this);
    }


}
