package com.tencent.mtt.plugin;

import com.tencent.mtt.extension.PluginPojo;

/**
 * A plugin that stays with the browser (an add-on): told about windows, the browser's stop and
 * restart, and the network.
 */
public interface IPluginAddon extends IPluginBase {
    /** Asked before a stop; true keeps the add-on alive (hidden). */
    boolean onHide();

    void onBrowserWindowChanged(int windowId);

    void onBrowserWindowClosed(int windowId);

    void onBrowserStop();

    void onBrowserRestart();

    void onConnectivityChanged(PluginPojo.NetWorkType type);
}
