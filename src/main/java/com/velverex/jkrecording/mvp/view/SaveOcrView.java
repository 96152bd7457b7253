/*
 * Two callback pairs: uploadSuccess receives an OcrResponse, saveSuccess receives a BaseResponse,
 * and each error method receives a Throwable.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.net.response.OcrResponse;

public interface SaveOcrView {
    void uploadSuccess(OcrResponse ocrResponse);

    void uploadError(Throwable e);

    void saveSuccess(BaseResponse baseResponse);

    void saveError(Throwable e);
}
