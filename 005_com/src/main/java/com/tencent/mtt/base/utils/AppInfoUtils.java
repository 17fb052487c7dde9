package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.wup.ChromeNetConfig;
import com.tencent.mtt.base.wup.WUPRequest;

import java.util.ArrayList;
import java.util.Locale;

import MTT.AppBasicInfo;

/**
 * Who this app is: version, channel, LC, the QUA identification string, and the QProxy settings.
 */
public class AppInfoUtils {
    private static final String PREFS = "app_info";
    private static AppInfoUtils sInstance;
    private static QProxyConfig sQProxyConfig;
    private static String sChannel;

    /** Settings of the QProxy compression proxy. */
    public static class QProxyConfig {
        /** Page addresses and patterns whose loads are reported. */
        public ArrayList<String> statReportUrls = null;
        public ArrayList<String> statReportPatterns = null;
        public int proxyPort = 8080;
        private boolean serverProxyEnabled = true;
        private int failCount = 0;

        public boolean isServerProxyEnabled() {
            return serverProxyEnabled;
        }

        /** Three failures in a row switch the server side proxy off for this run. */
        public synchronized void onQProxyFail(int code, String message) {
            failCount++;
            if (failCount >= 3) {
                serverProxyEnabled = false;
            }
        }
    }

    public static synchronized AppInfoUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AppInfoUtils();
        }
        return sInstance;
    }

    private static Context context() {
        return MttApplication.sContext;
    }

    private static PackageInfo packageInfo() {
        Context c = context();
        return c == null ? null : IntentUtils2.getPackageInfo(c.getPackageName(), c);
    }

    public static String getVersionName() {
        PackageInfo pi = packageInfo();
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static int getVersionCode() {
        PackageInfo pi = packageInfo();
        return pi == null ? 0 : pi.versionCode;
    }

    /** The build id: the version code as text. */
    public static String getBuildId() {
        return String.valueOf(getVersionCode());
    }

    /** The channel: the "CHANNEL" meta-data of the application, "0" when absent. */
    public static synchronized String getChannel() {
        if (sChannel == null) {
            sChannel = LcidUtils.readMetaData("CHANNEL", "0");
        }
        return sChannel;
    }

    /** Reads the channel again (the about page shows it on request). */
    public static synchronized void onChannelIdRequested() {
        sChannel = null;
        getChannel();
    }

    public static ChannelInfo getChannelInfo() {
        return new ChannelInfo(getChannel());
    }

    /** The licence code (LC) of the build: the "LC" meta-data, "" when absent. */
    public static String getLC() {
        return LcidUtils.readMetaData("LC", "");
    }

    public static String getQua() {
        return getQUA(true, null, null);
    }

    /**
     * The identification string sent to the servers, as "key=value" pairs joined by '&'. full adds
     * the device and screen; channel replaces the app's channel when given; extra is appended.
     */
    public static String getQUA(boolean full, String channel, String extra) {
        Context c = context();
        StringBuilder sb = new StringBuilder();
        sb.append("PR=").append(c == null ? "" : c.getPackageName());
        sb.append("&VN=").append(getVersionName());
        sb.append("&CH=").append(TextUtils.isEmpty(channel) ? getChannel() : channel);
        sb.append("&LC=").append(getLC());
        sb.append("&OS=").append(Build.VERSION.RELEASE).append("&API=").append(Build.VERSION.SDK_INT);
        if (full) {
            sb.append("&MO=").append(Build.MODEL);
            sb.append("&DE=").append(DeviceUtils.isPad() ? "PAD" : "PHONE");
            sb.append("&RL=").append(DeviceUtils.getScreenWidth()).append('*').append(DeviceUtils.getScreenHeight());
        }
        if (!TextUtils.isEmpty(extra)) {
            sb.append('&').append(extra);
        }
        return sb.toString();
    }

    /** A stable id of this installation on this device (the Android id), or null. */
    public static String getIdentity() {
        String id = DeviceUtils.getDeviceId();
        return TextUtils.isEmpty(id) ? null : id;
    }

    /** No device identifier is readable without privileges: the installation identity. */
    public static String getImei() {
        String id = getIdentity();
        return id == null ? "" : id;
    }

    /** Manufacturer, model, release and locale for the service process. */
    public static String getSystemInfo() {
        return Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + Locale.getDefault();
    }

    /** The fields added to each statistics record: QUA and LC. */
    public static String getStatInfo() {
        return "qua=" + getQua() + "&lc=" + getLC();
    }

    public static AppBasicInfo getAppInfo() {
        AppBasicInfo info = new AppBasicInfo();
        Context c = context();
        info.appPkgName = c == null ? "" : c.getPackageName();
        info.appVersionName = getVersionName();
        info.appVersionCode = getVersionCode();
        return info;
    }

    public static ChromeNetConfig getChromeNetConfig() {
        Context c = context();
        return c == null ? null : new ChromeNetConfig(c);
    }

    public static synchronized QProxyConfig getQProxyConfig() {
        if (sQProxyConfig == null) {
            sQProxyConfig = new QProxyConfig();
        }
        return sQProxyConfig;
    }

    /** Remembers the proxy address that answered on a network type. */
    public void saveQProxyAddress(int apnType, String address) {
        Context c = context();
        if (c != null) {
            SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sp.edit().putString("qproxy_" + apnType, address).apply();
        }
    }

    /** Asks the servers for the WUP and proxy address lists. */
    public WUPRequest createIpListRequest(boolean force) {
        WUPRequest req = new WUPRequest("iplist", "getIPList");
        req.put("qua", getQua());
        req.put("force", force);
        return req;
    }

    /** Asks the servers for the current download addresses of the app. */
    public WUPRequest createDownloadUrlRequest() {
        WUPRequest req = new WUPRequest("config", "getDownloadUrl");
        req.put("qua", getQua());
        return req;
    }
}
