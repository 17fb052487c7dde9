/*
 * Routes finished or pending APK downloads either to an external app-market package or to a
 * click-to-install notification, and decides when a market push may be shown. As a task listener,
 * onTaskCompleted posts an install notification for finished game or wifi reservations, or shows
 * an in-window tip instead when the window state is 0. getDispatchPackage picks the target market
 * package from stored settings, and buildDownloadIntent and buildPushIntent turn it into an intent
 * that some installed activity must resolve. canDispatchDownload, dispatchDownloadIntent,
 * canShowPushIntent and launchPushIntent check or launch those intents. A successful dispatch
 * stores a downloader flag and the last dispatch package, which later getDispatchPackage calls
 * read back.
 */
package com.tencent.mtt.browser.appdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.mime.MimeTypeHelper;
import com.tencent.mtt.boot.function.IntentDispatcherActivity;
import com.tencent.mtt.browser.download.DownloadChooserDialog;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.notification.NotificationHelper;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.external.a.MarketConfig;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields of its own; the listener callback and the static helpers keep all their state in
 * PublicSettings.
 */
public class AppDownloadHelper extends TaskListenerAdapter {
    @Override
    public void onTaskCompleted(BaseTask task) {
        super.onTaskCompleted(task);
        if (task instanceof DownloadTask) {
            DownloadTask dTask = (DownloadTask) task;
            // Bit 0x40000000 of the task flags is what marks a game reservation here; a task
            // already notified, or of neither kind, gets nothing.
            boolean isGameRes = ((dTask.getFlags() & 0x40000000) > 0);
            boolean isWifiRes = dTask.isWifiReservation();
            if (!dTask.isNotified() && (isGameRes || isWifiRes)) {
                // Window state 0 shows an in-window tip keyed by the task URL instead of posting a
                // system notification.
                if (BrowserEngineManager.getInstance().getWindowState() == 0) {
                    BrowserEngineManager.getInstance().getWindowManager().showImageTips(dTask.getUrl());
                } else {
                    String content = "";
                    if (isGameRes) {
                        content = SkinUtils.getFormattedString(R.string.download_business_game_reservation_notify_install_title, dTask.getGameName());
                    } else if (isWifiRes) {
                        content = SkinUtils.getFormattedString(R.string.download_business_wifi_reservation_notify_install_title, dTask.getFileName());
                    }
                    String title = SkinUtils.getString2(R.string.click_to_install);
                    // The inner VIEW intent opens the downloaded file with a MIME type taken from
                    // the save name's extension; it is not launched directly but wrapped for the
                    // dispatcher activity below.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String mimeType = MimeTypeHelper.getInstance().getMimeType(FileUtils.getFileExt(dTask.getSaveName()));
                    intent.setDataAndType(Uri.fromFile(new File(dTask.getFileDir(), dTask.getFileName())), mimeType);
                    // The passthrough intent carries the target intent plus package, URL and
                    // source in its extras, so the dispatcher activity gets them when the
                    // notification is tapped.
                    Intent newIntent = new Intent("com.tencent.mtt.intl.action.INTENT_PASSTHROUGH");
                    newIntent.setClass(MttApplication.sContext, IntentDispatcherActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle intentBd = new Bundle();
                    intentBd.putParcelable("targetIntent", intent);
                    intentBd.putString("pkgName", dTask.getPackageName());
                    intentBd.putString("taskUrl", dTask.getUrl());
                    // Sources 9 and 13 are the same codes DownloadStatManager.getTaskSource
                    // assigns to game and wifi reservations.
                    if (isGameRes)
                        intentBd.putString("source", "9");
                    else if (isWifiRes)
                        intentBd.putString("source", "13");
                    newIntent.putExtras(intentBd);
                    // The notification id doubles as the request code, so each notification keeps
                    // its own PendingIntent and extras.
                    int notifyId = com.tencent.mtt.browser.notification.NotificationHelper.nextNotificationId();
                    PendingIntent pIntent = PendingIntent.getActivity(BrowserEngineManager.getInstance().getContext(), notifyId, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The icon falls back from the cached icon to the drawable loaded for the save
                    // name; if that throws, the icon stays null and the notification is still
                    // posted.
                    Bitmap ico = AppFileHelper.loadCachedIcon(dTask.getFileName(), dTask.getFileDir());
                    if (ico == null) {
                        try {
                            ico = BitmapUtils.drawableToBitmap(IntentUtils2.loadDrawable(BrowserEngineManager.getInstance().getContext(), dTask.getSaveName()));
                        } catch (Throwable t) {

                        }
                    }
                    Notification notify = NotificationHelper.buildNotification(null, com.tencent.mtt.R.drawable.common_notification_ticker_icon, ico, content, content, title, pIntent, false, false, null, null, null, null);
                    NotificationManager notificationManager = (NotificationManager) BrowserEngineManager.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    try {
                        // Errors from posting are ignored.
                        notificationManager.notify(notifyId, notify);
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Shows a market recommendation push at most once per installed app version, and only on wifi.
     * STRATEGY is one-based: a stored 2 selects pkgs[1], while the default -1 or a stored 0 gives
     * a negative index and returns false. The push shows only when the selected entry's fourth
     * field names a package that getPackageInfo cannot find.
     */
    public static boolean updateWifiStrategy() {
        if (!Apn.isWifiMode())
            return false;
        Context context = BrowserEngineManager.getInstance().getContext();
        PublicSettings settings = PublicSettings.getInstance(context);
        int strategy = settings.getPreferenceDownKeyAsInteger("STRATEGY", -1) - 1;
        if (strategy < 0)
            return false;
        String mPushed = settings.getAppMarketRecommendProf();
        if (TextUtils.isEmpty(mPushed))
            return false;
        int shownVersionCode = settings.getAppMarketRecommendVersion();
        PackageInfo packageInfo = IntentUtils2.getPackageInfo(DeviceUtils.getPackageName(), context);
        // Stops when this app version already showed the push, or when this app's own package info
        // cannot be read.
        if (packageInfo == null || packageInfo.versionCode == shownVersionCode)
            return false;
        shownVersionCode = packageInfo.versionCode;
        // entries separated by "|", fields by ";"; the fourth field is the package to check
        String[] pkgs = mPushed.split("\\|");
        if (strategy >= pkgs.length)
            return false;
        String command = pkgs[strategy];
        String[] items = command.split(";");
        if (items.length < 4)
            return false;
        String pkgItem = items[3].trim();
        boolean needAlert = IntentUtils2.getPackageInfo(pkgItem, context) == null;
        if (needAlert) {
            // The version is saved before the push shows, so any later call in the same version
            // returns false at the versionCode check.
            settings.setAppMarketRecommendVersion(shownVersionCode);
            BrowserEngineManager.getInstance().getWindowManager().showPushWithText(command);
            StatManager2.getInstance().reportUserBehavior("ATNX37");
            return true;
        }
        return false;
    }

    /**
     * Reports whether an APK task could go to the market package, without launching anything. It
     * needs a non-null task whose state lacks bit 4, an APK url and isTrustedUrl accepting its md5
     * field; as in dispatchDownloadIntent, getPath gives the target package and getCookie the
     * origin package.
     */
    public static boolean canDispatchDownload(DownloadTaskInfo2 dTask) {
        if ((dTask == null || (dTask.getState() & 4) == 0)
                && dTask != null
                && AppFileHelper.isApkType(dTask.url)
                && com.tencent.mtt.base.utils.UrlUtils2.isTrustedUrl(dTask.md5, false)) {
            boolean canUseUriIntent = true;
            boolean canUseOFFIntent = true;
            String taskKey = dTask.url;
            String targetPkg = dTask.getPath();
            String fromPkg = dTask.getCookie();
            // state 1 disables the market intent, state 4 disables the fallback check
            switch (BrowserEngineManager.getInstance().getAppConfig().getYybButtonShowState()) {
                case 0:
                case 2:
                case 3:
                    break;
                case 1:
                    canUseUriIntent = false;
                    break;
                case 4:
                    canUseOFFIntent = false;
                    break;
            }
            // With the URI intent allowed, a buildable download intent is enough; failing that,
            // the fallback passes only when the dispatch package equals MarketConfig.referrer, is
            // not installed, and the STATUS_DISABLED rule state is 2. Under state 1 the result is
            // always false.
            boolean canUse = false;
            if (canUseUriIntent) {
                if (buildDownloadIntent(taskKey, targetPkg, fromPkg) != null)
                    canUse = true;
                else if (canUseOFFIntent) {
                    String pkg = getDispatchPackage();
                    if (!TextUtils.isEmpty(pkg)
                            && TextUtils.equals(MarketConfig.referrer, pkg)
                            && IntentUtils2.getPackageInfo(pkg, MttApplication.sContext) == null
                            && MarketConfig.getInstance().getRuleState(MarketConfig.STATUS_DISABLED) == 2) {
                        canUse = true;
                    } else {
                        canUse = false;
                    }
                }
            }
            return canUse;
        }
        return false;
    }

    /**
     * Returns null for an empty task key or when there is no dispatch package. The target package
     * is kept only when fromPkg equals the dispatch package; otherwise it is blanked, so for an
     * older downloader version no pname intent is built.
     */
    public static final Intent buildDownloadIntent(String taskKey, String targetPkg, String fromPkg) {
        if (TextUtils.isEmpty(taskKey))
            return null;
        String pkg = getDispatchPackage();
        if (TextUtils.isEmpty(pkg))
            return null;
        if (!TextUtils.equals(fromPkg, pkg))
            targetPkg = "";
        Intent intent = null;
        if (pkg.equals("com.tencent.android.qqdownloader")) {//兼容应用宝
            PackageInfo packageInfo = IntentUtils2.getPackageInfo(pkg, MttApplication.sContext);
            if (packageInfo != null) {
                // Below version code 5202129 the intent names the target package via pname and
                // needs it non-empty; from 5202129 up, the encoded download URL is passed instead,
                // with the current time as the ticket.
                if (5202129 > packageInfo.versionCode) { //应用宝旧版
                    if (!TextUtils.isEmpty(targetPkg)) {
                        Integer oplist = BrowserEngineManager.getInstance().getAppConfig().getPreferenceDownKeyAsInteger("key_yyb_oplist", 1);            //优先取配置值 未配默认
                        String yybCheckOp = BrowserEngineManager.getInstance().getAppConfig().getPreferenceDownKey("key_yyb_check_op");            //优先取配置值 未配默认
                        if (TextUtils.isEmpty(yybCheckOp)) {
                            yybCheckOp = "ANDROIDLIULANQI.YYB.APKCHECK";
                        }
                        Uri uri = Uri.parse("tmast://download?pname=" + targetPkg + "&oplist=" + oplist + "&via=" + yybCheckOp);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                } else if (5202129 <= packageInfo.versionCode) {// yyb 新版
                    String yybCheckOp = BrowserEngineManager.getInstance().getAppConfig().getPreferenceDownKey("key_yyb_check_op");            //优先取配置值 未配默认
                    if (TextUtils.isEmpty(yybCheckOp)) {
                        yybCheckOp = "ANDROIDLIULANQI.YYB.APKCHECK";
                    }
                    Uri uri = Uri.parse("tmast://download?downl_biz_id=qb&down_ticket="
                            + System.currentTimeMillis() + "&downl_url=" + UrlUtils.encode(taskKey) + "&via=" + yybCheckOp);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
        }
        // Any other package, or a downloader case that built nothing, falls back to the Dispatch
        // action bound to the package with the task URL as data. It is kept only if some activity
        // resolves it, and a query error leaves null.
        if (intent == null) {
            try {
                Intent tmastIntent = new Intent("com.tencent.mtt.intl.action.download.Dispatch");
                tmastIntent.setData(Uri.parse(taskKey));
                tmastIntent.setPackage(pkg);
                List<ResolveInfo> apps = MttApplication.sContext.getPackageManager().queryIntentActivities(tmastIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!apps.isEmpty())
                    intent = tmastIntent;
            } catch (Exception e) {

            }
        }
        return intent;
    }

    /**
     * Hands an APK download over to the dispatch package and reports the attempt.
     */
    public static boolean dispatchDownloadIntent(final DownloadTaskInfo2 dTask) {
        boolean result = false;
        if (dTask != null && AppFileHelper.isApkType(dTask.url)) {
            String targetPkg = dTask.getPath();
            if (dTask != null) {
                Intent intent = buildDownloadIntent(dTask.url, targetPkg, dTask.getCookie());
                if (intent != null) {
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MttApplication.sContext.startActivity(intent);
                        // Stored only after startActivity succeeds, so getDispatchPackage returns
                        // this package next time; getPackage() yields a name only for the Dispatch
                        // intent, as the tmast VIEW intents never set one.
                        BrowserEngineManager.getInstance().getAppConfig().setYybDownloadTask(true);
                        BrowserEngineManager.getInstance().getAppConfig().setLastMarketDispatchPackageName(intent.getPackage());
                        result = true;
                    } catch (Exception e) {

                    }
                }
            }
            // Reported for every APK task whether or not the launch worked; empty values become
            // placeholders and each value is sent with a trailing space.
            if (dTask != null && AppFileHelper.isApkType(dTask.url)) {
                try {
                    String mTargetPackage = TextUtils.isEmpty(targetPkg) ? "nullPkgName" : targetPkg;
                    String taskKey = TextUtils.isEmpty(dTask.url) ? "nullUrl" : dTask.url;
                    String fromPage = TextUtils.isEmpty(dTask.saveName) ? "nullUrl" : dTask.saveName;
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pakgeName", mTargetPackage + " ");
                    map.put("orgUrl", taskKey + " ");
                    map.put("safeUrl", fromPage + " ");
                    BeaconManager.getInstance().reportEvent("MTT_ZZH2", map);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Starts from the last dispatch package; if none is stored but a downloader task was flagged,
     * it defaults to the hard-coded downloader package and saves that. The DSIPATCHTO preference
     * then wins when the result is empty, equals it, or getPackageInfo finds nothing for it, so
     * the stored package survives only when the preference names a different, installed package.
     */
    public static String getDispatchPackage() {
        PublicSettings config = BrowserEngineManager.getInstance().getAppConfig();
        String result = config.getLastMarketDispatchPackageName();
        if (TextUtils.isEmpty(result) && config.isYybDownloadTask()) {
            result = "com.tencent.android.qqdownloader";
            config.setLastMarketDispatchPackageName(result);
        }
        // 加上本地配置存储
        String configPkg = config.getPreferenceDownKey("DSIPATCHTO");
        if (TextUtils.isEmpty(result) || TextUtils.equals(result, configPkg) || IntentUtils2.getPackageInfo(configPkg, MttApplication.sContext) == null) {
            result = configPkg;
        }
        return result;
    }

    /**
     * True only when a downloader task was dispatched before and buildPushIntent finds a
     * resolvable intent.
     */
    public static boolean canShowPushIntent() {
        return BrowserEngineManager.getInstance().getAppConfig().isYybDownloadTask() && buildPushIntent() != null;
    }

    /**
     * The hard-coded downloader package gets a tmast VIEW URI with the push via tag; any other
     * non-empty package gets the Dispatch.show action bound to it. Either is returned only if an
     * activity resolves it; an empty package or a query error gives null.
     */
    public static Intent buildPushIntent() {
        String pkg = getDispatchPackage();
        Intent intent = null;
        if (TextUtils.equals(pkg, "com.tencent.android.qqdownloader")) {
            try {
                Uri uri = Uri.parse("tmast://download?via=ANDROIDLIULANQI.YYB.PUSH");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Throwable t) {
            }
        }
        if (intent == null && !TextUtils.isEmpty(pkg)) {
            intent = new Intent("com.tencent.mtt.intl.action.download.Dispatch.show");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(pkg);
        }

        if (intent != null) {
            try {
                List<ResolveInfo> apps = MttApplication.sContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps.isEmpty())
                    intent = null;

            } catch (Exception e) {
                intent = null;
            }
        }
        return intent;
    }

    public static boolean launchPushIntent() {
        boolean result = false;
        Intent intent = buildPushIntent();
        if (intent != null) {
            try {
                // FLAG_ACTIVITY_NEW_TASK was already added in buildPushIntent; ATNX32 is reported
                // only when startActivity does not throw.
                MttApplication.sContext.startActivity(intent);
                result = true;
                StatManager2.getInstance().reportUserBehavior("ATNX32");
            } catch (Exception e) {
            }
        }
        return result;
    }

}
