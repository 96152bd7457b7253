/*
 * One callback pair: signContractSuccess gets the SignContractResponse, and signContractError gets
 * the failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.SignContractResponse;

public interface SignContractView {
    void signContractSuccess(SignContractResponse signContractResponse);

    void signContractError(Throwable e);
}
