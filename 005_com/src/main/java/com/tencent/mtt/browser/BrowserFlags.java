package com.tencent.mtt.browser;

/**
 * Feature switches of the browser read at run time (not the boot flags of
 * boot.browser.BrowserFlags).
 */
public class BrowserFlags
{
    /** Thunder (xunlei) links may be downloaded; set from the app config when downloads start. */
    public static boolean sXunleiEnabled = false;

    /** The download window shows its toolbar only while there are tasks. */
    public static boolean hideEmptyToolbar = true;

    /** .torrent files open in the torrent downloader; it is a native library that is not present. */
    public static boolean isTorrentEnabled = false;

    /** Reported in the statistics: whether torrent downloads are supported. */
    public static boolean torrentSupported = false;
}
