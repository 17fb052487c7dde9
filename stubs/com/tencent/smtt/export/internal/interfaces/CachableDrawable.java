// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

/** A drawable that draws its content into a cache bitmap on request. */
public interface CachableDrawable {
    void doCacheNow();
}
