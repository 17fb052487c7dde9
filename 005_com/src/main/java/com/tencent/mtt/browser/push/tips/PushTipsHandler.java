/*
 * Queues push tips onto the main thread and shows each one once the browser is ready for it. The
 * four-argument showTips posts a message to a main-looper handler. Each time that message is
 * handled, the tip is dropped if expired, shown if its position and the app state allow, or posted
 * again 5 seconds later. Showing drops tips whose content or click event trips the skip check, or
 * whose domain does not match. Other tips go to the tab manager as display info or as message
 * info. A hold mark and type are set when a home-page position is blocked, and the no-argument
 * showTips clears them.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.InstallWebAppEvent;
import MTT.MultiClickEvent;
import MTT.OpenPushEvent;
import MTT.OpenUrlEvent;
import MTT.TipsMsg;
import MTT.UnstallWebAppEvent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.manager.DialogManagerHelper;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

public class PushTipsHandler implements Loadable {

    /**
     * Hold mark set by canShowAt when a home-page position cannot show; hasTips and isShowing
     * report it.
     */
    private boolean showing = false;
    private int currentType = -1;
    private TipsMessageHandler handler = null;
    private boolean loaded = false;

    public PushTipsHandler() {
        this.handler = new TipsMessageHandler();
    }

    /**
     * Event type 14 is the multi-click event; such tips reach the tab manager as display info.
     */
    private static boolean isMultiClick(TipsMsg tipsMsg) {
        return tipsMsg.clickEvent != null && tipsMsg.clickEvent.eventType == 14;
    }

    public void showTips(final int pos, final int dispType, final long expireTime, TipsMsg tipsMsg) {
        if(!TextUtils.isEmpty(tipsMsg.title)) {
            final Message msg = handler.obtainMessage(MSG_SHOW_TIPS, pos, dispType, tipsMsg);
            // Only a positive expiry is stored. Without one, the message carries no data bundle
            // and never expires.
            if(expireTime > 0) {
                msg.getData().putLong("exp", expireTime);
            }
            msg.sendToTarget();
        }
    }

    /** A tip is held back, waiting for the home page. */
    public boolean hasTips() {
        return showing;
    }

    /**
     * The home page is back: the held tips show at their next retry (they retry every 5 s), so
     * only the hold mark is cleared here.
     */
    public void showTips() {
        setShowing(false);
        setCurrentType(-1);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    private void setCurrentType(int type) {
        this.currentType = type;
    }

    public int getCurrentType() {
        return this.currentType;
    }

    static final int MSG_SHOW_TIPS = 1;

    @SuppressLint("HandlerLeak")
    private class TipsMessageHandler extends Handler {
        public TipsMessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg != null) {
                switch (msg.what) {
                    case MSG_SHOW_TIPS: {
                        final int pos = msg.arg1;
                        final int dispType = msg.arg2;
                        final TipsMsg tipsMsg = (TipsMsg) msg.obj;

                        /* 检查过期时间 */
                        Bundle data = msg.peekData();
                        if(data != null) {
                            final long expTime = data.getLong("exp");
                            // peekData returns null when no bundle was set, so only tips given an
                            // expiry can expire; e.g. exp 1000 at time 1000 is already dropped.
                            if(System.currentTimeMillis() >= expTime) {
                                break;
                            }
                        }

                        if(canShowAt(tipsMsg.showPosition) && canShowNow()) {
                            showTips(pos, dispType, tipsMsg);
                        } else {
                            // The handled message is recycled after handleMessage returns, so a
                            // copy is posted. The copy keeps the bundle and so the expiry; a tip
                            // without an expiry retries every 5000 ms until it shows.
                            sendMessageDelayed(Message.obtain(msg), 5000);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A tip is skipped when its content passes isValidUrl, or otherwise when canHandleClick
     * returns true for its click event.
     */
    private boolean shouldSkip(TipsMsg msg) {
        return isValidUrl(msg.content) ? true : canHandleClick(msg.clickEvent);
    }

    /**
     * Returns true for events that make a tip skip. Type 14 counts when its data decodes to no
     * children or any child returns true. Type 1 counts when its URL passes isValidUrl. Types 7,
     * 8, 2 and 9 count when their data does not decode, and type 13 unless it decodes with at
     * least one app id. Null, type 12 and other types give false.
     */
    public static boolean canHandleClick(ClickEvent clickEvent) {
        if (clickEvent == null) {
            return false;
        }

        switch (clickEvent.eventType) {
        case 14:
            MultiClickEvent multiClickEvent = JceStructCodec
                    .decodeStruct(MultiClickEvent.class, clickEvent.eventData);
            if (multiClickEvent == null || multiClickEvent.clickEvents == null
                    || multiClickEvent.clickEvents.size() == 0) {
                return true;
            }
            // Children are checked in order and the first true one decides; e.g. a type 12 child
            // then a type 1 child with a valid URL makes the whole event true.
            for (ClickEvent click : multiClickEvent.clickEvents) {
                if (!canHandleClick(click)) {
                    continue;
                }
                return true;
            }
            return false;
        case 1:
            final OpenUrlEvent openUrlEvent = JceStructCodec
                    .decodeStruct(OpenUrlEvent.class, clickEvent.eventData);
            return openUrlEvent != null && isValidUrl(openUrlEvent.url);
        case 7:
        case 8:
            return JceStructCodec.decodeStruct(OpenPushEvent.class, clickEvent.eventData) == null;
        case 13:
            final UnstallWebAppEvent uninstallWebAppEvent = JceStructCodec
                    .decodeStruct(UnstallWebAppEvent.class, clickEvent.eventData);
            return !(uninstallWebAppEvent != null &&  uninstallWebAppEvent.appIds != null && !uninstallWebAppEvent.appIds.isEmpty());
        case 2:
        case 9:
            return JceStructCodec.decodeStruct(InstallWebAppEvent.class, clickEvent.eventData) == null;
        case 12:
            return false;
        default:
            return false;
        }
    }

    @Override
    public void load() {
    }

    public static boolean isValidUrl(String url) {
        if (!UrlUtils2.isQbUrl(url)) {
            return false;
        }

        boolean valid = false;

        if ("qb://ext/db".equals(url)) {
            valid = IntentUtils2.isDbReady();
        } else if (url.equals("qb://plugin/night")) {
            final PublicSettings config = BrowserEngineManager.getInstance().getAppConfig();
            valid = !config.isLightOpened();
        }

        return valid;
    }

    void showTips(int pos, int dispType, TipsMsg tm) {
        // Nothing is shown while the function window is null.
        if (BrowserEngineManager.getInstance().isFunctionWindowNull()) {
            return;
        }

        if (shouldSkip(tm)) {
            return;
        }

        final BrowserTabManager wm = BrowserEngineManager.getInstance().getWindowManager();

        // 判断是否在正确的网页域
        if (!TextUtils.isEmpty(tm.domain)) {
            // With a domain set, the current page's host must end with it, e.g. host "a.b.c"
            // matches domain "b.c". No page or another host sends event 13 to the service and
            // drops the tip.
            boolean match = false;
            final PageController cwv = wm.getCurrentPage();
            if (cwv != null) {
                final String curUrl = cwv.getUrl();
                final String host = UrlUtils.getHost(curUrl);
                if (host != null && host.endsWith(tm.domain)) {
                    match = true;
                }
            }

            if (!match) {
                // 不是正确的网页域，通知服务
                final ForegroundServiceManager ftm = ForegroundServiceManager.getInstance();
                ftm.onPushEvent(pos, dispType, 13);
                return;
            }
        }

        if (isMultiClick(tm)) {
            final PushDisplayInfo info = PushDisplayInfo.fromTipsMsg(pos, dispType, tm);
            wm.onTipsReceived(info, tm);
        } else {
            final PushMessageInfo msgInfo = PushMessageInfo.fromTipsMsg(tm);
            // position and category are overwritten with the queued pos and dispType, replacing
            // the category copied from the TipsMsg.
            msgInfo.position = pos;
            msgInfo.category = dispType;
            wm.postPushMessage(msgInfo);
        }
    }

    /**
     * Positions 4, 5 and 8 need the home view ready for them; otherwise the tip is held by setting
     * the type and the hold mark. Positions 4, 5, 6 and 8 also need the main activity in front,
     * and any other position can always show here.
     */
    boolean canShowAt(int pos) {
        boolean show = true;

        // 位置4、5、8依赖首页状态，位置4、5、6、8要求当前是主界面
        if ((pos == 5 || pos == 4 || pos == 8)
                && !canShowWithTab(pos)) {
            setCurrentType(pos);
            setShowing(true);
            show = false;
        } else if ((pos == 6 || pos == 5
                || pos == 4 || pos == 8)) {
            final FunctionWindowManager fwm = FunctionWindowManager.getInstance();
            if (fwm.getCurrentActivity() != fwm.getMainActivity()) {
                show = false;
            }
        }

        return show;
    }

    /**
     * The home view must be shown with search inactive. Position 5 then needs home style 1 or
     * more, position 8 style 0 or less, and position 4 any style, so style 0 allows 4 and 8 but
     * not 5.
     */
    private static boolean canShowWithTab(int pos) {
        boolean show = false;
        StartPage home = null;

        final HomePageView hv = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        if(hv != null) {
            home = hv.getHomeView();
        }

        if (home != null && home.isShown()) {
            if(!home.isSearchActive()) {
                if (pos == 5 && home.getHomeStyle() < 1) {
                    show = false;
                } else if (pos == 8 && home.getHomeStyle() > 0) {
                    show = false;
                } else {
                    show = true;
                }
            }
        }

        return show;
    }

    /**
     * Needs the boot past the splash and still running, with launch mode 0, 9 or 4. It then
     * refuses when a dialog shows, a push of type 255 is visible, home search is active, the app
     * is not in front, the screen is locked, the toolbar is hidden or a toast shows.
     */
    static boolean canShowNow() {
        boolean show = false;

        if (!BootController.getInstance().isSplashActive() && BootController.getInstance().isRunning()) {
            final int lauchMode = BootController.getInstance().getLaunchMode();
            if (lauchMode == 0
                    || lauchMode == 9
                    || lauchMode == 4) {
                final BrowserTabManager wm = BrowserEngineManager.getInstance().getWindowManager();
                if (wm == null || wm.hasShowingDialog() || DialogManagerHelper.getInstance().hasVisibleDialog(true)) {
                    return false;
                }

                // 已有push正在展示
                if (wm.isPushTypeVisible(255)) {
                    return show;
                }

                StartPage home = null;
                final HomePageView hv = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
                if(hv != null) {
                    home = hv.getHomeView();
                }

                if(home != null && home.isSearchActive()) {
                    return false;
                }

                // 非前台不弹出 push
                if(!PushClickHandler.isAppForeground()) {
                    return show;
                }

                // 锁屏不弹出 push
                if(BrowserEngineManager.getInstance().getDecorHelper().isScreenLocked()) {
                    return show;
                }

                // Tips show only while the toolbar shows.
                if(!FullscreenManager.getInstance().isToolbarShown()) {
                    return show;
                }

                // 有提示正在显示
                if(NotifyToast.isShowing()) {
                    return show;
                }

                show = true;
            }
        }

        return show;
    }
}
