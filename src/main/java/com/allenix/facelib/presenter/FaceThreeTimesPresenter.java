/*
 * Reads the saved flow type and sends the check request for it. On success it stores the returned
 * ekycId in SharedPreferences before notifying the view.
 */
package com.allenix.facelib.presenter;

import android.text.TextUtils;

import com.allenix.facelib.bean.CheckBean;
import com.allenix.facelib.contract.FaceThreeTimesTView;
import com.allenix.facelib.model.FaceThreeTimesModel;
import com.allenix.facelib.net.BaseObserver;
import com.allenix.facelib.utils.SharedPreferencesUtils;

/**
 * 校验请求（同 LivingFaceManager 启动时的校验），结果交给页面
 */
public class FaceThreeTimesPresenter extends BasePresenter<FaceThreeTimesTView> {
    private final FaceThreeTimesModel mModel = new FaceThreeTimesModel();

    public FaceThreeTimesPresenter(FaceThreeTimesTView view) {
        super(view);
    }

    public void getFaceThreeTimesInfo() {
        // The flow the screens are in, which LivingFaceManager saves before opening them.
        String detectionType = (String) SharedPreferencesUtils.getParam(mContext, "way", "");
        mModel.faceThreeTimesData(detectionType, new BaseObserver<CheckBean>(mContext) {
            @Override
            public void requestSuccess(CheckBean data) {
                // Saved even when the view has already detached. A null bean or an empty id leaves
                // any earlier ekycId in place.
                if (data != null && !TextUtils.isEmpty(data.getEkycId())) {
                    SharedPreferencesUtils.setParam(mContext, "ekycId", data.getEkycId());
                }
                if (isViewAttached()) {
                    // data may be null here, so the view must allow for it.
                    mView.getFaceThreeTimesSuccess(data);
                }
            }

            @Override
            public void requestFail(String message) {
                if (isViewAttached()) {
                    // message is either a server error code or a text such as the network error
                    // string that BaseObserver supplies.
                    mView.failure(message);
                }
            }
        });
    }
}
