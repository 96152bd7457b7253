/*
 * One callback pair: noSignContractSuccess receives the NoSignContractResponse, and
 * noSignContractError receives the failure as a Throwable.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.NoSignContractResponse;

public interface NoSignContractView {
    void noSignContractSuccess(NoSignContractResponse noSignContractResponse);

    void noSignContractError(Throwable e);
}
