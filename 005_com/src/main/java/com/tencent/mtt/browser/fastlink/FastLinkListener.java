/*
 * Callbacks that FastLinkManager fires after it loads, removes or adds links.
 */
package com.tencent.mtt.browser.fastlink;

import java.util.List;

public interface FastLinkListener {
    public void onItemsLoaded(List<FastLinkItem> links);
    
    public void onItemRemoved(FastLinkItem link);
    
    public void onItemAdded(FastLinkItem link);
}
