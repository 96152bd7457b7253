package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.FundResponse;

/**
 * ReceiveSuccess gets the fund list response; ReceiveError gets its failure.
 */
public interface FundView {
    void ReceiveSuccess(FundResponse fundResponse);

    void ReceiveError(Throwable e);
}
