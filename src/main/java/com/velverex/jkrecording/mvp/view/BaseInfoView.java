/*
 * Three success/error callback pairs: info and more both take a ProductResponse, code takes a
 * CodeResponse, and each error method takes a Throwable.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.CodeResponse;
import com.velverex.jkrecording.net.response.ProductResponse;

public interface BaseInfoView {

    void infoSuccess(ProductResponse productResponse);

    void infoError(Throwable e);

    void moreSuccess(ProductResponse productResponse);

    void moreError(Throwable e);

    void codeSuccess(CodeResponse codeResponse);

    void codeError(Throwable e);

}
