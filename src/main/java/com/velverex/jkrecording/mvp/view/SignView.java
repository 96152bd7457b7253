/*
 * One callback pair: signSuccess gets the SignResponse, and signError gets the failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.SignResponse;

public interface SignView {
    void signSuccess(SignResponse signResponse);

    void signError(Throwable e);
}
