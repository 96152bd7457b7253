/*
 * One callback pair: userSuccess gets the UserResponse, and userError gets the failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.UserResponse;

public interface UserView {
    void userSuccess(UserResponse userResponse);

    void userError(Throwable e);
}
