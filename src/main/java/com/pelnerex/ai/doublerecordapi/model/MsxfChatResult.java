/*
 * Plain result or error holder with public errCode and errMsg; the no-arg constructor leaves 0 and
 * null.
 */
package com.pelnerex.ai.doublerecordapi.model;

public class MsxfChatResult {
    public MsxfChatResult() {
    }

    public MsxfChatResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
    public int errCode;
    public String errMsg;
}
