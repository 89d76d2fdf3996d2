package com.allenix.facelib.net;

import com.allenix.facelib.bean.CheckBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * eKYC 后台接口。Paths are relative to the environment's base URL (FaceSdkHelper).
 */
public interface FaceApiService {

    /** 校验（次数、ekycId、自动识别开关）：body detectionType */
    @POST("ekyc/check")
    Observable<BaseResponse<CheckBean>> check(@Body Map<String, String> body);

    /** 证件 OCR：body image, photoType */
    @POST("ekyc/ocr/identify")
    Observable<BaseResponse<Object>> identify(@Body Map<String, String> body);

    /** 人脸与证件比对：body faceImage, documentImage */
    @POST("ekyc/compare/face-document")
    Observable<BaseResponse<Object>> compareFaceDocument(@Body Map<String, String> body);

    /** 两张人脸比对：body image1, image2 */
    @POST("ekyc/compare/face-face")
    Observable<BaseResponse<Object>> compareFaces(@Body Map<String, String> body);

    /** 活体（静默）检测：body faceImage */
    @POST("ekyc/liveness")
    Observable<BaseResponse<Object>> liveness(@Body Map<String, String> body);

    /** 错误上报：body scene, message */
    @POST("ekyc/error-report")
    Observable<BaseResponse<Object>> errorReport(@Body Map<String, String> body);
}
