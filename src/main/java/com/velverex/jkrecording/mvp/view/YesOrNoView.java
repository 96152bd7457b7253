/*
 * One callback pair: yesSuccess gets the YesOrNoResponse, and noError gets the failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.YesOrNoResponse;

public interface YesOrNoView {
    void yesSuccess(YesOrNoResponse yesOrNoResponse);

    void noError(Throwable e);
}
