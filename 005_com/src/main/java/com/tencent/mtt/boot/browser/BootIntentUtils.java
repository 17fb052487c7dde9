/*
 * Static checks on the intent that starts or reaches the browser. BootController uses them to pick
 * a launch mode, decide on recovery and splash, and build the window. getIntentType maps an action
 * and its URL to a mode number, while isPlainLaunch and isRelaunchFlags separate plain and history
 * launches from intents that carry content. The source-byte checks test a fromWhere value against
 * fixed sets, and getOpenType also reads BootController's current launch state.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.urlhandle.UrlPathUtils;

/**
 * 启动 Intent 相关的判断工具
 */
public class BootIntentUtils {
    /*
     * 是否为普通启动（无 action、MAIN 或已废弃的 scheme）
     */
    public static final boolean isPlainLaunch(Intent intent) {
        // A null intent, a null action and MAIN all count as plain. Any other action is plain only
        // if its data string passes isDeprecatedSechema.
        if (intent == null || intent.getAction() == null
                || "android.intent.action.MAIN".equalsIgnoreCase(intent.getAction())) {
            return true;
        }
        String url = intent.getDataString();
        if (UrlUtils.isDeprecatedSechema(url)) {
            return true;
        }
        return false;
    }

    public static final boolean isRelaunchFlags(Intent intent) {
        if (intent == null) {
            return false;
        }
        int fromHistory = 0;
        // Only exact flag sets match: NEW_TASK with LAUNCHED_FROM_HISTORY, or that pair plus
        // TASK_ON_HOME (BROUGHT_TO_FRONT below API 14). Any extra flag, such as CLEAR_TOP, makes
        // the result false.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            fromHistory = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME;
        } else {
            fromHistory = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        }
        return intent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) ||
                intent.getFlags() == fromHistory;
    }

    public static final boolean isBrowserAction(String action) {
        // Exact, case-sensitive matches against the standard VIEW and WEB_SEARCH actions and the
        // app's own shortcut, view and search actions.
        return Intent.ACTION_VIEW.equals(action)
                || "com.tencent.mtt.intl.action.SHORTCUT".equals(action)
                || "com.tencent.qbx.action.SHORTCUT".equals(action)
                || "com.tencent.qbx5.action.SHORTCUT".equals(action)
                || "com.tencent.mtt.intl.action.VIEW_IN_CURRENT".equals(action)
                || "com.tencent.mtt.intl.action.VIEW_IN_VALID_WND".equals(action)
                || "com.tencent.mtt.intl.action.SEARCH".equals(action)
                || Intent.ACTION_WEB_SEARCH.equals(action);
    }

    // =============================
    // launcher start source enum
    //
    public static final boolean isSpecialSource(byte fromWhere) {
        // 121 and 122 are in both sets, so either test alone accepts them.
        return isLauncherSource(fromWhere) || isShortcutSource(fromWhere);
    }

    /**
     * 是否为 Launcher 来源
     *
     * @param fromWhere Launcher source type.
     * @return boolean
     */
    public static final boolean isLauncherSource(byte fromWhere) {
        return fromWhere == 9 || fromWhere == 12 || fromWhere == 38 || fromWhere == 37 ||
                fromWhere == 121 || fromWhere == 111 || fromWhere == 123 || fromWhere == 41 ||
                fromWhere == 42 || fromWhere == 124 || fromWhere == 45 || fromWhere == 122;
    }

    public static final boolean isShortcutSource(byte fromWhere) {
        return fromWhere == 23 ||
                fromWhere == 17 ||
                fromWhere == 121 ||
                fromWhere == 122;
    }

    public static final boolean isHomeSource(byte fromWhere) {
        return fromWhere == 18;
    }

    public static final boolean isLauncherHome(String s) {
        // Returns true only when the string has the fixed prefix and the default home activity
        // resolves to one fixed package. An unresolved home, a chooser reported under package
        // "android", or any thrown error all give false.
        if (TextUtils.isEmpty(s) || !s.startsWith("http://m.so.com")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveinfo = ((BrowserEngineManager.getInstance().getContext().getPackageManager())).resolveActivity(intent, 0);
            if (resolveinfo == null || resolveinfo.activityInfo == null) {
                return false;
            }
            String pkgName = resolveinfo.activityInfo.packageName;
            if (!TextUtils.isEmpty(pkgName) && !pkgName.equals("android")) {
                return ("com" + "." + "qi" + "ho" + "o3" + "60" + "." + "laun" + "cher").equals(pkgName);
            }
        } catch (Throwable e) {
        }
        return false;
    }

    // ================
    // startup request type
    //
    public static final int getIntentType(Intent intent) {
        // Null gives 0, and the two search actions read the URL from the "quary" or "query" extra
        // instead of the data string. Download actions give 1 or 2 only when not launched from
        // history; from history they fall through to 0. ACTION_VIEW with a web URL gives 4, the
        // app's own VIEW action with the same URL gives 3, and ACTION_VIEW with no data gives 0.
        if (intent == null) {
            return 0;
        }
        String url = intent.getDataString();
        String action = intent.getAction();
        if ("com.tencent.mtt.intl.action.SEARCH".equals(action)) {
            url = intent.getStringExtra("quary");
        } else if (Intent.ACTION_WEB_SEARCH.equals(action)) {
            url = intent.getStringExtra("query");
        }
        if ("com.tencent.mtt.intl.action.SHOWVIDEODOWNLOAD".equals(action)) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                return 2;
            }
        } else if ("com.tencent.mtt.intl.action.SHOWDOWNLOAD".equals(action)) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                return 1;
            }
        } else if ("com.tencent.mtt.intl.action.UPDATE".equals(action)) {
            return 5;
        } else if ("com.tencent.mtt.intl.action.SHOWFILEDIR".equals(action)) {
            return 16;
        } else if ("com.tencent.mtt.intl.action.FASTSPREAD".equals(action)) {
            return 17;
        } else if ("device_logout".equals(action)) {
            return 13;
        } else if ("com.tencent.mtt.intl.action.DONOTHING".equals(action)) {
            return 4;
        } else if (!TextUtils.isEmpty(url)) {
            if (isBrowserAction(action)) {
                return 4;
            } else if ("com.tencent.mtt.intl.action.VIEW".equals(action)) {
                return 3;
            }
        }
        return 0;
    }

    public static int getOpenType(Intent intent) {
        if (intent == null) {
            return 0;
        }
        // The first match wins, on the lower-cased, trimmed URL: the ext/read internal URL gives
        // 2, a first path segment of voice or search gives 3, the myvideo URL keeps 0, and
        // anything else gives 1. A 0 becomes 6 when BootController is in mode 20 with a pending
        // URL.
        int sourceType = 0;
        String url = intent.getDataString();
        String OpenType = UrlPathUtils.getFirstPathSegment(url);
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().trim().contains("qb://ext/read")) {
                sourceType = 2;
            } else if ("voice".equalsIgnoreCase(OpenType) || "search".equalsIgnoreCase(OpenType)) {
                sourceType = 3;
            } else if (!url.toLowerCase().trim().contains("qb://video/myvideo")) {
                sourceType = 1;
            }
        }
        if (sourceType == 0 &&
                BootController.getInstance().launchState.launchMode == 20 &&
                !TextUtils.isEmpty(BootController.getInstance().launchState.pendingUrl)) {
            sourceType = 6;
        }
        return sourceType;
    }

    public static final boolean applyFullScreenFlag(Activity miheActivity) {
        boolean bRet = false;
        // On API 11 and up, true when the screen is wider than 600 with GPU enabled, or when
        // acceleration is not disabled for the activity; true also sets FLAG_HARDWARE_ACCELERATED
        // on its window. Below API 11, always false.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            bRet = ((DeviceUtils.getScreenWidth() > 600 && BrowserSettings.getInstance().isGpuEnabled()) ||
                    !EngineConfig.isAccelerationDisabled(miheActivity));
            if (bRet) {
                miheActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
        return bRet;
    }

    public static boolean isSplashExempt(int mode, Intent intent) {
        boolean hasSplash = false;
        // Only modes 0, 1 and 2 return true; every other mode, 3 included, returns false.
        switch (mode) {
            case 1:
            case 2:
            case 0:
                hasSplash = true;
                break;
            case 3:
                if (intent != null && intent.hasExtra("fromWhere")) {
                    byte fromWhere = intent.getByteExtra("fromWhere", (byte) -1);
                    if (fromWhere == 124) {
                    }
                }
                break;
            default:
                break;
        }
        return hasSplash;
    }

    public static byte getSourceCode(int mode, Intent intent) {
        // Gives 3 only for mode 3 with a fromWhere byte extra of 124; otherwise 1.
        byte runType = 1;
        if (mode == 3) {
            if (intent != null && intent.hasExtra("fromWhere")) {
                byte fromWhere = intent.getByteExtra("fromWhere", (byte) -1);
                if (fromWhere == 124) {
                    runType = 3;
                }
            }
        }
        return runType;
    }

}
