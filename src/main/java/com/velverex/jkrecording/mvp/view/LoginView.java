/*
 * Two callback pairs, login and sendCode, both succeed with a BaseResponse and fail with a
 * Throwable.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.base.BaseResponse;

public interface LoginView {
    void loginSuccess(BaseResponse loginResponse);

    void loginError(Throwable e);

    void sendCodeSuccess(BaseResponse baseResponse);

    void sendCodeError(Throwable e);
}
