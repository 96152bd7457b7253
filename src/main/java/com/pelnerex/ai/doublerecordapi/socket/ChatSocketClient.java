/*
 * Adapts the java_websocket client to ChatSocketCallEvent by forwarding each library callback to
 * at most one listener, and drops events when no listener is set. Both constructors use the RFC
 * 6455 draft, and the second also sends the given headers in the opening handshake.
 */
package com.pelnerex.ai.doublerecordapi.socket;

import java.net.URI;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class ChatSocketClient extends WebSocketClient {

    /**
     * Single listener slot: setting a new callback replaces the old one instead of adding to it.
     */
    private ChatSocketCallEvent mChatSocketCallEvent;

    public ChatSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    public ChatSocketClient(URI serverUri, HashMap<String, String> headers) {
        super(serverUri, new Draft_6455(), headers);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if (mChatSocketCallEvent != null) {
            mChatSocketCallEvent.onOpened();
        }
    }

    @Override
    public void onMessage(String message) {
        if (mChatSocketCallEvent != null) {
            mChatSocketCallEvent.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (mChatSocketCallEvent != null) {
            mChatSocketCallEvent.onClosed(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (mChatSocketCallEvent != null) {
            // Only the exception's toString text reaches the listener, so it never sees the stack
            // trace or the exception object.
            mChatSocketCallEvent.onError(ex.toString());
        }
    }

    public void setChatSocketEventCallback(ChatSocketCallEvent chatSocketEvent) {
        mChatSocketCallEvent = chatSocketEvent;
    }

    public void removeChatSocketEventCallback() {
        mChatSocketCallEvent = null;
    }
}
