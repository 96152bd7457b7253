package com.pelnerex.ai.doublerecordapi;

/** Why a sent chat message failed. */
public class ErrorResult {
    public int errCode;
    public String errMsg;
}
