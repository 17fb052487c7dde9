/*
 * Keeps the quick-link list for the current locale and account state, with FastLinkDao as storage
 * and a single FastLinkListener as subscriber. refresh runs on its own thread and, holding the
 * manager's lock, either reads the stored links or seeds the table from the bundled preset file or
 * the session, then reports the list to the listener. Flags in the app config record which seeding
 * has finished, and refresh seeds only while the matching flag is unset. getFastLinks reads the
 * table lazily and caps the list at 12 by dropping defaults, while addLink and removeLink write
 * through the dao and notify the listener.
 */
package com.tencent.mtt.browser.fastlink;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.base.account.AccountInfo2;
import com.tencent.common.http.Apn;
import com.tencent.mtt.session.SessionManager;
import com.tencent.mtt.intl.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 快捷方式的加载、添加与删除
 */
public class FastLinkManager {

    static final String TAG = FastLinkManager.class.getSimpleName();

    private static FastLinkManager instance = null;

    

    FastLinkDao dao = null;

    FastLinkListener listener;

    /**
     * Number of preset entries inserted by the latest loadPresetLinks run.
     */
    int count = 0;

    // 1 表示中文列表，2 表示其他语言列表
    private int listType;

    /**
     * null until getFastLinks or refresh assigns it; after that, getFastLinks returns it without
     * reading the table.
     */
    List<FastLinkItem> links = null;

    /**
     * The locale is read once here, so a language change after the singleton exists does not
     * switch the list type.
     */
    private FastLinkManager() {
        listType = 2;
        dao = new FastLinkDao();
        if (isChineseLocale()) {
            listType = 1;
        }
    }

    public static FastLinkManager getInstance() {
        if (instance == null) {
            instance = new FastLinkManager();
        }
        return instance;
    }

    boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().contains("zh");
    }

    /**
     * Reads the zh or us preset asset chosen by listType, inserts every entry into the table as a
     * default link, and returns the entries; returns null if the file is empty.
     */
    private List<FastLinkItem> loadPresetLinks(boolean fromSyncOrOffline) {
        String iniUrl = null;
        String line = null;
        List<FastLinkItem> linkList = new ArrayList<FastLinkItem>();
        if (listType == 1) {
            iniUrl = AppFileHelper.getAppZhIniPath();
        } else {
            iniUrl = AppFileHelper.getAppUsIniPath();
        }
        String[] fields = null;
        InputStream inputStream = null;
        try {
            inputStream = AppFileHelper.openAsset(iniUrl);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
            if ((line = br.readLine()) == null) {
                return null;
            }
            count = 0;
            while (line != null) {
                line = line.trim();
                if (!line.startsWith("#") && !TextUtils.isEmpty(line)) {
                    fields = line.split("\\|");
                    String title = fields[0];
                    String url = fields[1];
                    String picNname = fields[2];
                    FastLinkItem linkItem = new FastLinkItem(url, null, title, true);
                    linkItem.picName = picNname;
                    // Synced and offline seeding keep localType at 0; only a plain local seed tags
                    // entries with the list type.
                    if (!fromSyncOrOffline) {
                        linkItem.localType = listType;
                    }
                    linkItem.isDefault=true;

                    dao.insertItem(linkItem);
                    count++;
                    linkList.add(linkItem);
                }
                line = br.readLine();

            }

            // Set only after the whole file has been read, so an IOException part way through
            // leaves the flag unset and refresh seeds again.
            if (listType == 1) {
                BrowserEngineManager.getInstance().getAppConfig().setZhPresetLinksLoaded(true);

            } else {
                BrowserEngineManager.getInstance().getAppConfig().setUsPresetLinksLoaded(true);

            }

        } catch (IOException e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return linkList;
    }

    public void setListener(FastLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Drops one trailing slash, so a.com/ becomes a.com.
     */
    String trimTrailingSlash(String str) {
        if (str.lastIndexOf("/") == str.length() - 1) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Compares each cached url with the new one after deleteHttpPrefix and trimTrailingSlash,
     * skipping cached entries whose stripped url is empty; links must already be loaded.
     */
    private boolean isDuplicate(FastLinkItem item) {
        for (FastLinkItem linkItem : links) {
            String itemUrl = UrlUtils.deleteHttpPrefix(linkItem.url);
            String addedurl = UrlUtils.deleteHttpPrefix(item.url);
            if (!TextUtils.isEmpty(itemUrl) && !addedurl.isEmpty()) {
                if (TextUtils.equals(trimTrailingSlash(itemUrl), trimTrailingSlash(addedurl))) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean addLink(FastLinkItem item) {
        // Links not loaded yet (the home page not shown) are read first. Rejected when they
        // already hold 12 entries, or when the url is a duplicate. Every outcome shows a toast.
        // The cached links list is not changed here; onItemAdded is the only notification.
        if (getFastLinks() != null&&links.size()<12&&!isDuplicate(item)) {

            // The icon name is chosen before the insert so that it is stored as pic_name with the
            // row.
            item.picName =FastLinkIconProvider.getInstance().getIconName(item.url);

            if (insertToDao(item)) {
                ToastUtils.show(R.string.add_fastlink_home_cuss, Toast.LENGTH_SHORT);
                if (listener != null) {
                    listener.onItemAdded(item);
                }
                return true;
            }else{
                ToastUtils.show(R.string.add_fastlink_home_faile, Toast.LENGTH_SHORT);
            }

        } else {
            ToastUtils.show(R.string.add_fastlink_home_faile,  Toast.LENGTH_SHORT);

        }

        return false;
    }

    private boolean insertToDao(FastLinkItem item) {
        return dao.insertItem(item);
    }

    /**
     * The listener hears of the removal only when the dao reports a deleted row; the cached list
     * is left unchanged.
     */
    public boolean removeLink(FastLinkItem item) {
        boolean result = dao.deleteItem(item);
        if (listener != null && result) {
            listener.onItemRemoved(item);
        }
        return result;
    }

    /**
     * Walks from the end toward index 1, removing default items until at most 12 remain, so user
     * links and the first item stay. For example, 14 items whose last two are defaults lose those
     * two; without enough defaults, the list stays above 12.
     */
    private void trimToLimit(List<FastLinkItem> linkList) {
        if (linkList.size() > 12) {
            for (int i = linkList.size() - 1; i > 0; i--) {
                FastLinkItem item = linkList.get(i);
                if (item.isDefault) {
                    linkList.remove(item);
                    if (linkList.size() <= 12) {
                        return;
                    }
                }
            }
        }

    }

    /**
     * Synchronized with addLink and refresh, so the table is read at most once while links stays
     * non-null; the dao is queried with listType.
     */
    public synchronized List<FastLinkItem> getFastLinks() {

        if (links == null) {
            links = dao.queryByType(listType);
            trimToLimit(links);
        }

        return links;
    }

    /**
     * Seeds from the session's links fetched with false, inserting each one into the table, or
     * from the presets with fromSyncOrOffline true when the session has none. In both cases the
     * account flag is set.
     */
    public List<FastLinkItem> loadSyncedLinks() {
        List<FastLinkItem> list = SessionManager.getInstance().getFastLinks(false);

        if (list == null||list.size()<1) {

            list = loadPresetLinks(true);

        } else {
            for (FastLinkItem item : list) {
                dao.insertItem(item);
            }
        }
        BrowserEngineManager.getInstance().getAppConfig().setAccountLinksLoaded(true);

        return list;
    }

    /**
     * Falls back to the presets, stored as the first local load stores them, when no links are
     * kept for an account.
     */
    public List<FastLinkItem> loadOfflineLinks() {
        // Same flow as loadSyncedLinks, except that the session is queried with true.
        List<FastLinkItem> list = SessionManager.getInstance().getFastLinks(true);
        if (list == null || list.size() < 1) {
            list = loadPresetLinks(false);
        } else {
            for (FastLinkItem item : list) {
                dao.insertItem(item);
            }
        }
        BrowserEngineManager.getInstance().getAppConfig().setAccountLinksLoaded(true);

        return list;

    }

    public void refresh() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The lock is the manager itself and is reentrant, so getFastLinks can be called
                // inside it.
                synchronized (FastLinkManager.this) {
                // Offline without an account, the preset flag for listType decides between the
                // stored links and a fresh preset seed. Offline with an account, the account flag
                // decides between the stored links and loadSyncedLinks.
                if (!Apn.isNetworkConnected()) {
                    if (AccountInfo2.getInstance().getCurrentAccount() == null) {
                        boolean readStatus = false;
                        if (listType == 1) {
                            readStatus = BrowserEngineManager.getInstance().getAppConfig().isZhPresetLinksLoaded();

                        } else {
                            readStatus = BrowserEngineManager.getInstance().getAppConfig().isUsPresetLinksLoaded();

                        }
                        
                        if (readStatus) {
                            links = getFastLinks();
                        } else {
                            links = loadPresetLinks(false);
                        }

                    } else {

                        boolean isReaded = BrowserEngineManager.getInstance().getAppConfig().isAccountLinksLoaded();

                        if (isReaded) {
                            links = getFastLinks();
                        } else {
                            links = loadSyncedLinks();
                        }
                    }

                } else {
                    // Online with no session, the account flag chooses between the stored links
                    // and loadOfflineLinks; with a session, links is left as it was.
                    if (SessionManager.getInstance().getSession() == null) {

                        boolean isReaded = BrowserEngineManager.getInstance().getAppConfig().isAccountLinksLoaded();

                        if (isReaded) {
                            links = getFastLinks();
                        } else {
                            links = loadOfflineLinks();
                        }

                    }
                }

                }
                // Called outside the lock with whatever links holds, which is null if it was never
                // loaded.
                if (listener != null) {
                    listener.onItemsLoaded(links);
                }
            }
        };
        thread.start();
    }

    /**
     * The argument is compared for equality with the stored url column; getIcon passes a full url
     * here.
     */
    public String getPicName(String domain) {

        return dao.queryPicName(domain);
    }

}
