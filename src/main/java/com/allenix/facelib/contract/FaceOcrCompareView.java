package com.allenix.facelib.contract;

import com.allenix.facelib.base.BaseView;

/**
 * Callbacks for the compare, OCR identify and liveness requests. Results arrive as untyped
 * Objects (the parsed JSON of the server's data).
 */
public interface FaceOcrCompareView extends BaseView {
    /**
     * Only compare requests fail here; identify and liveness failures go to failure.
     */
    public void OcrFaceSingleFailure(String message);

    public void failure(String message);

    public void getFaceOcrFaceSingleDiscernSuccess(Object body);

    public void getFaceResultInfoSuccess(Object data);
}
