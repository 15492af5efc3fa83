package com.gardevel.msbooks.http;

/**
 * Describes a failed response. The code is the server's non-success status or status_code when
 * it sent one; otherwise 0 means the server sent a message without any status field, and 500
 * means the body was missing or unreadable.
 */
public class HttpError {

    private int mCode;
    private String mReason;

    public HttpError(int code, String reason){
        this.mCode = code;
        this.mReason = reason;
    }

    public int getCode(){
        return mCode;
    }

    public String getReason(){
        return mReason;
    }
}
