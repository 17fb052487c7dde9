package com.tencent.mtt.browser.engine.cache;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.engine.clipboard.ClipboardItem;
import com.tencent.mtt.browser.engine.clipboard.ClipboardStore;
import com.tencent.mtt.browser.input.ClipboardWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * What the browser keeps in memory for the session: the texts the user copied (also put on the
 * system clipboard, and saved in the "clipboard_store" preferences at exit), the last copied web
 * address, text typed into inputs (by input key), and the keys of pages whose views were
 * released.
 */
public class MemoryCache implements ClipboardStore, StartupCallback {
    private static final String PREFS = "clipboard_store";
    private static final String KEY_ITEMS = "items";
    private static final int MAX_ITEMS = 20;
    private static final int MAX_RELEASED = 32;

    private final Context context;
    private ArrayList<ClipboardItem> items = null;
    private String lastUrl = null;
    private final Map<String, String> inputTexts = new HashMap<String, String>();
    private final LinkedList<String> releasedPages = new LinkedList<String>();

    public MemoryCache(Context context) {
        this.context = context;
    }

    /** The cache key of a page, from the page object's string form. */
    public static String getKey(String pageName) {
        return "page:" + pageName;
    }

    /** Remembers that the page with this key released its view. */
    public synchronized void put(String key) {
        releasedPages.remove(key);
        releasedPages.addFirst(key);
        while (releasedPages.size() > MAX_RELEASED) {
            releasedPages.removeLast();
        }
    }

    /** The page with this key has its view again (it is no longer counted as released). */
    public synchronized void remove(String key) {
        releasedPages.remove(key);
    }

    /** Puts the text on the system clipboard and at the top of the copied texts. */
    public void copyText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
        ClipboardItem item = new ClipboardItem();
        item.text = text;
        item.type = isWebAddress(text) ? 1 : 0;
        if (item.type == 1) {
            lastUrl = text;
        }
        synchronized (this) {
            ensureLoaded();
            deleteText(text);
            items.add(0, item);
            while (items.size() > MAX_ITEMS) {
                items.remove(items.size() - 1);
            }
        }
    }

    private static boolean isWebAddress(String text) {
        String t = text.trim().toLowerCase();
        return t.startsWith("http://") || t.startsWith("https://") || t.startsWith("www.");
    }

    /** The web address copied last in this session, or null. */
    public String getLastUrl() {
        return lastUrl;
    }

    /** Keeps the text typed into the input with this key. */
    public synchronized void saveInputText(String text, String key) {
        if (key != null) {
            inputTexts.put(key, text);
        }
    }

    /** Opens the list of copied texts over the current activity; null without an activity. */
    public ClipboardWindow showClipboard(ClipboardWindow.OnItemSelectListener listener, boolean animated) {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }
        ClipboardWindow window = new ClipboardWindow(activity, null);
        window.setListener(listener);
        window.setWindowAnimation(animated);
        window.show();
        return window;
    }

    @Override
    public synchronized ArrayList<ClipboardItem> getItems() {
        ensureLoaded();
        return new ArrayList<ClipboardItem>(items);
    }

    @Override
    public synchronized void delete(ClipboardItem item) {
        ensureLoaded();
        items.remove(item);
    }

    @Override
    public synchronized void deleteText(String text) {
        ensureLoaded();
        for (Iterator<ClipboardItem> it = items.iterator(); it.hasNext(); ) {
            ClipboardItem item = it.next();
            if (item.text != null && item.text.equals(text)) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized void clear() {
        ensureLoaded();
        items.clear();
        inputTexts.clear();
        releasedPages.clear();
    }

    /** At exit the copied texts are saved for the next run. */
    @Override
    public synchronized void onAppExit() {
        if (items == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (ClipboardItem item : items) {
            sb.append(item.type).append('\t').append(item.text.replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
        }
        getPrefs().edit().putString(KEY_ITEMS, sb.toString()).apply();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void ensureLoaded() {
        if (items != null) {
            return;
        }
        items = new ArrayList<ClipboardItem>();
        String saved = getPrefs().getString(KEY_ITEMS, "");
        for (String line : saved.split("\n")) {
            int tab = line.indexOf('\t');
            if (tab <= 0) {
                continue;
            }
            ClipboardItem item = new ClipboardItem();
            try {
                item.type = Integer.parseInt(line.substring(0, tab));
            } catch (NumberFormatException e) {
                continue;
            }
            item.text = unescape(line.substring(tab + 1));
            items.add(item);
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
