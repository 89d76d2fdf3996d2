/*
 * View callbacks receiving either a failure tip or the fetched error-report result.
 */
package com.allenix.facelib.contract;

import com.allenix.facelib.base.BaseView;

public interface FaceErrorReportTView extends BaseView {
    public void failure(String tip);

    public void getFaceErrorReportSuccess(Object posts);

}
