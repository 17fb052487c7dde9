/*
 * Builds push notifications through NotificationBuilder and offers two small helpers.
 * buildNotification first picks the icons and accent colour from the SDK level and from which
 * bitmaps were passed. It then moves the subtext into the body when the body is empty, sets time,
 * intents and texts, chooses a big picture or big text style, and adds an optional open action.
 * collapseStatusBar closes the status bar panel through reflection, and replaceNickPlaceholder
 * fills the "${nick}" placeholder.
 */
package com.tencent.mtt.browser.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationUtils;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;

import java.lang.reflect.Method;

/**
 * 通知的辅助类，用来构造notification
 */
public class NotificationHelper {
    /***
     * 创建notification
     */
    public static Notification buildNotification(Bitmap iconFromUrl, int smallIconId, Bitmap largeIconInfo,
                                                 CharSequence msgTitle, CharSequence msgText, CharSequence msgSubText, PendingIntent clicker,
                                                 boolean lollipopNotification, boolean bigStyle, Bitmap bigPicture, PendingIntent deleteIntent,
                                                 Intent OpenIntent, RemoteViews contentView) {
        final Context cxt = BrowserEngineManager.getInstance().getContext();

        NotificationBuilder notification = new NotificationBuilder(cxt);
        // 设置icon
        if (iconFromUrl != null) {
            notification.setSmallIconBitmap(iconFromUrl);
        } else if (largeIconInfo == null) {
            // With no large icon on Lollipop and later, only the default ticker icon is swapped,
            // for the lollipop icon with a blue accent. Any other id keeps its icon and gets the
            // app's large icon instead.
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                if (smallIconId == R.drawable.common_notification_ticker_icon) {
                    // 5.0以上使用白色图标加背景色
                    smallIconId = R.drawable.notification_large_icon_lollipop;
                    notification.setColor(0xff188bf9);
                } else {
                    largeIconInfo = com.tencent.mtt.browser.notification.NotificationHelper.getLargeIcon(cxt);
                }
            } else {
                // Before Lollipop the app's large icon is always fetched when none was passed.
                largeIconInfo = com.tencent.mtt.browser.notification.NotificationHelper.getLargeIcon(cxt);
            }
        } else {
            // With a caller's large icon, the default ticker icon still becomes the lollipop icon,
            // here with a grey accent.
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP && smallIconId == R.drawable.common_notification_ticker_icon) {
                smallIconId = R.drawable.notification_large_icon_lollipop;

                notification.setColor(0xff9e9e9e);
            }
        }
        // An empty body takes the subtext and the subtext is cleared, so text "" with subtext "3
        // new" shows "3 new" once, as the body, and no subtext line.
        if (TextUtils.isEmpty(msgText)) {
            msgText = msgSubText;
            msgSubText = null;
        }

        // 设置时间戳
        long whenTime = System.currentTimeMillis();

        notification.setWhen(whenTime);
        notification.setShowWhen(true);
        notification.setOngoing(false);
        // 设置点击连接
        notification.setContentIntent(clicker);
        notification.setDeleteIntent(deleteIntent);
        if (largeIconInfo != null) { // 有大图片，那就加上
            notification.setLargeIcon(largeIconInfo);
        }

        notification.setSmallIcon(smallIconId);
        // 设置正文
        notification.setContentText(msgText);
        // 设置标题
        notification.setContentTitle(msgTitle);

        // 设置摘要
        notification.setSubText(msgSubText);

        if (contentView != null) {
            notification.setContent(contentView);
        }

        // 如果支持大图模式就弄个大图
        if (bigStyle && bigPicture != null) {
            // With bigStyle, a picture gives the picture style and no picture gives the big text
            // style. Both use the subtext, possibly cleared above, as summary.
            final NotificationBuilder.BigPictureStyle bigpicStyle = new NotificationBuilder.BigPictureStyle().bigPicture(bigPicture)
                    .setSummaryText(msgSubText);
            notification.setStyle(bigpicStyle);
        } else if (bigStyle) {
            final NotificationBuilder.BigTextStyle bigStr = new NotificationBuilder.BigTextStyle().bigText(msgText).setSummaryText(msgSubText);
            notification.setStyle(bigStr);
        }

        notification.setSwipeRemoveEnabled(lollipopNotification);

        if (OpenIntent != null) {
            // OpenIntent becomes an activity PendingIntent shown as an extra action button beside
            // the content click, labelled from a skin string resource.
            PendingIntent OpenopenIntent = PendingIntent.getActivity(cxt, 0, OpenIntent, 0);
            notification.addAction(0, SkinUtils.getString2(com.tencent.mtt.intl.R.string.light_app_notification_btn_text), OpenopenIntent);
        }

        return notification.build();

    }

    /**
     * 收起状态栏
     */
    public static void collapseStatusBar() {
        try {
            Context context = BrowserEngineManager.getInstance().getContext();
            Object statusBarService = context.getSystemService("statusbar");
            // API 17 and later name the method collapsePanels, older levels name it collapse. Any
            // failure, including a missing service or method, is swallowed.
            Method method = statusBarService.getClass().getMethod(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "collapsePanels" : "collapse");
            method.invoke(statusBarService);
        } catch (Throwable e) {
        }
    }

    public static String replaceNickPlaceholder(String content) {
        String nick = "";

        // nick is always empty at this point, so each "${nick}" becomes "用户". Null or empty
        // content, or content without the placeholder, is returned unchanged.
        if(!TextUtils.isEmpty(content) && content.contains("${nick}")) {
            if(TextUtils.isEmpty(nick)) {
                nick = "用户";
            } else if(nick.length() > 6) {
                String trunc = StringUtils.trunc(nick, 12);
                if(trunc.length() < nick.length()) {
                    nick = trunc + "…";
                }
            }
            content = content.replace("${nick}", nick);
        }

        return content;
    }

}
