package com.tencent.mtt.browser.engine.abnormalrecovery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.WebPageView;

import java.util.ArrayList;

/**
 * Restores the open pages after the browser ended abnormally (killed or crashed). While the
 * browser runs, a "running" mark and the URLs of its windows are kept in the
 * "abnormal_recovery" preferences; a normal exit clears the mark. A start that finds the mark
 * still set recovers the pages: at once for a plain launch, or later on request (the push tips
 * "restore" bubble) when the launch opened other content.
 */
public class AbnormalRecoveryManager {
    private static final String PREFS = "abnormal_recovery";
    private static final String KEY_RUNNING = "running";
    private static final String KEY_URLS = "urls";
    private static final String KEY_CURRENT = "current";

    private static AbnormalRecoveryManager sInstance;

    /** The previous run ended without a normal exit. */
    private boolean abnormalRecord = false;
    /** Pages are restored during this boot. */
    private boolean recovering = false;
    /** An abnormal record waits for the user to ask for recovery. */
    private boolean pendingRecord = false;
    /** Window state changed since it was last saved. */
    private boolean stateDirty = false;
    private boolean checked = false;
    private int currentIndex = 0;
    private final ArrayList<Bundle> restoredTabs = new ArrayList<Bundle>();

    private AbnormalRecoveryManager() {
    }

    public static synchronized AbnormalRecoveryManager getInstance() {
        if (sInstance == null) {
            sInstance = new AbnormalRecoveryManager();
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return MttApplication.sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private ArrayList<String> getSavedUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        String joined = getPrefs().getString(KEY_URLS, "");
        if (!TextUtils.isEmpty(joined)) {
            for (String url : joined.split("\n")) {
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /** At boot: reads the previous run's mark, then marks this run as running. */
    public void checkRecovery(Intent intent) {
        if (!checked) {
            checked = true;
            abnormalRecord = getPrefs().getBoolean(KEY_RUNNING, false);
            recovering = abnormalRecord && hasRecoveryData();
        }
        getPrefs().edit().putBoolean(KEY_RUNNING, true).apply();
    }

    /** On return to the browser: this run counts as running again. */
    public void checkRecovery() {
        getPrefs().edit().putBoolean(KEY_RUNNING, true).apply();
    }

    /** The launch opens other content: recovery waits for the user to ask for it. */
    public void skipRecovery() {
        if (!checked) {
            checked = true;
            abnormalRecord = getPrefs().getBoolean(KEY_RUNNING, false);
            getPrefs().edit().putBoolean(KEY_RUNNING, true).apply();
        }
        pendingRecord = abnormalRecord && hasRecoveryData();
        recovering = false;
    }

    public boolean isRecovering() {
        return recovering;
    }

    public boolean hasAbnormalRecord() {
        return abnormalRecord;
    }

    public boolean hasPendingRecord() {
        return pendingRecord;
    }

    public boolean hasRecoveryData() {
        return !getSavedUrls().isEmpty();
    }

    /** The URL of the window that was in front when the previous run ended. */
    public String getRecoveryUrl() {
        ArrayList<String> urls = getSavedUrls();
        if (urls.isEmpty()) {
            return null;
        }
        int current = getPrefs().getInt(KEY_CURRENT, 0);
        return urls.get(current >= 0 && current < urls.size() ? current : urls.size() - 1);
    }

    public void clearRecoveryData() {
        getPrefs().edit().remove(KEY_URLS).remove(KEY_CURRENT).apply();
    }

    /** Reopens the saved pages: the front one in the current window, the others in new windows. */
    public void doRecovery() {
        ArrayList<String> urls = getSavedUrls();
        String front = getRecoveryUrl();
        recovering = false;
        pendingRecord = false;
        clearRecoveryData();
        BrowserTabManager windows = BrowserEngineManager.getInstance().getWindowManager();
        for (String url : urls) {
            if (!url.equals(front)) {
                windows.openUrlInNewWindow(url, (byte) 0, true, true);
            }
        }
        if (front != null) {
            BrowserEngineManager.getInstance().postMessageWithArg(front, (byte) 125, 1);
        }
    }

    /** The user asked to restore the pages of an abnormal record. */
    public void recover() {
        if (pendingRecord) {
            doRecovery();
        }
    }

    public void setNeedRecover(boolean need) {
        if (!need) {
            pendingRecord = false;
            recovering = false;
        }
    }

    public void setStateDirty(boolean dirty) {
        stateDirty = dirty;
    }

    public void setCurrentWindow(int windowId, int index) {
        currentIndex = index;
        stateDirty = true;
    }

    public void removeWindow(int windowId) {
        stateDirty = true;
    }

    /** Keeps a tab's saved page state that could not be restored into its view yet. */
    public void restoreTab(WebPageView tab, Bundle state) {
        if (state != null) {
            restoredTabs.add(state);
        }
    }

    /** The browser goes to the background: the windows' URLs are saved if they changed. */
    public void onActivityPause() {
        if (stateDirty) {
            saveState();
        }
    }

    /** A normal exit: the running mark is cleared, so the next start recovers nothing. */
    public void onExit() {
        getPrefs().edit().putBoolean(KEY_RUNNING, false).remove(KEY_URLS).remove(KEY_CURRENT).commit();
    }

    public void onShutdown() {
        restoredTabs.clear();
        stateDirty = false;
    }

    private void saveState() {
        stateDirty = false;
        BrowserTabManager windows = BrowserEngineManager.getInstance().getWindowManager();
        StringBuilder joined = new StringBuilder();
        ArrayList<WebPageView> list = windows.getWindowList();
        int current = currentIndex;
        int index = 0;
        int saved = 0;
        if (list != null) {
            for (WebPageView view : list) {
                if (index == currentIndex) {
                    current = saved;
                }
                index++;
                PageController page = view.getCurrentPage();
                String url = page != null ? page.getUrl() : null;
                if (!TextUtils.isEmpty(url) && !url.startsWith("qb://home")) {
                    joined.append(url).append('\n');
                    saved++;
                }
            }
        }
        getPrefs().edit().putString(KEY_URLS, joined.toString()).putInt(KEY_CURRENT, current).apply();
    }
}
