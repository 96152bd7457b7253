/*
 * One callback pair: getDetailSuccess receives the fund detail response, and getDetailError
 * receives its failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.FundDetailResponse;

public interface FundDetailView {
    void getDetailSuccess(FundDetailResponse fundDetailresponse);

    void getDetailError(Throwable e);
}
