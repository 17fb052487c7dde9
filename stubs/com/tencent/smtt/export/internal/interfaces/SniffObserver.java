// Stands in for the web engine core's export interface for video-sniff results (the core can't be
// rebuilt).
package com.tencent.smtt.export.internal.interfaces;

import java.util.List;

public interface SniffObserver {
    /** videourls is null and curIndex -1 when no video was found. */
    void onSniffCompleted(List<String> videourls, int curIndex, int clarityNum, String reqWebUrl, String ua,
            int scriptStatus, String script);

    /** What the sniff script reports back inside the core. */
    interface InternalObserver {
        void onSniffCompleted(List<String> videourls, int curIndex, int clarityNum, String ua, int scriptStatus,
                String script);

        void onReceivedString(String content);
    }
}
