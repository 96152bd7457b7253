/*
 * Listener for queueing and agent calling: start, completion and cancel of the queue search,
 * position updates, the agent being called, the call's completion code with room id and serial
 * number, and errors.
 */
package com.pelnerex.ai.doublerecordapi.callback;

import com.pelnerex.ai.doublerecordapi.model.MsxfChatResult;

public interface IQueueCallBack {
    void onStartFindQueue();

    void onQueueComplete(int position);

    void onStartAgentCalling(String strAgentNickName);

    void onCancelFindQueue();

    void onAgentCallCompleted(int code, String roomId, String serialNumber);

    void upDataQueueInfo(int nCurrentPosition);

    void onError(MsxfChatResult msxfChatResult);
}
