// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

/** The result of a page's security check: the url, its level and the kind of risk. */
public class SecurityLevelBase {
    public String url;
    /** 1 means nothing was found. */
    public int level;
    public String type;
}
