/*
 * Helps the app list screen: it checks packages against a bundled whitelist, sorts AppItem lists
 * by their natural ordering, collects checked items and fills in missing icons. The whitelist is
 * read from app_close_list.dat on the first lookup and kept in memory. A failed read leaves it
 * null, so the next lookup tries again.
 */
package com.tencent.mtt.browser.tmslite;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteUtils;
import com.tencent.mtt.external.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AppItemManager {

    /**
     * Maps a package name to an expected digest, or to null when any installed build matches. Null
     * until the first successful load.
     */
    HashMap<String,String> mAppWhiteList;

    /*** Singleton	用单例模式 */
    private static AppItemManager mInstance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized AppItemManager getInstance() {
        if (null == mInstance) {
            mInstance = new AppItemManager();
        }
        return mInstance;
    }

    public boolean isInAppWhiteList(String pkgName) {

        boolean res = false;
        if (pkgName != null) {
            if (mAppWhiteList == null) {
                mAppWhiteList = initAppWhiteList();
                if (mAppWhiteList == null)
                    return res;
            }
            // A null name or a package absent from the map gives false. For an entry like pkg;abc,
            // the installed package's digest must equal abc ignoring case, and if no digest can be
            // obtained the answer is false.
            if (mAppWhiteList.containsKey(pkgName)) {
                String md5 = mAppWhiteList.get(pkgName);
                if (md5 == null) {
                    res = true;
                }
                else {
                    String pkgMd5 = TmsliteUtils.getInstalledPkgMd5(pkgName);
                    if (pkgMd5 != null) {
                        res = pkgMd5.equalsIgnoreCase(md5);
                    }
                }
            }
        }

        return res;
    }

    private HashMap<String, String> initAppWhiteList() {

        HashMap<String, String> whiteList = null;

        String content = null;
        InputStream input = null;
        try {
            input = FileUtils2.openInputStream("app_close_list.dat");
            ByteBuffer buff = null;
            if (input != null) {
                // Setting position to limit makes position() equal the byte count, which the
                // decode below uses as the length.
                buff = ByteBuffer.wrap(FileUtils.toByteArray(input)); buff.position(buff.limit());
            }
            if (buff != null) {
                content = new String(buff.array(), 0, buff.position(), "UTF-8");
                FileUtils.getInstance().releaseByteBuffer(buff);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An unreadable or empty file leaves content empty, and the method then returns null.
        if (!TextUtils.isEmpty(content)) {
            whiteList = new HashMap<String, String>();
            BufferedReader buffReader = null;
            try {
                buffReader = new BufferedReader(new StringReader(content), 512);
                String line = null;
                while ((line = buffReader.readLine()) != null) {
                    // Blank lines are skipped; keys and values are kept untrimmed.
                    if (!"".equals(line.trim())) {
                        int idx = line.indexOf(";");
                        // For pkg;abc the key is pkg and the value is abc. A line with no
                        // semicolon, or one ending in a semicolon such as pkg;, is stored whole as
                        // the key with a null value, so pkg; keeps its trailing semicolon.
                        if ((idx != -1) && (idx + 1 < line.length())) {
                            whiteList.put(line.substring(0,idx), line.substring(idx+1));
                        } else {
                            whiteList.put(line, null);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (buffReader != null) {
                    try {
                        buffReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return whiteList;
    }


    /**
     *  排序
     */
    public void orderAppItemList(ArrayList<AppItem> appItemList) {
        if (appItemList != null) {
            Collections.sort(appItemList);
        }
    }

    /**
     *  获得选中的AppItem列表
     */
    public ArrayList<AppItem> extractCheckedAppItems(ArrayList<AppItem> appItemList) {

        // Returns null for null input; otherwise a new list in the original order, with null
        // entries skipped.
        ArrayList<AppItem> resultList;
        if (appItemList == null) {
            resultList = null;
        }
        else {
            resultList = new ArrayList<AppItem>();
            AppItem tmpItem;
            for (int i=0;i<appItemList.size();i++) {
                tmpItem = appItemList.get(i);
                if ((tmpItem != null) && (tmpItem.isChecked())) {
                    resultList.add(tmpItem);
                }
            }
        }

        return resultList;
    }

    /**
     * Fills icons only for CATEGORY_SND items that have none yet, starting at startIdx. A null
     * list or a negative index does nothing.
     */
    public void loadPkgIcon(ArrayList<AppItem> appItemList, int startIdx) {

        if ((appItemList == null) || (startIdx < 0)) {
            return;
        }

        PackageManager pm = null;
        int size = appItemList.size();
        // The PackageManager is fetched once, when the first item that needs it is reached.
        for (int i=startIdx;i<size;i++) {

            AppItem item = null;
            try {
                item = appItemList.get(i);
            } catch (Exception e) {
                break;
            }

            if (item != null) {
                Drawable icon = item.getIcon();
                if (icon == null) {
                    ApplicationInfo info = null;
                    switch (item.getCategory()) {
                    case AppItem.CATEGORY_INVALID:
                        break;
                    case AppItem.CATEGORY_BANNER:
                        break;
                    case AppItem.CATEGORY_SND:
                        String pkgName = item.getPkgName();
                        if (!TextUtils.isEmpty(pkgName)) {
                            if (pm == null) {
                                pm = MttApplication.sContext.getPackageManager();
                            }
                            if (pm != null) {
                                try {
                                    PackageInfo packageinfo= pm.getPackageInfo(pkgName, 0);
                                    info = packageinfo.applicationInfo;
                                    if (info != null) {
                                        icon = info.loadIcon(pm);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    // A package that is not installed gets the generic APK icon.
                                    icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_apk);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    if (icon != null) {
                        item.setIcon(icon);
                    }
                }
            }
        }
    }
}
