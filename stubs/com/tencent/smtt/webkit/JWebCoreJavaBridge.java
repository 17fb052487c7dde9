// Stands in for the web engine core's Java bridge for timers and cookies (its other half is the
// native renderer, which can't be rebuilt).
package com.tencent.smtt.webkit;

public class JWebCoreJavaBridge {
    /** Size of the renderer's memory cache, in bytes. */
    public native void setCacheSize(int bytes);
}
