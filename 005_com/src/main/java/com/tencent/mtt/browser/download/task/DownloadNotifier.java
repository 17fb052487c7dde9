/*
 * Builds and posts download notifications: an ongoing progress notification while a task runs,
 * then a success or failure notification, plus a separate network-change notice. Every post first
 * records its id with NotificationUtils.addNotificationId, and every cancel calls
 * removeNotificationId, so that registry tracks what the NotificationManager shows. Progress,
 * success and cancel use the task's own getNotificationId, so each replaces the previous one for
 * that task. Failures use one fixed id per category. The show, update and cancel methods, except
 * the network notice, are static synchronized, so posts from different threads run one at a time.
 */
package com.tencent.mtt.browser.download.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.notification.NotificationUtils;
import com.tencent.mtt.external.imageviewer.ImageViewerWindow;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;

public class DownloadNotifier {

    /**
     * When false, updateProgressNotification cancels the task's notification instead of posting
     * one; the success and failure methods ignore this flag.
     */
    private static boolean notificationEnabled = true;

    /**
     * Bound to the main looper, so the delayed cancel in showSuccessNotification runs on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Resolved once when the class loads and reused as the content text of every progress
     * notification.
     */
    private static String ongoingTitle = SkinUtils.getString2(R.string.download_ongoing);

    /**
     * Prefix put before the file name in the progress ticker for tasks with flag 262144.
     */
    private static String videoTicker = SkinUtils.getString2(R.string.video_dowload_notification_ticker_text);

    /**
     * Posts the completion notification under the task's own id, which replaces its progress
     * notification. The tap action depends on the task flags. An image saved by a task with flag
     * 67108864 gets a toast and no notification at all.
     */
    public synchronized static void showSuccessNotification(final DownloadTask task) {

        final Context ctx = BrowserEngineManager.getInstance().getContext();
        String fileName = task.getDisplayFileName();

        final int notificationId = task.getNotificationId();

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // Flag 262144 is tested first, so a task carrying both flags takes the video branch.
        if (task.hasFlag(262144)) {
            intent.setAction("com.tencent.mtt.intl.action.SHOWVIDEODOWNLOAD");
        } else if (task.hasFlag(67108864)) {

            // Images get a toast naming the save directory, and the method returns before any
            // notification is built.
            if (ImageViewerWindow.isImageFile(task.fileName, task.url, null)) {
                NotifyUtils.showSaveImageToast(SkinUtils.getString2(R.string.save_sucsess_to), AppFileHelper.getFastSpreadDir().getAbsolutePath(), task.fileName, false);
                return;
            }

            intent.setAction("com.tencent.mtt.intl.action.SHOWFILEDIR");
            // The directory path travels as the intent data for the file-directory view.
            intent.setData(Uri.parse(AppFileHelper.getFastSpreadDir().getAbsolutePath()));
        } else {
            intent.setAction("com.tencent.mtt.intl.action.SHOWDOWNLOAD");
        }

        // If getActivity throws SecurityException, the pending intent stays null and the
        // notification is still posted, just without a tap action.
        PendingIntent pendingIntent = null;
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT means intents that are equal under
            // Intent.filterEquals share one PendingIntent, updated in place.
            pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (SecurityException e) {
        }

        // A null display name gives an empty ticker, and the content title below is then null as
        // well.
        String tickText = fileName == null ? "" : fileName + ctx.getString(R.string.download_success_message);
        Bitmap bmp = loadTaskIcon(task);

        NotificationBuilder builder = new NotificationBuilder(ctx);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
        builder.setLargeIcon(bmp);
        builder.setTicker(tickText);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(fileName);
        builder.setContentText(ctx.getString(R.string.download_success_message));

        builder.setContentIntent(pendingIntent);

        Notification msgNotify = builder.build();

        final NotificationManager manager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is registered before notify, so it stays recorded even if notify throws.
        NotificationUtils.addNotificationId(notificationId);
        try {
            manager.notify(notificationId, msgNotify);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while posting asks the engine to release memory, and the post is
            // abandoned.
            BrowserEngineManager.getInstance().releaseMemory(0);
        }

        // Persistent notifications are left for the user; only non-persistent ones are checked for
        // the timed removal below.
        if (!task.isNotificationPersistent()) {
            // Installable packages drop their notification after two seconds
            final String fname = task.getDisplayFileName();
            if (!StringUtils.isEmpty(fname)) {
                // Lower-casing makes the extension match case-insensitive, so APP.APK qualifies as
                // well.
                final String lowerName = fname.toLowerCase();
                if (lowerName.endsWith(".apk") || lowerName.endsWith(".qbs")) {
                    // After 2000 ms on the main thread, the id is unregistered and then cancelled,
                    // the same order cancelNotification uses.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NotificationUtils
                                    .removeNotificationId(notificationId);
                            manager.cancel(notificationId);
                        }
                    }, 2000);
                }
            }
        }
    }
    /**
     * Posts a notice under the fixed id 109988, with the same string as title and ticker. Posting
     * again replaces the earlier notice rather than stacking a second one.
     */
    public static void showWifiToMobileNotification() {
        final Context ctx = BrowserEngineManager.getInstance().getContext();
        final int notificationId = 109988;

        // This intent names only an action and no component, so the system's intent matching picks
        // the target.
        Intent intent = new Intent("com.tencent.mtt.intl.action.SHOWDOWNLOAD");
        // Unlike showSuccessNotification, this method does not catch a SecurityException from
        // getActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(ctx);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_notification_ticker_icon);
        Bitmap bmp = SkinUtils.getScaledBitmap(com.tencent.mtt.R.drawable.application_icon, 0.8f);
        builder.setLargeIcon(bmp);
        String tickText = SkinUtils.getString2(R.string.download_wifi_to_2g_or_3g);
        builder.setTicker(tickText);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(tickText);

        builder.setContentIntent(pendingIntent);
        Notification msgNotify = builder.build();

        final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationUtils.addNotificationId(notificationId);
        try {
            // Any Exception or Error from notify, OutOfMemoryError included, is swallowed.
            manager.notify(notificationId, msgNotify);
        } catch (Exception | Error e) {

        }
    }

    /**
     * Posts or replaces a failure summary. count is used for ordinary tasks and failedVideoCount
     * for tasks with flag 262144. A null task returns before either stat code is recorded.
     */
    public synchronized static void showFailureNotification(int count, int failedVideoCount, final DownloadTask task) {
        if (task == null) {
            return;
        }

        StatReport.getInstance().recordCode(5301);

        String fileName = task.getDisplayFileName();
        final Context ctx = BrowserEngineManager.getInstance().getContext();
        if (fileName == null)
            fileName = "";

        // Failures share fixed ids instead of the task's id, so each new failure replaces the
        // previous summary in its category: 109990 here, or 109989 in the video branch.
        int notificationId = 109990;
        String tickText = null;
        String contentText = null;
        int number = count;

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (task.hasFlag(262144)) {
            intent.setAction("com.tencent.mtt.intl.action.SHOWVIDEODOWNLOAD");
            notificationId = 109989;
            number = failedVideoCount;
            contentText = ctx.getString(R.string.video_dowload_failed_number_info, number);
            tickText = ctx.getString(R.string.video_dowload_failed_ticker_text, fileName);
        } else {
            tickText = ctx.getString(R.string.download_failed_ticker_text, fileName);
            intent.setAction("com.tencent.mtt.intl.action.SHOWDOWNLOAD");
            contentText = ctx.getString(R.string.download_failed_number_info, number);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(ctx);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);

        // With more than one failure, the title is the count text and the icon is the generic one.
        // With one or fewer, 0 included, the title is the file name and the icon is the task's
        // own. For example, count 3 shows the count text and count 1 shows the name.
        if (number > 1) {
            builder.setLargeIcon(NotificationHelper.getLargeIcon(ctx));
            builder.setContentTitle(contentText);
        } else {
            builder.setLargeIcon(loadTaskIcon(task));
            builder.setContentTitle(fileName);
        }
        builder.setTicker(tickText);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        String errText = task.getErrorText();
        // A single failure always shows the task's error text, even a null one. Several failures
        // show it only when it is non-empty and differs from the unknown-error string, so a batch
        // of unknown errors has no content text.
        if (number <= 1) {
            builder.setContentText(errText);
        }
        else if (!TextUtils.isEmpty(errText) && !errText.equals(SkinUtils.getString2(R.string.error_code_unknown))) {
            builder.setContentText(errText);
        }

        builder.setContentIntent(pendingIntent);
        Notification msgNotify = builder.build();

        NotificationManager manager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Registered before notify, in the same order as the success path.
        NotificationUtils.addNotificationId(notificationId);
        try {
            manager.notify(notificationId, msgNotify);
        } catch (Exception | Error e) {
        }

        StatReport.getInstance().recordCode(5302);
    }

    /**
     * Returns progress in tenths of a percent. With a known size, 512 of 1024 bytes gives 512000 /
     * 1024 = 500. With a size of 0 or less, it estimates one unit per 3072 bytes and caps the
     * result at 950, so 3145728 bytes gives 1024, clamped to 950. A known size with zero or
     * negative progress returns 0.
     */
    public static int calcProgress( long progress,  long totalSize) {
        int prog = 0;
        if (totalSize > 0 && progress > 0) {
            prog = (int) ((progress * 1000) / totalSize);
        } else if (totalSize <= 0) {
            int estimatedProgress = (int) (progress / (1024 * 3));
            prog = estimatedProgress > 950 ? 950 : estimatedProgress;
        } else {
            prog = 0;
        }
        return prog;
    }

    /**
     * Read only by updateProgressNotification, and takes effect on its next call.
     */
    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    /**
     * Refreshes the ongoing notification of a task that is running, not hidden, not silent and not
     * cancelled. Any other task, or one with an empty display name, returns without touching the
     * notification.
     */
    public synchronized static void updateProgressNotification(DownloadTask task) {
        if (task == null || !task.isRunning() || task.isHidden() || task.isSilent() || task.isCanceled())
            return;

        // When notifications are disabled, the task's existing notification is cancelled so that
        // none lingers.
        if (!notificationEnabled) {
            cancelNotification(task);
            return;
        }

        final Context ctx = BrowserEngineManager.getInstance().getContext();
        String fileName = task.getDisplayFileName();

        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        long progress = task.getDownloadedSize();
        long totalSize = task.getTotalSize();
        int prog = 0;

        // A task with its own progress supplies the percentage directly. Otherwise the per-mille
        // value from calcProgress is divided by 10, so 500 becomes 50.
        if (task.hasOwnProgress()) {
            prog = task.getProgress();
        } else {
            prog = calcProgress(progress, totalSize) / 10;
        }

        Bitmap bmp = loadTaskIcon(task);

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        String tickText;
        if (task.hasFlag(262144)) {
            intent.setAction("com.tencent.mtt.intl.action.SHOWVIDEODOWNLOAD");
            tickText = videoTicker + fileName;
        } else {
            intent.setAction("com.tencent.mtt.intl.action.SHOWDOWNLOAD");
            tickText = fileName;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(ctx);
        builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_downloading);
        builder.setLargeIcon(bmp);
        // Using the task's start time instead of the current time keeps the timestamp fixed across
        // repeated updates.
        builder.setWhen(task.getStartTime());
        // Ongoing, so the user cannot swipe it away; the success and failure notifications set
        // this back to false.
        builder.setOngoing(true);
        // A save-flow task at 100 shows a special title with no percentage and no ongoing text,
        // although the full progress bar is still set below.
        if (prog == 100 && task.isSaveFlowTask()) {
            builder.setContentTitle(SkinUtils.getString2(R.string.save_flow_note));
        }
        else {
            builder.setContentTitle(fileName);
            builder.setContentInfo(prog + "%");
            builder.setContentText(ongoingTitle);
        }
        builder.setContentIntent(pendingIntent);
        builder.setProgress(100, prog, false);
        builder.setTicker(tickText);
        Notification msgNotify = builder.build();

        NotificationManager manager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted under the task's own id, so each update replaces the previous one, and a later
        // success or cancel targets the same entry.
        NotificationUtils.addNotificationId(task.getNotificationId());
        try {
            manager.notify(task.getNotificationId(), msgNotify);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Picks the large icon in this order: the task's own bitmap, then an icon cached for its file,
     * then a resized file-type icon. A cached hit returns at once.
     */
    private static Bitmap loadTaskIcon(DownloadTask task) {
        Bitmap bmp = task.getIcon();
        if (bmp == null) {
            bmp = AppFileHelper.loadCachedIcon(task.getFileName(), task.getFilePath());
            if (bmp != null)
                return bmp;
        }

        if (bmp == null) {
            String fileName = task.getDisplayFileName();

            int resId = 0;
            // A name of unknown type belonging to a directory task gets the folder icon; every
            // other case gets the icon for its file type.
            if (!AppFileHelper.isKnownFileType(fileName) && task != null & task.isDirectory()) {
                resId = com.tencent.mtt.R.drawable.filesystem_icon_folder;
            }
            else {
                resId = AppFileHelper.getFileTypeExtra(fileName);
            }
            // Fallback icons are scaled to the shared file-icon size from AppFileHelper.
            IntPair size = AppFileHelper.getFileIconSize();
            bmp = SkinUtils.getBitmapResized(resId, size.first, size.second);
        }

        return bmp;
    }

    /**
     * Unregisters and cancels the task's notification. The task must not be null, because
     * getNotificationId is called on it before anything else. Exceptions from cancel are ignored.
     */
    public synchronized static void cancelNotification(final DownloadTask task) {
        final Context ctx = BrowserEngineManager.getInstance().getContext();
        final NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.removeNotificationId(task.getNotificationId());
        try {
            manager.cancel(task.getNotificationId());
        } catch (Exception e) {
        }
    }
}
