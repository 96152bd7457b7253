/*
 * Callback contract through which a socket client reports open, text message, close and error
 * events.
 */
package com.pelnerex.ai.doublerecordapi.socket;

public interface ChatSocketCallEvent {
    void onOpened();
  
    void onMessage(String message);
  
    void onClosed(int code, String reason, boolean remote);
   
    void onError(String ex);
}
