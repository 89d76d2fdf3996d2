/*
 * Builds a body for each of four backend calls and routes the replies through two shared
 * observers. The two comparisons go through compare, while OCR identify and liveness go through
 * result. Each reply reaches the view only while it is attached and implements FaceOcrCompareView.
 */
package com.allenix.facelib.presenter;

import com.allenix.facelib.base.BaseView;
import com.allenix.facelib.contract.FaceOcrCompareView;
import com.allenix.facelib.net.BaseObserver;
import com.allenix.facelib.net.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 人脸比对、证件 OCR、活体检测请求。Compare results go to getFaceOcrFaceSingleDiscernSuccess /
 * OcrFaceSingleFailure, identify and liveness results to getFaceResultInfoSuccess / failure. The
 * view may be any SDK page; only a FaceOcrCompareView gets the results.
 */
public class FaceOcrComparePresenter extends BasePresenter<BaseView> {

    public FaceOcrComparePresenter(BaseView view) {
        super(view);
    }

    /**
     * Re-checked on every reply, so once detachView clears mView this also returns null.
     */
    private FaceOcrCompareView view() {
        return mView instanceof FaceOcrCompareView ? (FaceOcrCompareView) mView : null;
    }

    /** 人脸与证件比对 */
    public void getFaceOcrFaceSingleDiscern(String faceBase64, String documentBase64) {
        Map<String, String> body = new HashMap<>();
        body.put("faceImage", faceBase64);
        body.put("documentImage", documentBase64);
        // Both comparison methods share compare, so the view cannot tell from the callback which
        // of the two replied.
        compare(api().compareFaceDocument(body));
    }

    /** 两张人脸比对 */
    public void getFaceThanOcrFaceSingleDiscern(String image1Base64, String image2Base64) {
        Map<String, String> body = new HashMap<>();
        body.put("image1", image1Base64);
        body.put("image2", image2Base64);
        compare(api().compareFaces(body));
    }

    /** 证件 OCR */
    public void getFaceOcrSingleIdentify(String documentBase64, String photoType) {
        Map<String, String> body = new HashMap<>();
        body.put("image", documentBase64);
        body.put("photoType", photoType);
        // photoType is passed through as given, with no check made on it here.
        result(api().identify(body));
    }

    /** 活体检测 */
    public void getFaceBiopsyAction(String faceBase64) {
        Map<String, String> body = new HashMap<>();
        body.put("faceImage", faceBase64);
        result(api().liveness(body));
    }

    /**
     * Each request gets a new observer, so several calls can be in flight at once and each reports
     * on its own.
     */
    private void compare(Observable<BaseResponse<Object>> request) {
        mLoader.observe(request).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            public void requestSuccess(Object data) {
                if (view() != null) {
                    view().getFaceOcrFaceSingleDiscernSuccess(data);
                }
            }

            @Override
            public void requestFail(String message) {
                if (view() != null) {
                    view().OcrFaceSingleFailure(message);
                }
            }
        });
    }

    /**
     * Identify and liveness share this path, so their results arrive at the same callbacks and a
     * page should not run both at once.
     */
    private void result(Observable<BaseResponse<Object>> request) {
        mLoader.observe(request).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            public void requestSuccess(Object data) {
                if (view() != null) {
                    view().getFaceResultInfoSuccess(data);
                }
            }

            @Override
            public void requestFail(String message) {
                if (view() != null) {
                    view().failure(message);
                }
            }
        });
    }
}
