package com.tencent.mtt.browser.share.export.channel;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.share.ShareStateListener;
import com.tencent.smtt.gameplayer.GamePlayer;

import java.util.ArrayList;

/**
 * Opens the share menu for a payload and tells the listeners each result (0 done, -1 cancelled,
 * -2 failed).
 */
public class ShareResultReporter {
    private static ShareResultReporter sInstance;

    private final ArrayList<ShareStateListener> listeners = new ArrayList<ShareStateListener>();
    private ShareMenuDialog menu;

    public static synchronized ShareResultReporter getInstance() {
        if (sInstance == null) {
            sInstance = new ShareResultReporter();
        }
        return sInstance;
    }

    /**
     * Shows the share menu over the current activity (the game player's share, 18, over the game's
     * window in front); without one nothing is shown.
     */
    public void share(ShareInfo2 info) {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (info != null && info.getFromWhere() == 18 && GamePlayer.sGamePlayer != null) {
            activity = (Activity) GamePlayer.sGamePlayer.getContext();
        }
        if (info == null || activity == null) {
            return;
        }
        dismissMenu();
        menu = new ShareMenuDialog(activity);
        menu.setShareInfo(info);
        menu.show();
    }

    /** A text ACTION_SEND intent: subject as title, text as url. */
    public void share(Intent intent) {
        ShareInfo2 info = new ShareInfo2(0);
        info.setTitle(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        info.setUrl(intent.getStringExtra(Intent.EXTRA_TEXT));
        share(info);
    }

    void dismissMenu() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        menu = null;
    }

    public void report(int result, int type) {
        for (ShareStateListener l : new ArrayList<ShareStateListener>(listeners)) {
            l.onShareStateChanged(result, type);
        }
    }

    public void addStateListener(ShareStateListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeStateListener(ShareStateListener l) {
        listeners.remove(l);
    }
}
