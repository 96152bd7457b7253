/*
 * Listener for room events: orientation switches, the signature dialog and its Bitmap, microphone
 * open and close, chat messages to show, stream switches and the end of the video.
 */
package com.pelnerex.ai.doublerecordapi.callback;

import android.graphics.Bitmap;

public interface IChatRoomCallback {

    void setPortrait();

    void setLandscape();

    void onSignatureDone(Bitmap bitmap);

    void showSignatureDialog();

    void micropOpened();

    void micropClosed();

    void sendChatMsgUI(String strUserId, String sMsg);

    void videoFinish();

    void onStreamSwitch(int mStreamStatus);

    void ChatLinkCloseListening();
}
