// Stands in for the web engine core's video poster fetcher (it used the renderer's network stack,
// which can't be rebuilt): fetches the image on its own thread and hands it to the proxy.
package com.tencent.smtt.webkit.h5video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PosterDownloader extends Thread {
    private final String mUrl;
    private final H5VideoProxy mProxy;
    private volatile boolean mCancelled;

    PosterDownloader(String url, H5VideoProxy proxy, boolean privateBrowsing) {
        mUrl = url;
        mProxy = proxy;
    }

    @Override
    public void run() {
        Bitmap poster = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setUseCaches(false);
            InputStream in = conn.getInputStream();
            try {
                poster = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            poster = null;
        }
        if (!mCancelled && poster != null) mProxy.doSetPoster(poster);
    }

    /** Drops the result of a fetch still running. */
    void cancelAndReleaseQueue() {
        mCancelled = true;
    }
}
