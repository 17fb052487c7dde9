// Stands in for the web engine core's loader of non-network streams (data:, file:, asset:; part of
// the native renderer's loading, which can't be rebuilt).
package com.tencent.smtt.webkit;

public abstract class StreamLoader {
    /** Feeds the stream to the page; run on the net worker thread. */
    public abstract void load();
}
