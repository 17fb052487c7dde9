/*
 * Opens a target from a query-style parameter string. A positive mode launches an intent for a
 * url. Otherwise a numeric app id is resolved to a stored or fetched AppInfo, and its url is
 * dispatched as a DistortionRequest. openFromParams parses the string and picks the path, and
 * openAppById and openIntentUrl can also be called on their own. The Context comes from the
 * BrowserEngineManager singleton.
 */
package com.tencent.mtt.external.applaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.fastlink.icon.AppInfo;
import com.tencent.mtt.browser.fastlink.icon.BookmarkDatabase;
import com.tencent.mtt.browser.fastlink.icon.FastLinkIconLoader;
import com.tencent.mtt.browser.fastlink.icon.IconCallback;
import com.tencent.mtt.browser.overlay.DistortionRequest;

import java.util.Map;

public class SpecialAppLauncher {

    /**
     * A positive mode picks the url path, and any other mode uses appid. For example, "appid=7"
     * gives mode 0 and calls openAppById(7), while "mode=1&url=..." decodes url and calls
     * openIntentUrl. The -1 and 0 passed to parseInt are the fallbacks for appid and mode, and an
     * appid of -1 is ignored by openAppById.
     */
    public static void openFromParams(String params) {
        Map<String, String> map = UrlUtils2.getUrlParams(params);
        int appid = StringUtils.parseInt(map.get("appid"), -1);
        int mode = StringUtils.parseInt(map.get("mode"), 0);
        if (mode>0){
            String url = map.get("url");
            url = UrlUtils.decode(url);
            openIntentUrl(url);
        }else {
            openAppById(appid);
        }
    }

    /**
     * Negative ids do nothing. An AppInfo already in the bookmark database is dispatched at once.
     * Otherwise the icon loader is asked for the entry, and the same request is dispatched from
     * onRequestFinished. That dispatch is asynchronous and does not happen if the request fails,
     * because onRequestFailed is empty.
     */
    public static void openAppById(int appid) {
        if (appid>=0){
            BookmarkDatabase database = BookmarkDatabase.getInstance();
            AppInfo app = database.getAppById(appid);
            if (app == null){
                FastLinkIconLoader iconLoader = FastLinkIconLoader.getInstance();
                iconLoader.requestIconById(appid, new IconCallback() {
                    @Override
                    public void onRequestStarted(AppInfo appInfo) {

                    }

                    @Override
                    public void onRequestFailed(AppInfo appInfo) {

                    }

                    @Override
                    public void onRequestFinished(AppInfo appInfo) {
                        BrowserEngineManager manager = BrowserEngineManager.getInstance();
                        // Builds the same request as the direct branch below, but from the AppInfo
                        // handed to the callback rather than the database lookup.
                        new DistortionRequest(appInfo.url).setType(33).setSource((byte) 6).setExtras(null).dispatch();
                    }
                });
            }else {
                BrowserEngineManager manager = BrowserEngineManager.getInstance();
                new DistortionRequest(app.url).setType(33).setSource((byte) 6).setExtras(null).dispatch();
            }
        }
    }

    /**
     * A null or empty url returns early. isSpecialAppUrl returns false for every input here, so
     * every other url reaches the intent branch.
     */
    public static void openIntentUrl(String url) {
        if (TextUtils.isEmpty(url)) return;

        if (isSpecialAppUrl(url, BrowserEngineManager.getInstance().getContext())) {
            return;
        } else {
            Intent bodaIntent = new Intent();
            bodaIntent.setData(Uri.parse(url));
            bodaIntent.setAction("com.tencent.mtt.intl.action.VIEW");

            // An exception from startActivity is caught and dropped, and the usage stat below is
            // reported either way.
            try {
                BrowserEngineManager.getInstance().getContext().startActivity(bodaIntent);
            } catch (Exception e) {
            }

            StatManager2.getInstance().reportUserBehavior("ATNX5_startSpacialApp");
        }
    }



    public static boolean isSpecialAppUrl(String url, Context context) {
        return false;
    }
}
