// Stands in for the web engine core's page video sniffer (it runs the core's sniff scripts in the
// renderer, which is native and can't be rebuilt): every sniff reports that no video was found.
package com.tencent.smtt.util.videosniffer;

import android.content.Context;
import android.os.Handler;

import com.tencent.smtt.export.internal.interfaces.SniffObserver;

import java.util.List;

class Html5VideoSniffer {
    private final Handler mHandler;

    Html5VideoSniffer(Handler handler, VideoSniffer.SniffTools tools, Context context) {
        mHandler = handler;
    }

    void setSniffDomainList(List<String> list) {
    }

    void start(String webUrl, int clarity, SniffObserver observer) {
        reportNone(webUrl, observer);
    }

    void sniffH5VideoFromFlash(String webUrl, String outerHTML, int clarity, SniffObserver observer) {
        reportNone(webUrl, observer);
    }

    void sniffQvodBdhdVideo(String webUrl, int clarity, SniffObserver observer) {
        reportNone(webUrl, observer);
    }

    private void reportNone(final String webUrl, final SniffObserver observer) {
        if (observer == null) return;
        mHandler.post(new Runnable() {
            public void run() {
                observer.onSniffCompleted(null, -1, 0, webUrl, null, 0, null);
            }
        });
    }
}
