/*
 * One callback pair: noSignSuccess gets the NoSignResponse, and noSignError gets the failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.NoSignResponse;

public interface NoSignView {
    void noSignSuccess(NoSignResponse noSignResponse);

    void noSignError(Throwable e);
}
