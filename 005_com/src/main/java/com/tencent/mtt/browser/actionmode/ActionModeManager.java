/*
 * Keeps one lazily created instance that can end the held action mode and drop focus on the
 * current page. Its `clearFocus2` method finishes and clears the stored action mode, then clears
 * focus only when the current page is a `SnapshotPage`.
 */
package com.tencent.mtt.browser.actionmode;

import android.view.ActionMode;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.webkit.SnapshotPage;

public class ActionModeManager {
    public static ActionModeManager instance;
    
    private boolean active = false;
    private int count = 0;
    
    private ActionMode actionMode = null;
    
    private ActionModeManager() {
    }

    public static ActionModeManager getInstance() {
        if (instance == null) {
            instance = new ActionModeManager();
        }
        return instance;
    }
    
    public boolean isActive() {
        return active;
    }
        
    /**
     * The action mode is finished and nulled before the page is looked up, so a second call skips
     * `finish`. Any page type other than `SnapshotPage` is left untouched.
     */
    public void clearFocus2() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        PageController p = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
        if (p != null && p instanceof SnapshotPage) {
            ((SnapshotPage)p).clearFocus();
        }
    }
}
