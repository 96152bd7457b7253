/*
 * Reports login success with an int queue value, and record completion or errors as
 * MsxfChatResult.
 */
package com.pelnerex.ai.doublerecordapi.callback;

import com.pelnerex.ai.doublerecordapi.model.MsxfChatResult;

public interface ILoginCallBack {

    void onLoginSuccess(int queue);

    void onRecordCompleted(MsxfChatResult msxfChatResult);

    void onError(MsxfChatResult msxfChatResult);
}
