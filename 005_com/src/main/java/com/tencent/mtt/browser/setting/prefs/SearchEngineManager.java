/*
 * Keeps the browser's list of search engines and the user's choice among them, builds search URLs,
 * and records tip data fetched for search URLs. getEngines loads the list lazily through
 * reloadEngines, which uses the stored server response when it is non-empty and otherwise the
 * bundled string arrays. The list is reloaded after onEnginesUpdated saves a new response, which
 * arrives through onWUPTaskSuccess. The selected key lives in the app config, and
 * getCurrentEngineKey falls back to the first list entry when the stored key is not in the list;
 * the prefix, name, type and icon lookups all start from that key. Changes are announced to
 * listeners by posting one coalesced message to a main-thread handler.
 */
package com.tencent.mtt.browser.setting.prefs;

import MTT.NativeTipsRsp;
import MTT.SearchItemRsp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.task.UrlTask;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.search.SearchEngineEntry;
import com.tencent.mtt.browser.setting.search.SearchEngineStore;
import com.tencent.mtt.browser.shortcut.ShortcutPolicy;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 搜索引擎管理类
 * 1，加载搜索引擎列表：reloadEngines、getEngines
 * 2，保存后台下发的搜索引擎列表：onEnginesUpdated
 * 3，搜索引擎的选中信息操作：selectEngine、getCurrentEngine、getCurrentEngineKey
 * 4，搜索引擎icon操作：loadEngineIcon
 */
public class SearchEngineManager implements IWUPRequestCallBack {
    /* 搜索引擎列表 */
    private ArrayList<SearchEngineEntry> engineList;
    /**
     * Static, so it is shared by all instances and set by any reloadEngines call. extractQuery
     * skips its engine-prefix fallback until a load has happened.
     */
    private static boolean engineLoaded = false;

    /**
     * Engine key that submitPendingQuery selects and then clears.
     */
    private String pendingQuery = null;
    /**
     * Listeners told through dispatchListeners on the main thread after a selection or reset.
     */
    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
    AddressBarContainer addressBar = null;

    public static interface ChangeListener {
        public void onChanged();
    }

    /**
     * The saved engine name is restored only on the first launch.
     */
    public SearchEngineManager() {
        if (BootController.getInstance().isFirstLaunch()) {
            restorePendingQuery();
        }
    }

    /**
     * Splits the saved reset value at '&': one part is used as the name, and with two parts the
     * second is used, so "abc&web" selects "web". Three or more parts select nothing, yet the
     * saved value is still cleared and the reset flag set. Any Throwable is swallowed.
     */
    private void restorePendingQuery() {
        try {
            String engineSetting = BrowserEngineManager.getInstance().getAppConfig().getSearchEngineUpdateVerReset();
            if (!TextUtils.isEmpty(engineSetting)) {
                String name = "";
                String args[] = engineSetting.split("&");
                if (args.length == 1) {
                    name = args[0];
                } else if (args.length == 2) {
                    name = args[1];
                }
                if (!TextUtils.isEmpty(name)) {
                    selectEngine(name);
                }
                BrowserEngineManager.getInstance().getAppConfig().setSearchEngineUpdateVerReset("");
                BrowserEngineManager.getInstance().getAppConfig().setSearchEngineIsReset0(true);
            }
        } catch (Throwable e) {}
    }

    /**
     * Synchronized with reloadEngines. Returns the URL prefix of the entry whose key matches the
     * current key ignoring case, or "" when none matches, so doSearch would then post only the
     * encoded query.
     */
    public synchronized String getSearchPrefix() {
        String engineName = getCurrentEngineKey();
        ArrayList<SearchEngineEntry> engines = getEngines();
        if (engines != null && engines.size() > 0) {
            for (SearchEngineEntry engine : engines) {
                if (engine != null) {
                    if (engine.key.equalsIgnoreCase(engineName)) {
                        return engine.url;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns null unless the "changed" flag is set. In this class only selectEngineByUser sets
     * it, and selectEngine clears it.
     */
    public Bitmap getEngineIcon() {
        if (!BrowserEngineManager.getInstance().getAppConfig().isSearchEngineHasChangedV51()) {
            return null;
        }
        SearchEngineEntry engine = getCurrentEngine();
        return loadEngineIcon(engine);
    }

    /**
     * Same case-insensitive match as getSearchPrefix, but returns the entry itself or null.
     */
    public SearchEngineEntry getCurrentEngine() {
        String engineName = getCurrentEngineKey();
        ArrayList<SearchEngineEntry> engines = getEngines();
        if (engines != null && engines.size() > 0) {
            for (SearchEngineEntry engine : engines) {
                if (engine != null && engine.key.equalsIgnoreCase(engineName)) {
                    return engine;
                }
            }
        }
        return null;
    }

    /**
     * Returns the matching entry's display name, or "" when none matches.
     */
    public String getEngineName() {
        String engineName = getCurrentEngineKey();
        ArrayList<SearchEngineEntry> engines = getEngines();
        if (engines != null && engines.size() > 0) {
            for (SearchEngineEntry engine : engines) {
                if (engine != null && engine.key.equalsIgnoreCase(engineName)) {
                    return engine.name;
                }
            }
        }
        return "";
    }

    /**
     * An empty list counts as unloaded, so each call reloads while the list stays empty.
     */
    public ArrayList<SearchEngineEntry> getEngines() {
        if (engineList == null || engineList.size() == 0) {
            reloadEngines();
        }

        return engineList;
    }

    /**
     * Null or empty responses are ignored, so a stored list is never replaced by an empty one
     * through this path.
     */
    public void onEnginesUpdated(SearchItemRsp who) {
        if (who == null || who.items == null || who.items.size() == 0) {
            return;
        }

        // 先保存列表再记录 md5
        SearchEngineStore.saveSearchRsp(who);
        BrowserEngineManager.getInstance().getPrefsStore().setSearchEngineItemMd5(who.md5);

        // 更新内存缓存的搜索引擎列表
        if (engineList != null) {
            // Only a list already in memory is refreshed; otherwise the next getEngines call reads
            // the newly stored response.
            reloadEngines();
        }
    }

    /**
     * Only a null result from toEngineList falls back to the bundled defaults. Sets engineLoaded
     * even when the defaults are used.
     */
    public synchronized void reloadEngines() {
        SearchItemRsp rsp = SearchEngineStore.loadSearchRsp();
        ArrayList<SearchEngineEntry> engines = null;
        if (!SearchEngineStore.isRspEmpty(rsp)) {
            engines = SearchEngineStore.toEngineList(rsp);
        }

        if (engines == null) {
            engines = buildDefaultEngines();
        }

        engineList = engines;
        engineLoaded = true;
    }
    
    /**
     * 从本地资源初始化默认搜索引擎
     */
    private ArrayList<SearchEngineEntry> buildDefaultEngines() {
        ArrayList<SearchEngineEntry> engineLs = new ArrayList<SearchEngineEntry>();
        String[] names = SkinUtils.getStringArray2(R.array.search_engine_list);
        String[] prefix = SkinUtils.getStringArray2(R.array.search_engine_url);
        String[] engineName = SkinUtils.getStringArray2(R.array.search_recog_name);
        // The three resource arrays are parallel and indexed by the length of names, so the other
        // two must have at least as many entries. Both the key and the third constructor argument
        // come from search_recog_name.
        for(int i=0;i<names.length;i++)
        {
        	SearchEngineEntry entry = new SearchEngineEntry(names[i], prefix[i], engineName[i]);
            entry.key=engineName[i];
            engineLs.add(entry);
        }
        return engineLs;
    }
    
    /**
     * The pending value is cleared even when selection fails or there is nothing to select.
     */
    public void submitPendingQuery() {
        try {
            if (!TextUtils.isEmpty(pendingQuery)) {
            	selectEngine(pendingQuery);
                BrowserEngineManager.getInstance().getAppConfig().setSearchEngineIsReset0(true);
            }
        } catch (Exception e) {

        }
        
        pendingQuery = null;
    }

    /**
     * Stores the key without checking it against the list, clears the "changed" flag (so
     * getEngineIcon returns null), and notifies listeners. An empty key does nothing.
     */
    public void selectEngine(String engine) {
        PublicSettings settings = BrowserEngineManager.getInstance().getAppConfig();
        if (!TextUtils.isEmpty(engine)) {
            settings.setSearchEngineName(engine);
            settings.setSearchEngineHasChangedV51(false);
            scheduleNotify();
        }
    }

    /**
     * 用户选择的引擎在列表中时才生效
     */
    public void selectEngineByUser(String engine) {
        // Scans every entry even after a match. Only a listed key is stored; it sets the "changed"
        // flag so getEngineIcon shows an icon, notifies listeners and reports a behaviour stat.
        if (!TextUtils.isEmpty(engine)) {
            PublicSettings settings = BrowserEngineManager.getInstance().getAppConfig();
            boolean isSettedSelected = false;
            for(SearchEngineEntry entry : getEngines())
            {
                if(engine.equalsIgnoreCase(entry.key))
                    isSettedSelected = true;
            }
            if(isSettedSelected)
            {
            	settings.setSearchEngineName(engine);
                settings.setSearchEngineHasChangedV51(true);
                scheduleNotify();
                
                //动作埋点
                StatManager2.getInstance().reportUserBehavior("N38");
            }
        }
    }

    /**
     * Example: with a stored name of "" or of an unlisted key, the first entry's key is returned.
     * An empty list gives "". A listed key is returned exactly as stored, not in the entry's
     * casing.
     */
    public String getCurrentEngineKey() {
        String engineName = BrowserEngineManager.getInstance().getAppConfig().getSearchEngineName("");

        ArrayList<SearchEngineEntry> engines = getEngines();
        if (engines != null && engines.size() > 0) {
            boolean isInEngines = false;
            for (SearchEngineEntry seItem : engines) {
                if (seItem != null && !TextUtils.isEmpty(seItem.key)) {
                    if (seItem.key.equalsIgnoreCase(engineName)) {
                        isInEngines = true;
                    }
                }
            }

            if (!isInEngines) {
                return engines.get(0).key;
            }
        } else {
            return "";
        }

        return engineName;
    }

    /***
     * 0:搜狗及其他引擎
     * 1:baidu
     * 2:google
     * 3:soso
     * 4:yisou
     * @return
     */
    public int getEngineType() {
        // Substrings are tested in order on the lower-cased key, and the first one tested returns
        // 0 at once, so a key containing both it and a later substring still gives 0. Keys
        // matching none, and empty keys, also give 0.
        String engineName = getCurrentEngineKey();
        if (!TextUtils.isEmpty(engineName)) {
            if (!engineName.toLowerCase().contains("sogou")) {
                if (engineName.toLowerCase().contains("baidu")) {
                    return 1;
                } else if (engineName.toLowerCase().contains("google")) {
                    return 2;
                } else if (engineName.toLowerCase().contains("soso")) {
                    return 3;
                } else if (engineName.toLowerCase().contains("yisou")) {
                    return 4;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Uses the downloaded icon file when it decodes, otherwise the bundled asset chosen by key.
     * When no cached file exists, it also schedules a download that saves the icon for later
     * calls, while this call returns the asset bitmap, which may be null.
     */
    public static Bitmap loadEngineIcon(final SearchEngineEntry item) {
        if (item == null) {
            return null;
        }

        Bitmap bmp = readCachedIcon(item);
        if (bmp == null) {
            bmp = loadAssetIcon(item.key);

            final File iconFile = getIconFile(item);
            // iconFile is null when the entry has no iconUrl, so no download is attempted. Each
            // call made while the file is still missing schedules another download.
            if (iconFile != null && !iconFile.exists()) {
                String iconUrl = item.iconUrl;
                if (!TextUtils.isEmpty(iconUrl)) {
                    UrlTask task = new UrlTask(iconUrl, new TaskListenerAdapter() {
                        @Override
                        public void onTaskCompleted(BaseTask task) {
                            // The response body is written as-is; validity is only checked when
                            // readCachedIcon decodes it.
                            byte[] result = ((UrlTask) task).getResponseBody();
                            FileUtils.save(iconFile, result);
                        }
                    });
                    TaskManager.getInstance().schedule(task);
                }
            }
        }

        return bmp;
    }

    /**
     * Missing files, decode failures and OutOfMemoryError all give null. The stream is closed in
     * every case.
     */
    public static Bitmap readCachedIcon(SearchEngineEntry item) {
        Bitmap bmp = null;
        if (item != null && !TextUtils.isEmpty(item.iconUrl)) {
            File iconFile = getIconFile(item);
            if (iconFile != null && iconFile.exists()) {
                InputStream is = null;
                try {
                    is = new FileInputStream(iconFile);
                    bmp = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    // ignore
                } catch (OutOfMemoryError e) {
                    // ignore
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * The file name comes from iconUrl.hashCode(), so it can be negative, such as "-12345.png",
     * and two URLs with the same hash share one file.
     */
    public static File getIconFile(SearchEngineEntry item) {
        File iconFile = null;
        if (item != null && !TextUtils.isEmpty(item.iconUrl)) {
            iconFile = new File(AppFileHelper.getSearchDir(), item.iconUrl.hashCode() + ".png");
        }
        return iconFile;
    }

    /**
     * Uses the part of the key before the first '-': "abc-en" opens
     * "searchengine_icon/icon_abc.png". A missing asset or decode failure gives null.
     */
    private static Bitmap loadAssetIcon(String engineName) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(engineName)) {
            InputStream isIcon = null;
            try {
                String args[] = engineName.split("-");
                String fileName = "searchengine_icon/icon_" + args[0] + ".png";
                isIcon = BrowserEngineManager.getInstance().getContext().getResources().getAssets().open(fileName);
                bitmap = BitmapFactory.decodeStream(isIcon);
            } catch (Exception e) {
                // ignore
            } catch (OutOfMemoryError e) {
                // ignore
            } finally {
                FileUtils.closeQuietly(isIcon);
            }
        }
        return bitmap;
    }

    /**
     * Clears the stored engine flags, so getCurrentEngineKey falls back as its stored value
     * allows, and then notifies listeners.
     */
    public void resetEngine() {
        BrowserEngineManager.getInstance().getAppConfig().clearSearchEngineFlags();
        scheduleNotify();
    }

    /**
     * Does nothing with no listeners. While message 2 is still queued no second one is sent, so
     * several changes before the handler runs produce one onChanged round.
     */
    public void scheduleNotify() {
        if (listeners != null && listeners.size() > 0) {
            if (!handler.hasMessages(2))
                handler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on the main thread from the handler. The list is iterated directly, so listeners must
     * not add or remove themselves inside onChanged.
     */
    void dispatchListeners() {
        if (listeners != null && listeners.size() > 0) {
            for (ChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }
    }

    /**
     * Duplicates, judged by equals, are ignored.
     */
    public void addListener(ChangeListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Maps a known host to the query parameter names tried in order; an unknown host gets an empty
     * list.
     */
    private ArrayList<String> getQueryParamNames(String host) {
        ArrayList<String> paramNames = new ArrayList<String>();
        if (host.equalsIgnoreCase("www.baidu.com") || host.equalsIgnoreCase("m.baidu.com")
                || host.equalsIgnoreCase("wap.baidu.com")) {
            paramNames.add("word");
            paramNames.add("wd");
        } else if (host.equalsIgnoreCase("www.sogou.com") || host.equalsIgnoreCase("m.sogou.com")
                || host.equalsIgnoreCase("wap.sogou.com")) {
            paramNames.add("keyword");
            paramNames.add("ikt");
        } else if (host.equalsIgnoreCase("www.soso.com") || host.equalsIgnoreCase("m.soso.com")
                || host.equalsIgnoreCase("wap.soso.com")) {
            paramNames.add("ikt");
            paramNames.add("query");
            paramNames.add("key");
        } else if (host.equalsIgnoreCase("www.google.com.cn") || host.equalsIgnoreCase("www.google.com.hk")) {
            paramNames.add("q");
        } else if (host.equalsIgnoreCase("wap.easou.com")) {
            paramNames.add("q");
        }
        return paramNames;
    }

    public String extractQuery(String url) {
        String query = "";
        if (!TextUtils.isEmpty(url)) {
            String host = UrlUtils.getHost(url);

            ArrayList<String> paramNames = getQueryParamNames(host);
            if (paramNames != null) {
                if (paramNames.size() > 0) {
                    String value = "";
                    for (String paramName : paramNames) {
                        value = UrlUtils.getUrlParamValue(url, paramName);
                        if (!TextUtils.isEmpty(value)) {
                            query = UrlUtils.decode(value);
                            if (StringUtils.isCanPrintString(query)) {
                                return query;
                            }
                        }
                    }
                }
            }

            // The prefix fallback is skipped until some instance has loaded the list.
            if (engineLoaded) {
                ArrayList<SearchEngineEntry> engines = getEngines();
                if (engines != null && engines.size() > 0) {
                    for (SearchEngineEntry engine : engines) {
                        if (engine != null && !TextUtils.isEmpty(engine.url)
                                && url.startsWith(engine.url)) {
                            // replace removes every occurrence of the prefix, not only the leading
                            // one.
                            url = url.replace(engine.url, "");
                            query = UrlUtils.decode(url);
                            return query;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Bound to the main looper, so listener callbacks happen on the UI thread whatever thread
     * called scheduleNotify.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    dispatchListeners();
                    break;
            }
        }
    };

    /**
     * Null becomes "", and CR and LF become spaces before UTF-8 encoding, where a space becomes
     * "+". So "a\nb" gives "a+b". If encoding throws, the text is returned with only the line
     * breaks replaced.
     */
    public static String encodeForSearch(String query) {
        if (query == null) query = "";
        
        query = query.replace('\r',' ');
        query = query.replace('\n',' ');

        try {
            query = URLEncoder.encode(query, "UTF-8");
            query = query.replace("%C2%A0", "%20");// 把 nbsp(%C2%A0) 换成空格
        }
        catch (Exception e) {
        }
        return query;

    }

    public static void noop() {}

    /**
     * History gets the raw query, before encoding, only when saveToHostory is false, the query is
     * not blank, the channel is neither 14 nor 40 and clearSearch is true. Channel 40 is changed
     * to 24 after that check and before posting. A non-empty pid selects the pid variant of the
     * post.
     */
    public void doSearch(String query, byte channel, int flag, boolean saveToHostory, String pid, boolean clearSearch) {
        if (!saveToHostory && !TextUtils.isEmpty(query)
                && !TextUtils.isEmpty(query.trim())
                && channel != 14
                && channel != 40
                && clearSearch) {
            BrowserEngineManager.getInstance().getDataCache().addSearchHistory(query);

        }
        query = encodeForSearch(query);
        String searchTemp = getSearchPrefix();

        EngineConfig.getInstance().recordSearchPrefix(searchTemp);

        if (channel == 40) {
            channel = 24;
        }
        if (TextUtils.isEmpty(pid)) {
            BrowserEngineManager.getInstance().postMessageWithArg(searchTemp + query, channel, flag);
        } else {
            BrowserEngineManager.getInstance().postMessageWithPid(searchTemp + query, channel, pid);
        }

        if (channel == 24 && channel == 8 || ShortcutPolicy.isDisabled()) {
            noop();
        }

        // Tips are recorded with the encoded query, the full search URL and the channel after
        // remapping.
        if (EngineConfig.getInstance().isRecordingEnabled()) {
            recordTip(query, searchTemp + query, channel);
        }
    }
    
    /**
     * Only the listed source channels record tips. A URL with no record, or whose record has no
     * tips yet, gets a fresh record that replaces any old one and triggers a new request.
     * Otherwise the current tab id is added and the current window is told the URL changed.
     */
    private void recordTip(String query, String url, int src) {
        if(src == 24 || src == 8
                || src == 9 || src == 17
                || src == 41 || src == 121) {   
            if(!TextUtils.isEmpty(url)) {
                if(!hasTips(url)) {
                    TipsRecord entry = new TipsRecord();
                    entry.query = query;
                    entry.url = url;                    
                    tipsMap.put(url, entry);
                    tipsReporter.requestNativeTips(query, url);                    
                } else {                    
                    addTabId(tipsMap.get(url), BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getTabId());
                    BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().onUrlChanged(url);                    
                }
            }
        }
    }

    /**
     * Responses for URLs with no record are dropped. hit is any non-zero flag, and showIcon only a
     * flag of exactly 1. The current tab is linked only when a window manager and current window
     * exist.
     */
    public void onTipsResponse(NativeTipsRsp rsp, String url) {
        if (rsp != null) {
            TipsRecord record = tipsMap.get(url);
            if (record != null) {
                record.hit = rsp.hitFlag != 0;
                record.vip = rsp.vipFlag == 0; // 0代表vip
                record.icon = rsp.icon;
                record.iconType = rsp.iconType;
                record.tips = rsp.tips;
                record.showIcon = rsp.showIconFlag == 1;
                record.jumpUrl = rsp.jumpUrl;
                if (BrowserEngineManager.getInstance().getWindowManager() != null
                        && BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow() != null) {
                    addTabId(record, BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getTabId());
                    BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().onUrlChanged(url);                    
                }
            }
        }
    }
    
    /**
     * Linear duplicate check, so each tab id appears at most once per record.
     */
    private void addTabId(TipsRecord record, int tabId) {
        boolean isExist = false;        
        if(record.tabIds.size() > 0) {
            for(int i=0; i<record.tabIds.size(); i++) {
                if(record.tabIds.get(i) == tabId) {
                    isExist = true;
                    break;
                }
            }
        }
        if(!isExist) {
            record.tabIds.add(tabId);
        }
    }
    
    /**
     * A record without tip text counts as no tips, so recordTip will request again for that URL.
     */
    public boolean hasTips(String url) {
        TipsRecord record = tipsMap.get(url);
        if (record == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(record.tips);
        }
    }
    
    /**
     * Keyed by the full search URL (prefix plus encoded query).
     */
    private HashMap<String, TipsRecord> tipsMap = new HashMap<String, TipsRecord>();
    private NativeTipsFetcher tipsReporter = new NativeTipsFetcher();
    public class TipsRecord {
        public String query;
        public String url;
        public boolean hit;          // 是否命中native tips
        public boolean vip;
        public String tips;
        public String icon;
        public int iconType;
        public boolean showIcon;
        public String jumpUrl;
        public ArrayList<Integer> shownTabIds = new ArrayList<Integer>();
        /**
         * Tab ids are added by addTabId, each once.
         */
        public ArrayList<Integer> tabIds = new ArrayList<Integer>();      // 已记录的窗口 id
    }
    
    /**
     * Cleared by both WUP callbacks.
     */
    private boolean requesting = false;
    /**
     * Returns no binder; the callback is used in-process.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * A failed engine request cancels its bound request, and the stored list is left unchanged.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {
        requesting = false;
        if (request != null) {
            Object bindObject = request.getBindObject();
            if (bindObject != null) {
                WupRequestManager.getInstance().cancelRequest(bindObject);
            }
        }
    }

    /**
     * A response whose "rsp" is not a SearchItemRsp cancels the bound request. Otherwise the
     * request is completed, the request time is stamped, and the list is passed to the instance
     * returned by getBrowserSettings(), whose onEnginesUpdated stores it.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException {
        requesting = false;
        if (response == null || !(response.get("rsp") instanceof SearchItemRsp)) {
            if (request != null) {
                Object bindObject = request.getBindObject();
                if (bindObject != null) {
                    WupRequestManager.getInstance().cancelRequest(bindObject);
                }
            }
            return;
        }

        if (request != null) {
            Object bindObject = request.getBindObject();
            if (bindObject != null) {
                WupRequestManager.getInstance().completeRequest(bindObject, "");
            }
        }

        BrowserEngineManager.getInstance().getPrefsStore().setLastRequestSearchEngineTime(System.currentTimeMillis());
        SearchItemRsp rsp = (SearchItemRsp) response.get("rsp");
        if (rsp != null) {
            BrowserEngineManager.getInstance().getBrowserSettings().onEnginesUpdated(rsp);
        }
    }
}
