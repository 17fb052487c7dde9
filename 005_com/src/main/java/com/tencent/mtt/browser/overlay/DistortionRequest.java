package com.tencent.mtt.browser.overlay;

import android.os.Bundle;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;

/**
 * A request to open an address in the browser: built with setters, then sent. Window type 1
 * opens a new window, any other the current one; fromWhere (also called source or entry type)
 * is the url type the window manager records.
 */
public class DistortionRequest
{
    private final String url;
    private int windowType;
    private byte fromWhere;
    private int type;
    private Bundle extras;

    public DistortionRequest(String url)
    {
        this.url = url;
    }

    public DistortionRequest setWindowType(int windowType)
    {
        this.windowType = windowType;
        return this;
    }

    public DistortionRequest setFromWhere(byte fromWhere)
    {
        this.fromWhere = fromWhere;
        return this;
    }

    public DistortionRequest setSource(byte source)
    {
        return setFromWhere(source);
    }

    public DistortionRequest setEntryType(byte entryType)
    {
        return setFromWhere(entryType);
    }

    /** The opening style (33: slide in); handed to the window as "open_type". */
    public DistortionRequest setType(int type)
    {
        this.type = type;
        return this;
    }

    public DistortionRequest setAnimation(int animation)
    {
        return setType(animation);
    }

    public DistortionRequest setExtras(Bundle extras)
    {
        this.extras = extras;
        return this;
    }

    /** Opens the address; returns the id of the window, or -1. */
    public int open()
    {
        BrowserTabManager windows = BrowserEngineManager.getInstance().getWindowManager();
        if (windows == null || url == null) {
            return -1;
        }
        Bundle bundle = extras;
        if (type != 0) {
            bundle = bundle != null ? bundle : new Bundle();
            bundle.putInt("open_type", type);
        }
        if (windowType == 1) {
            return windows.openUrlInNewWindow(url, fromWhere, false, true, bundle);
        }
        return windows.loadUrlInCurrentWindow(url, fromWhere, bundle);
    }

    public int execute()
    {
        return open();
    }

    public int dispatch()
    {
        return open();
    }

    public int send()
    {
        return open();
    }
}
