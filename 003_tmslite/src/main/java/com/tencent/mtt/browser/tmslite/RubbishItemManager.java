/*
 * Collects junk-scan results into per-category groups and turns them into one flat,
 * header-separated list for display. During a scan, callers add entries to category maps keyed by
 * name, with sizes added on repeats. Paths are recorded separately in mPathMap, and APK entries go
 * to a plain list. buildResultItemsFromCache then joins paths to entries and emits the groups in a
 * fixed order. All state lives in one shared instance and stays until clearCacheData, so one
 * scan's data mixes with the next unless it is cleared first.
 */
package com.tencent.mtt.browser.tmslite;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.external.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RubbishItemManager
{

    private static RubbishItemManager mInstance;
    
    /**
     * Keyed by the category number followed by the name, e.g. category 5 and name com.a give
     * "5com.a"; this is the only map wrapped for synchronized access.
     */
    Map<String, ArrayList<String>>  mPathMap                = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());

    /**
     * Entries for three SND categories keyed by name, created lazily and set back to null by
     * clearCacheData.
     */
    HashMap<String, RubbishItem>    mAppCacheResultItemMap;
    HashMap<String, RubbishItem>    mTrashResultItemMap;
    HashMap<String, RubbishItem>    mUninRemainResultItemMap;
    /**
     * APK entries are kept as a list, not merged by name, so each cached APK becomes its own row.
     */
    ArrayList<RubbishItem>          mApkResultItems;
    
    /**
     * Held weakly, so the garbage collector may drop the whole name table; getAppName then returns
     * null until saveAppName builds a new one.
     */
    WeakReference<HashMap<String, String>> mAppNameMap;

    private RubbishItemManager()
    {
    
    }
    
    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static RubbishItemManager getInstance() {
    
        if (null == mInstance) {
            mInstance = new RubbishItemManager();
        }
        
        return mInstance;
    }

    public void saveAppName(String pkgName, String appName)
    {
        // Empty or null package or app names are ignored rather than stored.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(appName))
        {
            // Rebuilds the table when none exists yet or the earlier one has been collected.
            if (null == mAppNameMap || null == mAppNameMap.get()) {
                mAppNameMap = new WeakReference<HashMap<String, String>>(new HashMap<String, String>());
            }
            HashMap<String, String> map = mAppNameMap.get();
            if (null != map) {
                map.put(pkgName, appName);
            }
        }
    }

    public String getAppName(String pkgName)
    {
        String appName = null;
        
        if (!TextUtils.isEmpty(pkgName) && null != mAppNameMap)
        {
            HashMap<String, String> map = mAppNameMap.get();
            if (null != map) {
                appName = map.get(pkgName);
            }
        }
        
        return appName;
    }
    
    public void appendResultItemByCategoryNName(
            int     sndCategory,
            String  name,
            boolean nameIsPkgName,
            String  desc,
            long    size,
            boolean suggest2Del)
    {
        // Merges repeats: two calls for the same category and name with sizes 100 and 50 leave one
        // item of size 150; desc and suggest2Del from the second call are ignored.
        RubbishItem resultItem = getResultItemByCategoryNName(sndCategory, name);
        if (null == resultItem) {
            resultItem = new RubbishItem(name, nameIsPkgName, desc, sndCategory, size, suggest2Del);
            HashMap<String, RubbishItem> resultItemMap = null;
            switch (sndCategory) {
            case RubbishItem.CATEGORY_SND_APP_CACHE:
                if (null == mAppCacheResultItemMap) {
                    mAppCacheResultItemMap = new HashMap<String, RubbishItem>();
                }
                resultItemMap = mAppCacheResultItemMap;
                break;
            case RubbishItem.CATEGORY_SND_TRASH:
                if (null == mTrashResultItemMap) {
                    mTrashResultItemMap = new HashMap<String, RubbishItem>();
                }
                resultItemMap = mTrashResultItemMap;
                break;
            case RubbishItem.CATEGORY_SND_UNIN_REMAIN:
                if (null == mUninRemainResultItemMap) {
                    mUninRemainResultItemMap = new HashMap<String, RubbishItem>();
                }
                resultItemMap = mUninRemainResultItemMap;
                break;
            // Any other category gets no map, so the new item is not stored anywhere.
            default:
                break;
            }
            
            if (null != resultItemMap) {
                resultItemMap.put(name, resultItem);
            }
        }
        else {
            appendSize(resultItem, size);
        }
    }
    
    public void appendSize(RubbishItem resultItem, long size)
    {
        if (null != resultItem)
        {
            // Adds to the stored size in place, so the item already sitting in its map is updated.
            resultItem.setSize(resultItem.getSize() + size);
        }
    }
    
    public RubbishItem getResultItemByCategoryNName(int sndCategory, String name)
    {
        RubbishItem retItem = null;
        HashMap<String, RubbishItem> resultItemMap = null;
        // Also creates the category's map if missing; categories without a map return null.
        switch (sndCategory) {
        case RubbishItem.CATEGORY_SND_APP_CACHE:
            if (null == mAppCacheResultItemMap) {
                mAppCacheResultItemMap = new HashMap<String, RubbishItem>();
            }
            resultItemMap = mAppCacheResultItemMap;
            break;
        case RubbishItem.CATEGORY_SND_TRASH:
            if (null == mTrashResultItemMap) {
                mTrashResultItemMap = new HashMap<String, RubbishItem>();
            }
            resultItemMap = mTrashResultItemMap;
            break;
        case RubbishItem.CATEGORY_SND_UNIN_REMAIN:
            if (null == mUninRemainResultItemMap) {
                mUninRemainResultItemMap = new HashMap<String, RubbishItem>();
            }
            resultItemMap = mUninRemainResultItemMap;
            break;
        default:
            break;
        }
        if (null != resultItemMap) {
            retItem = resultItemMap.get(name);
        }
        
        return retItem;
    }
    
    public boolean appendPathByCategoryNName(
            int     sndCategory,
            String  name,
            String  path)
    {
        // Paths are kept apart from the items so they can be recorded before or after the item
        // exists; buildFromMap joins them by the same key. Duplicate paths are kept.
        ArrayList<String> paths = mPathMap.get(String.valueOf(sndCategory) + name);
        if (null == paths) {
            paths = new ArrayList<String>();
            mPathMap.put(String.valueOf(sndCategory) + name, paths);
        }
        
        // Returns the result of ArrayList.add, which is always true.
        return paths.add(path);
    }
    
    public void cacheSingleResultItem(
            String          name,
            boolean         nameIsPkgName,
            String          desc,
            int             sndCategory,
            long            size,
            boolean         suggest2Del,
            String          path)
    {
        ArrayList<RubbishItem> resultItems = null;
        // Only CATEGORY_SND_APK is accepted; entries of any other category are dropped.
        switch (sndCategory) {
        case RubbishItem.CATEGORY_SND_APK:
            if (null == mApkResultItems) {
                mApkResultItems = new ArrayList<RubbishItem>();
            }
            resultItems = mApkResultItems;
            break;
        default:
            break;
        }
        
        if (null != resultItems) {
            resultItems.add(new RubbishItem(name, nameIsPkgName, desc, sndCategory, size, suggest2Del, path));
        }
    }
    
    /**
     * Groups come in the order app cache, trash, uninstall remains, then APKs, each led by a
     * header item of the matching FST category. With two app-cache entries that both have paths
     * and nothing else, the result is [FST_APP_CACHE header, entry, entry].
     */
    public ArrayList<RubbishItem> buildResultItemsFromCache()
    {
        ArrayList<RubbishItem> list = new ArrayList<RubbishItem>();
        ArrayList<RubbishItem> currList;
        currList = buildFromMap(RubbishItem.CATEGORY_SND_APP_CACHE);
        if (null != currList) {
            list.addAll(currList);
        }
        currList = buildFromMap(RubbishItem.CATEGORY_SND_TRASH);
        if (null != currList) {
            list.addAll(currList);
        }
        currList = buildFromMap(RubbishItem.CATEGORY_SND_UNIN_REMAIN);
        if (null != currList) {
            list.addAll(currList);
        }
        // Unlike the map groups, the APK group uses the paths stored in each item rather than
        // mPathMap.
        if (null != mApkResultItems && mApkResultItems.size() > 0) {
            RubbishItem fstItem = new RubbishItem(RubbishItem.CATEGORY_FST_APK);
            list.add(fstItem);
            list.addAll(mApkResultItems);
        }
        
        return list;
    }
    
    private ArrayList<RubbishItem> buildFromMap(int sndCategory)
    {
        ArrayList<RubbishItem> list = null;
        HashMap<String, RubbishItem> resultItemMap = null;
        int fstItemCategory = RubbishItem.CATEGORY_INVALID;
        switch (sndCategory) {
        case RubbishItem.CATEGORY_SND_APP_CACHE:
            if (null == mAppCacheResultItemMap) {
                mAppCacheResultItemMap = new HashMap<String, RubbishItem>();
            }
            resultItemMap = mAppCacheResultItemMap;
            fstItemCategory = RubbishItem.CATEGORY_FST_APP_CACHE;
            break;
        case RubbishItem.CATEGORY_SND_TRASH:
            if (null == mTrashResultItemMap) {
                mTrashResultItemMap = new HashMap<String, RubbishItem>();
            }
            resultItemMap = mTrashResultItemMap;
            fstItemCategory = RubbishItem.CATEGORY_FST_TRASH;
            break;
        case RubbishItem.CATEGORY_SND_UNIN_REMAIN:
            if (null == mUninRemainResultItemMap) {
                mUninRemainResultItemMap = new HashMap<String, RubbishItem>();
            }
            resultItemMap = mUninRemainResultItemMap;
            fstItemCategory = RubbishItem.CATEGORY_FST_UNIN_REMAIN;
            break;
        default:
            break;
        }
        
        if (null != resultItemMap) {
            // Order within a group follows HashMap iteration, not insertion order.
            Set<String> names = resultItemMap.keySet();
            if (names.size() > 0) {
                list = new ArrayList<RubbishItem>();
                // The header is added whenever the map has any names, before knowing whether any
                // entry has paths.
                RubbishItem fstItem = new RubbishItem(fstItemCategory);
                list.add(fstItem);
                for (String name : names)
                {
                    RubbishItem currResultItem = resultItemMap.get(name);
                    if (null != currResultItem) {
                        ArrayList<String> currPaths = mPathMap.get(String.valueOf(sndCategory) + name);
                        // An entry with no recorded paths under its key is left out of the list;
                        // entries that are kept get the list held in mPathMap as their paths.
                        if (null != currPaths) {
                            currResultItem.setPaths(currPaths);
                            list.add(currResultItem);
                        }
                    }
                }
            }
        }
        
        return list;
    }
    
    public void clearCacheData() {
        // Setting the maps to null is enough because every accessor recreates them on demand.
        mAppCacheResultItemMap = null;
        mTrashResultItemMap = null;
        mUninRemainResultItemMap = null;
        mPathMap.clear();
        mApkResultItems = null;
        // Clears the reference itself, not the table it pointed at.
        if (null != mAppNameMap) {
            mAppNameMap.clear();
        }
        mAppNameMap = null;
    }
    
    public ArrayList<RubbishItem> extractCheckedResultItems(ArrayList<RubbishItem> resultItems) {
        // Returns null for a null input and a new list otherwise. Header items count too, since
        // they start checked.
        ArrayList<RubbishItem> checkedResultItems = null;
        if (null != resultItems)
        {
            checkedResultItems = new ArrayList<RubbishItem>();
            for (int i = 0; i < resultItems.size(); i++)
            {
                RubbishItem tmpItem = resultItems.get(i);
                if (null != tmpItem && tmpItem.isChecked()) {
                    checkedResultItems.add(tmpItem);
                }
            }
        }
        
        return checkedResultItems;
    }
    
    public void loadPkgIcon(ArrayList<RubbishItem> rubbishItems, int startIdx)
    {
        if (null != rubbishItems && startIdx >= 0)
        {
            PackageManager pkgManager = null;
            int num = rubbishItems.size();
            // Items before startIdx are not touched, so a caller can load icons for only the tail
            // of a list.
            for (int i = startIdx; i < num; i++) {
                RubbishItem rubbishItem = null;
                try
                {
                    // If the list shrinks while this runs, get throws and the loop stops instead
                    // of failing.
                    rubbishItem = rubbishItems.get(i);
                }
                catch (Exception e)
                {
                    break;
                }
                if (null != rubbishItem) {
                    Drawable icon = rubbishItem.getIcon();
                    // Items that already have an icon are skipped, so repeated calls do not reload
                    // them.
                    if (null == icon) {
                        switch (rubbishItem.getCategory())
                        {
                        // Only app-cache and APK entries get icons, and only when they carry a
                        // package name.
                        case RubbishItem.CATEGORY_SND_APP_CACHE:
                        case RubbishItem.CATEGORY_SND_APK:
                            String pkgName = rubbishItem.getPkgName();
                            if (!TextUtils.isEmpty(pkgName))
                            {
                                if (null == pkgManager) {
                                    // The package manager is fetched once, on the first item that
                                    // needs it.
                                    pkgManager = MttApplication.sContext.getPackageManager();
                                }
                                if (null != pkgManager) {
                                    try
                                    {
                                        ApplicationInfo appInfo = pkgManager.getPackageInfo(pkgName, 0).applicationInfo;
                                        if (null != appInfo) {
                                            icon = appInfo.loadIcon(pkgManager);
                                        }
                                    }
                                    catch (PackageManager.NameNotFoundException e)
                                    {
                                        // A package that is not installed gets a generic APK
                                        // drawable instead of its own icon.
                                        icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_apk);
                                    }
                                }
                            }
                            if (null != icon) {
                                rubbishItem.setIcon(icon);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
    
}
