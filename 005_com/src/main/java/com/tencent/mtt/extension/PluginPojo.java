package com.tencent.mtt.extension;

/**
 * Plain data passed between the browser and its plugins.
 */
public class PluginPojo {

    /** The network a plugin is told about; passed by ordinal. */
    public enum NetWorkType {
        NETWORK_TYPE_UNKNOWN, NETWORK_TYPE_2G, NETWORK_TYPE_3G, NETWORK_TYPE_WIFI
    }

    /** A file a plugin asks the browser to download. */
    public static class DownFileInfo {
        public String url;
        public String fileName;
    }

    /** What a plugin was started on: the link, its text and the page title. */
    public static class PluginEventTarget {
        public String mUrl;
        public String mText;
        public String mTitle;
    }
}
