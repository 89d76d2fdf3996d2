/*
 * Receives the check request's outcome: a CheckBean on success, otherwise the failure message.
 */
package com.allenix.facelib.contract;

import com.allenix.facelib.base.BaseView;
import com.allenix.facelib.bean.CheckBean;

/**
 * Callbacks for the check request.
 */
public interface FaceThreeTimesTView extends BaseView {
    public void failure(String message);

    public void getFaceThreeTimesSuccess(CheckBean checkBean);
}
