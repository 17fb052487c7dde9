// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** One entry of a web view's back/forward list. */
public interface IX5WebHistoryItem {
    int getId();

    String getUrl();

    String getTitle();

    /** True when the core kept a drawn layer of this entry that a snapshot can use. */
    boolean canDrawBaseLayer();
}
