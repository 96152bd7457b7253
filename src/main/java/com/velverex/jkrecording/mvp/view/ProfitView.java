/*
 * Two success/error callback pairs, get and more, whose success methods both receive a
 * ProfitResponse.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.ProfitResponse;

public interface ProfitView {
    void getSuccess(ProfitResponse profitResponse);

    void getError(Throwable e);

    void moreSuccess(ProfitResponse profitResponse);

    void moreError(Throwable e);
}
