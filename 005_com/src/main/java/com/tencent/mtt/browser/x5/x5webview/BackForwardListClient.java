/*
 * Both back/forward list callbacks, a new entry and a moved index, lead to the same refresh of the
 * container's tab host, so the tab's bars read the page state again. The item and index passed in
 * are not used.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.internal.interfaces.IX5WebBackForwardListClient;

/** Back/forward list changes of a container's web view: the tab's bars (back, forward) follow. */
public class BackForwardListClient implements IX5WebBackForwardListClient {
    private final WebPageContainer container;

    public BackForwardListClient(WebPageContainer container) {
        this.container = container;
    }

    @Override
    public void onNewHistoryItem(IX5WebHistoryItem item) {
        refresh();
    }

    @Override
    public void onIndexChanged(IX5WebHistoryItem item, int index) {
        refresh();
    }

    private void refresh() {
        // The container may have no tab host yet, and then the change is dropped.
        if (container.tabHost != null) {
            container.tabHost.refreshPageState();
        }
    }
}
