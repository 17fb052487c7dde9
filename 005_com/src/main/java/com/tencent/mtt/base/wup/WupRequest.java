package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;

import java.io.IOException;

/**
 * A request that sends ready-made UniPackets through WupNetworking and hands the answers to a
 * WupRequestCallback. It is a binder, so another process can pass it to the browser's service.
 * With retries on, a failed send is tried once more.
 */
public class WupRequest extends IWupRequest.Stub {

    private WupRequestCallback callback;
    private boolean retryEnabled = true;
    private int priority;
    private volatile boolean cancelled;
    private volatile byte[] packet;
    private int retries;

    public void setCallback(WupRequestCallback callback) {
        this.callback = callback;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /** Thread priority of the sending work, from Process.THREAD_PRIORITY_* (0 is the default). */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /** Drops the answer of the request in flight; the callback hears nothing more of it. */
    public void cancel() {
        cancelled = true;
    }

    public void send(UniPacket uniPacket) {
        cancelled = false;
        retries = 0;
        packet = uniPacket.encode();
        if (callback != null) {
            callback.onStart();
        }
        WupNetworking.getInstance().send(this);
    }

    @Override
    public byte[] getPacket() {
        return packet;
    }

    @Override
    public void onResponse(byte[] answer) {
        if (cancelled) {
            return;
        }
        WupRequestCallback cb = callback;
        if (cb == null) {
            return;
        }
        UniPacket received = new UniPacket();
        try {
            received.decode(answer);
        } catch (RuntimeException e) {
            cb.onError(e, 1);
            cb.onFinish();
            return;
        }
        cb.onPacketReceived(received);
        cb.onFinish();
    }

    @Override
    public void onFailure(int what) {
        if (cancelled) {
            return;
        }
        if (retryEnabled && retries == 0) {
            retries++;
            WupNetworking.getInstance().send(this);
            return;
        }
        WupRequestCallback cb = callback;
        if (cb != null) {
            cb.onError(new IOException("WUP request failed"), what);
            cb.onFinish();
        }
    }
}
