package com.tencent.mtt.base.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Facts about the Wi-Fi network the device is connected to.
 */
public class WifiHelper {

    private static WifiManager wifi(Context context) {
        return context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The SSID as the platform reports it (usually in quotes), or null when not on Wi-Fi. */
    public static String getCurrentSsid(Context context) {
        WifiManager wm = wifi(context);
        if (wm == null) {
            return null;
        }
        try {
            WifiInfo info = wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            return ssid == null || "<unknown ssid>".equals(ssid) ? null : ssid;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The current network uses no encryption (by its scan result's capabilities). */
    public static boolean isOpenNetwork(Context context) {
        WifiManager wm = wifi(context);
        if (wm == null) {
            return false;
        }
        try {
            WifiInfo info = wm.getConnectionInfo();
            String bssid = info == null ? null : info.getBSSID();
            if (bssid == null) {
                return false;
            }
            List<ScanResult> results = wm.getScanResults();
            if (results == null) {
                return false;
            }
            for (ScanResult r : results) {
                if (bssid.equalsIgnoreCase(r.BSSID)) {
                    String caps = r.capabilities == null ? "" : r.capabilities;
                    return !caps.contains("WEP") && !caps.contains("PSK") && !caps.contains("EAP") && !caps.contains("SAE");
                }
            }
        } catch (SecurityException e) {
        }
        return false;
    }
}
