/*
 * Tracks whether the current WiFi connection is an open network whose SSID has no entry in a small
 * flag file, and decides whether such a network is allowed. Connectivity broadcasts drive
 * refreshWifiState, which sets isOpenWifi. isOpenWifiAllowed answers from a fixed network name, a
 * whitelist fetched through WupRequester, and the per-SSID flags in that file. readWifiInfoFile
 * caches the file's text keyed by its modification time, and clear resets that cache and deletes
 * the file.
 */
package com.tencent.mtt.base.network;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.wup.WupRequester;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网络状态监听，判断是否开放WiFi
 */
public class OpenWifiChecker implements BroadcastListener {

    private static String WIFI_CALL_TAG = "AndroidOpenWifiCallQqsecure";
    /**
     * Set only by refreshWifiState and the broadcast handler; each refresh first resets it to
     * false, so any exception or early return leaves it false.
     */
    boolean isOpenWifi = false;
    boolean enabled = true;

    private String cachedInfo = "";
    private long cachedModified = 0L;
    private ArrayList<String> whiteList = null;

    private void refreshWifiState() {
        isOpenWifi = false;

        boolean isWifiConn = Apn.isWifiMode();
        try {
            if (isWifiConn) {
                String openWifiInfo = readWifiInfoFile();
                String currentSsid = WifiHelper.getCurrentSsid(BrowserEngineManager.getInstance().getContext());

                // Without an SSID the flag stays false, and both the open-network check and the
                // statistics report are skipped.
                if (TextUtils.isEmpty(currentSsid)) {
                    return;
                }

                boolean result = WifiHelper.isOpenNetwork(BrowserEngineManager.getInstance().getContext());

                if (result) {
                    StatManager2.getInstance().reportUserBehavior("N399");
                }

                if (result) {
                    isOpenWifi = true;
                    // Any SSID whose encoded form appears in the file followed by '=' is excluded,
                    // whatever its flag; for example, file text "home=1" and an SSID encoding to
                    // home leave the flag false.
                    if (openWifiInfo != null && openWifiInfo.contains(UrlUtils.encode(currentSsid) + "=")) {
                        isOpenWifi = false;
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 缓存文件的内容格式为: encodeSSID=1&encodeSSID=0
     */
    public boolean isOpenWifiAllowed() {
        HashMap<String, String> tempMap = new HashMap<String, String>();
        boolean result = false;
        try {
            String value = readWifiInfoFile();
            String ssid = WifiHelper.getCurrentSsid(BrowserEngineManager.getInstance().getContext());

            if (ssid == null || TextUtils.isEmpty(ssid)) return false;

            // File keys are encoded SSIDs, while the whitelist check compares the raw SSID
            // exactly. The fixed name below is matched case-insensitively in two forms: the
            // encoded SSID against the bare name, and the raw SSID against the name wrapped in
            // percent-encoded quotes.
            final String encodedSsid = UrlUtils.encode(ssid);
            // 内部员工WiFi直接视为允许
            if ((encodedSsid != null && encodedSsid.equalsIgnoreCase("Acme-StaffWiFi"))
                    || (ssid != null && ssid.equalsIgnoreCase("%22Acme-StaffWiFi%22"))) {
                return true;
            }

            // 第二个验证：判断是否是白名单
            if (isInWhiteList(ssid)) {
                return true;
            }

            if (!TextUtils.isEmpty(value)) {
                // Example: "a=1&b=0&c&x=" gives a→1 and b→0, while c and x= are skipped because
                // splitting them on '=' yields one part; a repeated key keeps its last value.
                String[] pairs = value.split("&");
                if (pairs != null) {
                    for (String pairStr : pairs) {
                        if (!TextUtils.isEmpty(pairStr)) {
                            String[] array = pairStr.split("=");
                            if (array != null && array.length == 2)
                                tempMap.put(array[0], array[1]);
                        }
                    }
                }
            }

            // Only the exact values 0 and 1 are recognised; a missing key or any other value
            // leaves the result false.
            if (tempMap.containsKey(encodedSsid)) {
                String allow = tempMap.get(encodedSsid);
                if (allow.equals("0")) {
                    result = false;
                } else if (allow.equals("1")) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 读取wifi信息文件
     *
     * @return 开放wifi列表字符串
     */
    String readWifiInfoFile() {

        // Stays null when the file does not exist; both callers treat null like empty text.
        String ret = null;
        final File file = new File(FileUtils.getQQBrowserDir(), ".open_wifi_info.dat");

        if (file.exists()) {

            // 默认使用cache的信息
            ret = cachedInfo;
            // The initial cachedModified of 0 forces a read on first use, unless lastModified
            // itself reports 0. A failed or null read returns the previous cached text and keeps
            // the old time, so the next call tries again.
            final long modifiedTime = file.lastModified();
            // 判断是否是最新的版本，通过文件的修改时间进行判断
            if (cachedModified != modifiedTime) {
                try {
                    byte[] data = FileUtils.read(file);
                    if (null != data) {
                        ret = new String(data, "UTF-8");
                        // 更新缓存
                        cachedModified = modifiedTime;
                        cachedInfo = ret;
                    }

                } catch (Exception e) {
                }
            }

        }

        return ret;
    }

    public void clear() {
        cachedInfo = "";
        cachedModified = 0L;
        final File file = new File(FileUtils.getQQBrowserDir(), ".open_wifi_info.dat");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onBroadcastReceiver(Intent msg) {
        // Other actions are ignored; leaving WiFi clears the flag without touching the file.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(msg.getAction())) {
            if (Apn.isWifiMode()) {
                refreshWifiState();
            } else {
                isOpenWifi = false;
            }
        }

    }

    @SuppressLint("NewApi")
    private boolean isInWhiteList(String ssid) {
        if (ssid == null || (ssid != null && TextUtils.isEmpty(ssid)))
            return false;
        try {
            // Fetched once and kept; if the fetch returns null, the loop throws, the method
            // answers false, and the next call fetches again.
            if (whiteList == null) {
                whiteList = WupRequester.getInstance().getOpenWifiWhiteList();
            }

            String wifi = null;
            for (int i = 0; i < whiteList.size(); i++) {
                wifi = whiteList.get(i);
                if (TextUtils.isEmpty(wifi)) continue;
                if (wifi.equals(ssid)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

}
