// Stands in for the web engine core's message bus to its native side (the renderer is native and
// can't be rebuilt): posting reaches no renderer.
package com.tencent.smtt.util.tbus;

public class JNIBus {
    private static JNIBus sInstance;

    public static synchronized JNIBus getInstance() {
        if (sInstance == null) sInstance = new JNIBus();
        return sInstance;
    }

    /** Hands the object to the native side under the message name. */
    public native void post(String msg, Object obj);
}
