/*
 * Sends an error report made of a scene and a message, and hands the server's reply to the view.
 */
package com.allenix.facelib.presenter;

import com.allenix.facelib.contract.FaceErrorReportTView;
import com.allenix.facelib.net.BaseObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误上报（拍照 "SingleOCRCapture"、提交 "SingleOCRSubmit"）
 */
public class FaceErrorReportPresenter extends BasePresenter<FaceErrorReportTView> {

    public FaceErrorReportPresenter(FaceErrorReportTView view) {
        super(view);
    }

    public void getFaceErrorReport(String scene, String message) {
        Map<String, String> body = new HashMap<>();
        body.put("scene", scene);
        body.put("message", message);
        // mContext is set only when the view is itself a Context. Otherwise BaseObserver looks up
        // its own context for the network error text.
        mLoader.observe(api().errorReport(body)).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            public void requestSuccess(Object data) {
                // After detachView the reply is dropped.
                if (isViewAttached()) {
                    mView.getFaceErrorReportSuccess(data);
                }
            }

            @Override
            public void requestFail(String msg) {
                if (isViewAttached()) {
                    mView.failure(msg);
                }
            }
        });
    }
}
