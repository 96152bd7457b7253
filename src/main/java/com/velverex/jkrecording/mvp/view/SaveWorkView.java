/*
 * Two callback pairs: paramSuccess receives a ParamResponse, saveSuccess receives a BaseResponse,
 * and each error method receives a Throwable.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.net.response.ParamResponse;

public interface SaveWorkView {
    void paramSuccess(ParamResponse paramResponse);

    void paramError(Throwable e);

    void saveSuccess(BaseResponse baseResponse);

    void saveError(Throwable e);
}
