package com.tencent.mtt.external.beacon;

/**
 * Told when the beacon flushes its queued events.
 */
public interface BeaconFlushListener {
    void onFlush();
}
