// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

/** A drawable over native pixels that must be freed. */
public interface DestroyableDrawable {
    void destroy();

    boolean isDestroyed();
}
