/*
 * Three success/error callback pairs: upload receives a FileResponse, front receives a
 * FrontImageResponse and save receives a BaseResponse, while every error method takes the
 * Throwable instead.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.net.response.FileResponse;
import com.velverex.jkrecording.net.response.FrontImageResponse;

public interface SaveLiveView {
    void uploadSuccess(FileResponse fileResponse);

    void uploadError(Throwable e);

    void frontSuccess(FrontImageResponse frontImageResponse);

    void frontError(Throwable e);

    void saveSuccess(BaseResponse baseResponse);

    void saveError(Throwable e);
}
