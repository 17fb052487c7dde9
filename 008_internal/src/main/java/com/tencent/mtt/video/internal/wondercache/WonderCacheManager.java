package com.tencent.mtt.video.internal.wondercache;

import android.content.Context;

import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;

import java.io.File;
import java.util.HashMap;

/**
 * The player's media cache: where cached media go and the downloaders that fetch them.
 */
public class WonderCacheManager {
    private final File mediaDir;

    public WonderCacheManager(Context context) {
        mediaDir = new File(new File(context.getCacheDir(), "video"), "media");
    }

    /** Folder of the cached media. */
    public String getMediaDirPath() {
        return mediaDir.getAbsolutePath();
    }

    /**
     * A downloader of {@code url} with extra request headers (may be null), fetching the bytes
     * from {@code rangeStart} to {@code rangeEnd} (-1: to the end).
     */
    public IHttpDownloader createDownloader(String url, HashMap<String, String> headers, long rangeStart, long rangeEnd) {
        HttpDownloader d = new HttpDownloader(url, rangeStart, rangeEnd);
        if (headers != null) {
            d.setHttpHeaders(headers);
        }
        return d;
    }
}
