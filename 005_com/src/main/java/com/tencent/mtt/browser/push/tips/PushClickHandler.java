/*
 * Turns a clicked push into browser actions. handleClick first checks a special marker URL that
 * resumes downloads. Otherwise it opens the given URL, or dispatches on the click event's type,
 * decoding the event data with JceStructCodec into the struct for that type. Install events pick a
 * fallback URL from the app type and go through tryInstall. Opening a URL goes to UrlRouter first
 * and falls back to a posted browser message. isAppForeground tells whether the main process is in
 * front.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.InstallAppAndOpenPush;
import MTT.InstallWebAppEvent;
import MTT.OpenAndInstallCardEvent;
import MTT.OpenUrlEvent;
import MTT.UnstallWebAppEvent;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.mtt.browser.urlhandle.UrlRouter;

import java.util.List;

public class PushClickHandler {
    /**
     * Checks whether this app's main process is running with foreground importance. Any exception
     * counts as background.
     */
    public static boolean isAppForeground() {
        try {
            Context ctx = BrowserEngineManager.getInstance().getContext();
            if (ctx == null) {
                return false;
            }
            final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // A process whose name equals the package name, as the main process is named
                    // by default, must also have foreground importance; other processes of the app
                    // never count.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && DeviceUtils.getPackageName().equals(info.processName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {}
        return false;
    }

    public static void handleClick(ClickEvent clickEvent, final String url) {
        // The marker URL resumes all waiting downloads and opens function window 104 instead of
        // loading a page.
        if("downoad_resume_push_msg".equals(url)) {
            BrowserEngineManager.getInstance().getDownloadManager().resumeAllWaiting();
            com.tencent.mtt.base.functionwindow.FunctionWindowManager.getInstance().startWindow(104);
            return;
        }
        // Without an event, the given URL is opened as it is.
        if(clickEvent == null) {
            openUrl(url);
        } else {
            // Event types not listed here are ignored.
            switch (clickEvent.eventType) {
                case 15:
                case 16: {
                    final OpenAndInstallCardEvent event = JceStructCodec
                            .decodeStruct(OpenAndInstallCardEvent.class, clickEvent.eventData);
                    if(event != null) {
                        switch (clickEvent.eventType) {
                            case 15: {
                                // Type 15 opens the decoded URL only when it is non-empty; a
                                // failed decode opens nothing and does not fall back to the passed
                                // URL.
                                if(!TextUtils.isEmpty(event.url)) {
                                    openUrl(event.url);
                                }
                            }
                            break;
                        }
                    }
                }
                break;

                case 5:
                case 10: {
                    handleInstallInfo(clickEvent, url);
                }
                break;

                case 11: {
                    handleInstallAndOpen(clickEvent, url);
                }
                break;

                case 2:
                case 9: {
                    handleInstallEvent(clickEvent, url, true);
                }
                break;

                case 7:
                case 8: {
                    handleSilentEvent(clickEvent, url);
                }
                break;

                case 13: {
                    handleUninstallEvent(clickEvent);
                }
                break;

                case 1: {
                    // A failed decode falls back to the URL passed in.
                    final OpenUrlEvent openUrlEvent = JceStructCodec.decodeStruct(OpenUrlEvent.class, clickEvent.eventData);
                    if(openUrlEvent != null) {
                        openUrl(openUrlEvent.url);
                    } else {
                        openUrl(url);
                    }
                }
                break;
            }
        }
    }

    public static void onClickEvent(ClickEvent clickEvent) {
    }

    private static boolean tryInstall(String src, String fallbackUrl, String appName, int type, boolean modalPrompt) {
        return false;
    }

    /**
     * Returns false with no side effects when the data is missing or does not decode; otherwise it
     * returns what tryInstall returned.
     */
    public static boolean handleInstallEvent(ClickEvent clickEvent, String fallbackUrl, boolean modalPrompt) {
        if (clickEvent.eventData == null) {
            return false;
        }
        InstallWebAppEvent webPage = JceStructCodec.decodeStruct(InstallWebAppEvent.class, clickEvent.eventData);
        if (webPage == null) {
            return false;
        }

        String autoInstallUrl = webPage.installUrl;
        String jumpUrl = webPage.jumpUrl;
        String appName = webPage.appName;
        int appType = webPage.appType;

        String fallback = null;
        // App type 0 falls back to the caller's URL; any other type falls back to the event's own
        // jump URL.
        if (appType == 0) {
            fallback = fallbackUrl;
        } else {
            fallback = jumpUrl;
        }
        boolean result = tryInstall(autoInstallUrl, fallback, appName, appType, true);

        // eventType为9时再打开网页
        if (clickEvent.eventType == 9) {
            if (!TextUtils.isEmpty(webPage.pageUrl)) {
                openUrl(webPage.pageUrl);
            } else {
                openUrl(fallbackUrl);
            }
        }

        return result;
    }

    private static void handleUninstallEvent(ClickEvent clickEvent) {
        if (clickEvent.eventData == null) {
            return;
        }

        UnstallWebAppEvent webPage = null;
        try {
            // Decode errors are caught here and treated as having no event.
            webPage = JceStructCodec.decodeStruct(UnstallWebAppEvent.class, clickEvent.eventData);
        } catch (Exception e) {
        }
        if (webPage == null || webPage.appIds == null || webPage.appIds.size() <= 0) {
            return;
        }
    }

    private static void handleInstallInfo(ClickEvent clickEvent, String defaultJumpUrl) {
        if (clickEvent.eventData == null) {
            return;
        }
        InstallWebAppEvent webPage = JceStructCodec.decodeStruct(InstallWebAppEvent.class, clickEvent.eventData);
        if (webPage == null) {
            return;
        }

        String autoInstallUrl = webPage.installUrl;
        String jumpUrl = webPage.jumpUrl;
        String appName = webPage.appName;
        int appType = webPage.appType;
    }

    private static void handleSilentEvent(ClickEvent clickEvent, final String defaultUrl) {
    }

    private static void handleInstallAndOpen(ClickEvent clickEvent, String defaultUrl) {
        if (clickEvent.eventData == null) {
            return;
        }

        InstallAppAndOpenPush webPage = JceStructCodec.decodeStruct(InstallAppAndOpenPush.class,
                clickEvent.eventData);
        if (webPage == null) {
            return;
        }

        String jumpUrl;
        // Same fallback rule as handleInstallEvent, but the install runs without the modal prompt.
        if (webPage.appType == 0) {
            jumpUrl = defaultUrl;
        } else {
            jumpUrl = webPage.jumpUrl;
        }

        tryInstall(webPage.installUrl, jumpUrl, webPage.appName, webPage.appType, false);
    }

    public static void openUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            boolean processed = false;
            processed = UrlRouter.dispatchUrl(url, false);

            if (!processed) {
                int openType = 2;
                if(url.startsWith("qb://")) {
                    openType = 0x21;
                }
                BrowserEngineManager.getInstance().postMessageWithArg(url, (byte)36, openType);
            }
    	}
    }
}
