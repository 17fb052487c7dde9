// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** The answer to a page's alert or confirm dialog. */
public interface JsResult {
    void cancel();

    void confirm();
}
