/*
 * Two callback pairs: getSuccess/getError take the asset response or its failure,
 * putSuccess/putError take the update result or its failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.net.response.AssetResponse;

public interface AssetView {
    void getSuccess(AssetResponse assetResponse);

    void getError(Throwable e);

    void putSuccess(BaseResponse baseResponse);

    void putError(Throwable e);
}
