package com.velverex.jkrecording.base;

/**
 * The envelope of every app backend answer: success flag and message; each response class adds
 * its own result.
 */
public class BaseResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
