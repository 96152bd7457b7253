/*
 * One callback pair: dictSuccess receives the dictionary response, and dictError receives any
 * failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.DictResponse;

public interface DictView {
    void dictSuccess(DictResponse dictResponse);

    void dictError(Throwable e);
}
