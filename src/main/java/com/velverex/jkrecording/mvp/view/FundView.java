package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.FundResponse;

/**
 * receiveSuccess gets the fund list response; receiveError gets its failure.
 */
public interface FundView {
    void receiveSuccess(FundResponse fundResponse);

    void receiveError(Throwable e);
}
