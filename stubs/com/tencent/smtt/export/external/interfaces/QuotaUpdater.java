// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** Gives a page's storage its new quota. */
public interface QuotaUpdater {
    void updateQuota(long newQuota);
}
