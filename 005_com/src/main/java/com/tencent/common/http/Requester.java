package com.tencent.common.http;

/**
 * Sends one MttRequestBase and answers its MttResponse. close() releases the connection and may
 * be called from another thread to stop a blocked read.
 */
public abstract class Requester {

    protected int mConnectTimeout = 30000;
    protected int mReadTimeout = 30000;
    protected int mApn;

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    public void setApn(int apn) {
        mApn = apn;
    }

    public abstract MttResponse execute(MttRequestBase request) throws Exception;

    public abstract void close();
}
