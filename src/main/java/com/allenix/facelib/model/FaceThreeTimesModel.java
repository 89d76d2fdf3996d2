/*
 * Builds the check request body from the detection type and posts it through the shared Retrofit
 * service.
 */
package com.allenix.facelib.model;

import com.allenix.common.net.BaseLoader;
import com.allenix.common.net.RetrofitServiceManager;
import com.allenix.facelib.bean.CheckBean;
import com.allenix.facelib.net.BaseObserver;
import com.allenix.facelib.net.FaceApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验接口：按功能类型取 ekycId 和自动识别开关
 */
public class FaceThreeTimesModel {
    private final BaseLoader mLoader = new BaseLoader();

    public void faceThreeTimesData(String detectionType, BaseObserver<CheckBean> observer) {
        Map<String, String> body = new HashMap<>();
        body.put("detectionType", detectionType);
        // The request runs only once subscribe is called, and the observer then receives the
        // response envelope.
        mLoader.observe(RetrofitServiceManager.getInstance().create(FaceApiService.class).check(body))
                .subscribe(observer);
    }
}
