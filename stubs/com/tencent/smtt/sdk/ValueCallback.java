// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.sdk;

/**
 * Takes a value the core hands back later. T names the value's type; the value itself comes as an
 * Object, which the receiver casts.
 */
public interface ValueCallback<T> {
    void onReceiveValue(Object value);
}
