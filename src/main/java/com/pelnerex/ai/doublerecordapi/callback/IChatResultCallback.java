/*
 * Callback for one chat operation: onSuccess gets a result string, onFailure gets an ErrorResult.
 */
package com.pelnerex.ai.doublerecordapi.callback;

import com.pelnerex.ai.doublerecordapi.ErrorResult;

public interface IChatResultCallback {
    void onSuccess(String nResult);

    void onFailure(ErrorResult errorResult);
}
