package com.tencent.mtt.browser.fastlink.icon;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;

import java.util.List;

/**
 * Fetches an app link that isn't stored yet: the account's links are loaded again (and stored)
 * and searched for the id.
 */
public class FastLinkIconLoader {
    private static FastLinkIconLoader sInstance;

    public static synchronized FastLinkIconLoader getInstance() {
        if (sInstance == null) {
            sInstance = new FastLinkIconLoader();
        }
        return sInstance;
    }

    /** Reports to {@code callback} on a background thread. */
    public void requestIconById(final int appid, final IconCallback callback) {
        final AppInfo pending = new AppInfo();
        pending.appid = appid;
        callback.onRequestStarted(pending);
        BrowserExecutorSupplier.postForIoTasks(new Runnable() {
            @Override
            public void run() {
                List<FastLinkItem> links = FastLinkManager.getInstance().loadSyncedLinks();
                for (FastLinkItem item : links) {
                    if (item.id == appid && !item.folder) {
                        pending.url = item.url;
                        pending.title = item.title;
                        callback.onRequestFinished(pending);
                        return;
                    }
                }
                callback.onRequestFailed(pending);
            }
        });
    }
}
