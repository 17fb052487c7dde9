// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** A line a page wrote to its JavaScript console. */
public interface ConsoleMessage {
    String message();

    String sourceId();

    int lineNumber();
}
