package com.tencent.mtt.browser.plugin2;

import android.graphics.drawable.BitmapDrawable;

/**
 * What a plugin file says about itself, read by PluginParser.
 */
public class PluginDescriptor {
    public String packageName;
    public String title;
    public String version;
    public int fileSize;
    public BitmapDrawable icon;
    public String savePath;
    public String downloadUrl;
    public String installPath;
    public String extra;
    public String errorMessage;
    /** Updates of this plugin are ignored. */
    public boolean ignored;
}
