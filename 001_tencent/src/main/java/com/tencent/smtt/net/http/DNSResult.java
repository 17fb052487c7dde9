package com.tencent.smtt.net.http;

/** One resolved address and how long the lookup took (0 when it came from the cache). */
class DNSResult {
    String mIP;
    int mTimeCostForResolve;

    DNSResult(String ip, int timeCostForResolve) {
        mIP = ip;
        mTimeCostForResolve = timeCostForResolve;
    }
}
