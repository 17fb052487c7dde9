// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/** Told when the back/forward list of a web view changes. */
public interface IX5WebBackForwardListClient {
    void onNewHistoryItem(IX5WebHistoryItem item);

    void onIndexChanged(IX5WebHistoryItem item, int index);
}
