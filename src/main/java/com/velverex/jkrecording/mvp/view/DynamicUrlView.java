/*
 * One callback pair: urlSuccess receives the ChangeUrlResponse, and urlError receives the failure
 * instead.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.ChangeUrlResponse;

public interface DynamicUrlView {
    void urlSuccess(ChangeUrlResponse changeUrlResponse);

    void urlError(Throwable e);
}
