package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.MttApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Facts about the device: display size and density, orientation, SDK level, ROM, identifiers.
 * Sizes are read from the current resources each time, so they follow rotation.
 */
public class DeviceUtils {
    /** Smallest width (dp) from which the tablet ("pad") layout is used. */
    private static final int PAD_MIN_WIDTH_DP = 600;

    public static final boolean sLessHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /** Activity contexts may be handed to plugin views. */
    public static final boolean SUPPORT_ACTIVITY_CONTEXT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    /** Skip the input bar animations on old, slow platforms. */
    public static final boolean noAnimation = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /** Keep page snapshots taken in landscape (enough memory from API 14). */
    public static final boolean useLandscapeSnapshot = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /** The proxy settings of the old platform WebView must be refreshed on network change. */
    public static final boolean needRefreshProxy = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /** Fall back to the primary external storage when no volume list can be read. */
    public static final boolean sUseDefaultStorage = true;
    public static final boolean isFoldScreen = false;
    /** Whether the app ships its native libraries for x86 (set by the installer's ABI choice). */
    public static final boolean isX86Device = shipsX86Library();
    /** Status bar height measured by a function window; 0 until known. */
    public static int cachedStatusBarHeight = 0;

    private static Context context() {
        return MttApplication.sContext;
    }

    private static DisplayMetrics metrics() {
        Context c = context();
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static Configuration configuration() {
        Context c = context();
        return c != null ? c.getResources().getConfiguration() : Resources.getSystem().getConfiguration();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The full size of the display, system bars included. */
    public static int getRealWidth() {
        DisplayMetrics dm = realMetrics();
        return dm != null ? dm.widthPixels : getScreenWidth();
    }

    public static int getRealHeight() {
        DisplayMetrics dm = realMetrics();
        return dm != null ? dm.heightPixels : getScreenHeight();
    }

    private static DisplayMetrics realMetrics() {
        Context c = context();
        if (c == null) {
            return null;
        }
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static boolean isHighDensity() {
        return metrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Activity activity) {
        if (activity == null) {
            return isLandscape();
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** 1 for landscape, 0 for portrait. */
    public static int getScreenMode() {
        return isLandscape() ? 1 : 0;
    }

    /** Tablet layout: the smallest screen width is at least 600dp. */
    public static boolean isPad() {
        return configuration().smallestScreenWidthDp >= PAD_MIN_WIDTH_DP;
    }

    public static boolean isPhone() {
        return !isPad();
    }

    /** Screen size class large or xlarge. */
    public static boolean isLargeScreen() {
        int size = configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSmallScreen() {
        int size = configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL || Math.min(getScreenWidth(), getScreenHeight()) <= 320;
    }

    /** 4 for a tablet, 1 for a phone. */
    public static int getDeviceType() {
        return isPad() ? 4 : 1;
    }

    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight > 0) {
            return cachedStatusBarHeight;
        }
        return dimenByName("status_bar_height");
    }

    public static int getNavBarHeight() {
        return hasNavBar() ? dimenByName(isLandscape() ? "navigation_bar_height_landscape" : "navigation_bar_height") : 0;
    }

    private static int dimenByName(String name) {
        Resources res = context() != null ? context().getResources() : Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A software navigation bar is shown when the device has no permanent menu key. */
    public static boolean hasNavBar() {
        Context c = context();
        return c != null && !ViewConfiguration.get(c).hasPermanentMenuKey();
    }

    public static boolean isFullScreenMode() {
        Context c = context();
        if (c instanceof Activity) {
            return (((Activity) c).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        return false;
    }

    /** Low-memory devices, as the platform reports them. */
    public static boolean isLowEndDevice() {
        Context c = context();
        if (c == null) {
            return false;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** Platforms whose hardware layers misdraw (before API 14). */
    public static boolean isForceNoHardware() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Applies the app's window flags to a new window: hardware acceleration unless forbidden. */
    public static void setupWindow(Window window) {
        if (window != null && !isForceNoHardware()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public static void applyWindowFlags(Activity activity) {
        if (activity != null) {
            setupWindow(activity.getWindow());
        }
    }

    /** Views in overlays need a software layer where hardware drawing is not used. */
    public static boolean needsViewFix() {
        return isForceNoHardware();
    }

    public static void applyViewFix(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static boolean supportsSystemUiVisibility() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Page snapshots are drawn into a bitmap rather than a picture. */
    public static boolean useBitmapSnapshot() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean useBitmapCapture() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean useBarBackgrounds() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean needsExplicitInvalidate() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean needsBlackBackground() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /** Dialogs and menus are rebuilt after a size change on tablets. */
    public static boolean shouldRelayoutOnScreenChange() {
        return isPad();
    }

    /** A language change takes effect only after a restart before API 17. */
    public static boolean needsRestart() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean shouldDisableVideoFullscreen() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether the user may lock the screen orientation to the sensor (API 9 and later). */
    public static boolean isLockScreenEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Share support level: the SDK level of the platform. */
    public static int getSupportLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isArabic() {
        return "ar".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isAraReportEnabled() {
        return isArabic();
    }

    public static String getPackageName() {
        Context c = context();
        return c != null ? c.getPackageName() : "com.tencent.mtt.intl";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** Manufacturer, model and release in one line, for server requests. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /** The package that the "N73" statistic compares the default browser with: this app. */
    public static String getN73Expected() {
        return getPackageName();
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlymeRom() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
    }

    public static boolean isEmuiHeighSystem() {
        String v = getSystemProperty("ro.build.version.emui");
        if (TextUtils.isEmpty(v)) {
            return false;
        }
        // "EmotionUI_3.0" and later
        int i = v.indexOf('_');
        try {
            return Float.parseFloat(v.substring(i + 1).replaceAll("[^0-9].*$", "")) >= 3.0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isTencentRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.tencent.rom.version"));
    }

    public static boolean isCustomRom() {
        return isMiui() || isFlymeRom() || isTencentRom() || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /** The numeric ROM build of a Tencent ROM, 0 elsewhere. */
    public static int getRomVersion() {
        String v = getSystemProperty("ro.tencent.rom.version");
        if (TextUtils.isEmpty(v)) {
            return 0;
        }
        try {
            return Integer.parseInt(v.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Devices whose makers forbid plugin downloads: none known on current platforms. */
    public static boolean isRestrictedDevice() {
        return false;
    }

    public static boolean hasGrayStatusBar() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isMiui() && !isFlymeRom();
    }

    public static boolean isNotifyEnabled() {
        Context c = context();
        if (c == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N || nm.areNotificationsEnabled();
    }

    public static TelephonyManager getTelephonyManager() {
        Context c = context();
        return c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The Android id; the device id needs a privileged permission on current platforms. */
    public static String getDeviceId() {
        Context c = context();
        if (c == null) {
            return "";
        }
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMacAddress() {
        Context c = context();
        if (c == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static void vibrate(long[] pattern, boolean once) {
        Context c = context();
        if (c == null) {
            return;
        }
        Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            try {
                v.vibrate(pattern, once ? -1 : 0);
            } catch (SecurityException e) {
            }
        }
    }

    private static boolean shipsX86Library() {
        Context c = context();
        ApplicationInfo ai = c == null ? null : c.getApplicationInfo();
        if (ai == null || ai.nativeLibraryDir == null) {
            return false;
        }
        String dir = new File(ai.nativeLibraryDir).getName();
        return dir.equals("x86") || dir.equals("x86_64");
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
