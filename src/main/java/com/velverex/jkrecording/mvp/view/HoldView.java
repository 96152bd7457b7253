/*
 * Two success/error callback pairs, get and more, whose success methods both receive a
 * HoldResponse.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.HoldResponse;

public interface HoldView {
    void getSuccess(HoldResponse holdResponse);

    void getError(Throwable e);

    void moreSuccess(HoldResponse holdResponse);

    void moreError(Throwable e);
}
