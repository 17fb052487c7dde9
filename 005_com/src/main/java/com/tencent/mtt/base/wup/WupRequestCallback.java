package com.tencent.mtt.base.wup;

import com.qq.jce.wup.UniPacket;

/**
 * Hears a WupRequest: it started, the server's packet arrived or an error ended it (what: 0 when
 * the server could not be reached, 1 when its answer could not be read), and it finished.
 */
public interface WupRequestCallback {

    void onStart();

    void onPacketReceived(UniPacket packet);

    void onError(Throwable error, int what);

    void onFinish();
}
