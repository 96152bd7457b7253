/*
 * Presenter contract for logging in with account, password and code, and requesting a verification
 * code.
 */
package com.velverex.jkrecording.mvp.ipresenter;

import com.velverex.jkrecording.base.BasePresenter;
import com.velverex.jkrecording.net.request.SendCodeRequest;

public interface ILoginPresenter extends BasePresenter {

    void login(String account, String password, String code);

    void sendVerify(SendCodeRequest request);
}
