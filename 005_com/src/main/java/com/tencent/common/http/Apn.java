package com.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on. Types: 0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi. The type is
 * cached; the refreshing calls read it again from the system.
 */
public class Apn {

    private static final int APN_UNKNOWN = 0;
    private static final int APN_2G = 1;
    private static final int APN_3G = 2;
    private static final int APN_4G = 3;
    private static final int APN_WIFI = 4;

    private static Context sContext;
    private static int sApnType = -1;

    public static void setApplicationContext(Context context) {
        // The application hands itself in from its constructor, before its base context exists:
        // it is kept as it is, and the network state is read on first use.
        if (context instanceof android.app.Application && ((android.app.Application) context).getBaseContext() == null) {
            sContext = context;
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refreshNetworkState();
    }

    private static NetworkInfo activeNetwork() {
        if (sContext == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Reads the network type from the system and caches it. */
    public static void refreshNetworkState() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            sApnType = APN_UNKNOWN;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            sApnType = APN_WIFI;
        } else {
            sApnType = mobileType(info.getSubtype());
        }
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return APN_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return APN_4G;
            default:
                return APN_3G;
        }
    }

    public static int getApnType(boolean refresh) {
        if (refresh || sApnType < 0) {
            refreshNetworkState();
        }
        return sApnType;
    }

    public static int getApnType() {
        return getApnType(false);
    }

    public static int getApnTypeS(boolean refresh) {
        return getApnType(refresh);
    }

    public static int getApnTypeS() {
        return getApnType(false);
    }

    public static int getCurApnType() {
        return getApnType(false);
    }

    public static int getFreshApnType() {
        return getApnType(true);
    }

    /** The network type as sent in reports. */
    public static int getUploadApn() {
        return getApnType(false);
    }

    /**
     * The kind of network an APN name (as getApnName gives it) stands for: 0 none or unknown,
     * 1 Wi-Fi, 2 mobile.
     */
    public static int getType(String apnName) {
        if (apnName == null || apnName.length() == 0 || apnName.startsWith("unknown")) {
            return 0;
        }
        return apnName.startsWith("wifi") ? 1 : 2;
    }

    public static String getApnName(int apnType) {
        switch (apnType) {
            case APN_2G:
                return "2g";
            case APN_3G:
                return "3g";
            case APN_4G:
                return "4g";
            case APN_WIFI:
                return "wifi";
            default:
                return "unknown";
        }
    }

    public static String getCurApnName() {
        return getApnName(getApnType(false));
    }

    /** For Wi-Fi the name carries the access point's BSSID, e.g. "wifi_00:11:22:33:44:55". */
    public static String getApnNameWithBSSID(int apnType) {
        String name = getApnName(apnType);
        if (apnType == APN_WIFI) {
            WifiInfo wifi = wifiInfo();
            if (wifi != null && wifi.getBSSID() != null) {
                return name + "_" + wifi.getBSSID();
            }
        }
        return name;
    }

    /** The network type and the network's own name: the Wi-Fi SSID or the mobile operator. */
    public static String getCurrentApnAndNetworkName() {
        int type = getApnType(false);
        String network = null;
        if (type == APN_WIFI) {
            WifiInfo wifi = wifiInfo();
            network = wifi == null ? null : wifi.getSSID();
        } else if (type != APN_UNKNOWN && sContext != null) {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            network = tm == null ? null : tm.getNetworkOperatorName();
        }
        return network == null || network.length() == 0 ? getApnName(type) : getApnName(type) + "(" + network + ")";
    }

    private static WifiInfo wifiInfo() {
        if (sContext == null) {
            return null;
        }
        try {
            WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiMode() {
        return getApnType(false) == APN_WIFI;
    }

    /** Like isWifiMode, but asks the system instead of the cache. */
    public static boolean isNetworkWifi() {
        return getApnType(true) == APN_WIFI;
    }

    public static boolean is2GMode() {
        return getApnType(false) == APN_2G;
    }

    public static boolean is3GMode() {
        return getApnType(false) == APN_3G;
    }

    public static boolean is4GMode() {
        return getApnType(false) == APN_4G;
    }

    public static boolean is3GOr2GMode() {
        int type = getApnType(false);
        return type == APN_2G || type == APN_3G;
    }

    /**
     * True on a Wi-Fi network that the system has not validated as reaching the internet, which
     * is what a network behind a sign-in page looks like.
     */
    public static boolean isNeedWIFILogin() {
        if (sContext == null || !isWifiMode()) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (SecurityException e) {
            return false;
        }
    }
}
