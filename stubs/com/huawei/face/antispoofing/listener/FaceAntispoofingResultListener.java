// Stand-in for the vendor liveness SDK's session listener; every call arrives on the main thread.
package com.huawei.face.antispoofing.listener;

import com.huawei.face.antispoofing.meta.DetectResult;
import com.huawei.face.antispoofing.meta.DetectTypeEnum;

public interface FaceAntispoofingResultListener {
    /** The session now asks for this action. */
    void onDetectChange(DetectTypeEnum detectType);

    /** The final result: success carries the face image as a base64 JPEG string. */
    void onDetectFinish(DetectResult result);

    /** All actions were seen on the device; the final result follows. */
    void onDetectLocalFinish(DetectResult result);

    /** The session ran past its time limit; restartSession tries again. */
    void onDetectTimeOut();

    /** The state of the latest frames: code 0 with the progress, or a problem code with its reason. */
    void onDetecting(int errorCode, String msg);
}
