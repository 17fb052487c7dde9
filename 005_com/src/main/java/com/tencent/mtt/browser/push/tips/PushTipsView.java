/*
 * A horizontal tip bar that the browser's tab manager places over page content, showing a push
 * message or a built-in prompt (crash recovery, default browser, skin, clipboard, download install
 * and others), with an optional head icon, plain or XML-described rich text, an action button and
 * a close button. Callers normally call setupPush first to store message ids, flags, layout mode
 * and the auto-dismiss timer, then call show or showContent. setupContent routes each type to a
 * builder that sets message, buttonText and bubbleKind and then calls applyBubble, which rebuilds
 * every child view. bubbleKind then decides what a tap on the text or action button (handleAction)
 * and a tap on close do. A main-looper handler delivers auto-dismiss and a fallback hide, and when
 * flags bit 0 is set the bar binds to the current tab and hides or reappears as tabs change.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.browser.appdownload.DownloadStatManager;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.page.BrowserDimens;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.TaskStateListener;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.push.PushXmlParser;
import com.tencent.mtt.browser.push.notification.NotificationHelper;
import com.tencent.mtt.browser.push.content.PContent;
import com.tencent.mtt.browser.push.content.PContentGroup;
import com.tencent.mtt.browser.push.content.PContentItem;
import com.tencent.mtt.browser.push.content.PContentText;
import com.tencent.mtt.browser.setting.prefs.SkinManager;
import com.tencent.mtt.intl.R;
import android.animation.Animator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a tab listener only when show runs with flags bit 0 set, and unregistered in hide.
 */
public class PushTipsView extends ThemeLinearLayout implements TaskStateListener {
    /**
     * Shared left margin for the message text, the rich-text container and both side margins of
     * the action button.
     */
    private static final int contentLeftMargin = SkinUtils
            .getDimensionPixelSize2(R.dimen.push_tips_content_left_margin);
    /**
     * Static, so it is shared by every instance; showSettingsTip reads it to pick which sample
     * message it builds.
     */
    private static int messageIndex = 0;
    /**
     * Largest head icon box; a decoded bitmap smaller than this in both width and height is shown
     * at its natural size, otherwise it is scaled to fit (see setupIcon).
     */
    private int headIconWidth = SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_head_icon_width);
    private int headIconHeight = SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_head_icon_height2);
    /**
     * Used as padding on the close icon in bar style 2 on phones; closeRightMargin is also its
     * right padding in every layout, and its left padding when no action button is visible.
     */
    private final int closeTopMargin = SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_close_btn_top_margin);
    private final int closeRightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_close_btn_right_margin);

    private DrawableHost headIconView;
    private ThemeLinearLayout textContainer;
    private StateTextView messageText;
    private DrawableHost closeButton;
    private StyledButton actionButton;

    /**
     * Last type given to setupContent; showWithCurrentData replays it to rebuild the same tip.
     */
    private int type;
    /**
     * Bit flags from setupPush; show tests bit 0 (value 1) to tie the tip to the tab that is
     * current at that moment.
     */
    private byte flags;
    /**
     * Set from setupPush's last argument. Value 7 makes buildLayoutParams return plain full-width
     * params and stops updateLayoutParams from pushing params to the window manager.
     */
    private int layoutMode;

    private String message;
    /**
     * Bar height in pixels, set by setBarStyle: style 0 and style 2 each load a dimension, and any
     * other style keeps the previous value, which starts at 0.
     */
    private int barHeight = 0;

    private int barStyle;
    private final int textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14);

    /**
     * Identify the push message in every reportAction call made on text tap, button tap, close and
     * auto-dismiss.
     */
    int msgId;
    int msgType;
    /**
     * Filled by showYingyongbaoTip in a fixed order, id then size then download url, which
     * handleAction reads back by index for bubbleKind 9.
     */
    private ArrayList<String> actionArgs = new ArrayList();
    private File cacheFile = null;
    /**
     * Label of the action button; when it is empty no button is built. setupPush stores its
     * secondaryText argument here, and hide clears it.
     */
    private String buttonText = null;
    /**
     * Substring of the message that buildMessageLabel highlights in its own colours; it is not the
     * button label.
     */
    private String secondaryText = null;
    /**
     * Push click action; its eventType chooses rich-text layout in showBubble, and it is handed to
     * PushClickHandler on action or close.
     */
    ClickEvent clickEvent = null;
    /**
     * Selects what handleAction and the close handler do; 0 means no action button is built.
     */
    int bubbleKind = 0;
    String sourceTag;
    /**
     * Raw data passed to setupContent for types 8192, 16384 and 65536, kept so showWithCurrentData
     * can rebuild those tips.
     */
    private Object extra;
    /**
     * Data consumed by the action: a download url String for bubbleKind 14, a DownloadTaskInfo2
     * for bubbleKind 15. It is set to null once used, and on close for kind 14.
     */
    private Object payload;

    /**
     * Action button size; getButtonWidth uses iKnowWidth only for bubbleKind 6 and restoreWidth
     * for every other kind.
     */
    private final int restoreWidth = SkinUtils.getDimensionPixelSize2(R.dimen.message_bubble_restore_width);
    private final int iKnowWidth = SkinUtils.getDimensionPixelSize2(R.dimen.message_bubble_i_know_width);
    private final int buttonHeight = SkinUtils.getDimensionPixelSize2(R.dimen.message_bubble_restore_height);

    public PushTipsView(Context context) {
        super(context);
        initView();
        setOrientation(HORIZONTAL);
    }

    /** Children centred vertically; taps on the bar don't reach the page below. */
    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
    }

    /**
     * Bound to the main looper, so both messages run on the UI thread. Message 1 is the
     * auto-dismiss scheduled by setupPush and resumeTips; message 2 is the fallback hide that
     * hideAnimated posts 260 ms ahead, 10 ms after its 250 ms animation should end.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1: {
                onAutoDismiss();
                break;
            }
            case 2: {
                // hide sets visibility to GONE, so if the animation end callback already hid the
                // bar this skips a second hide.
                if (getVisibility() != View.GONE) {
                    hide();
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Tab id captured in show when flags bit 0 is set; it stays 0 otherwise.
     */
    private int ownerId = 0;

    /**
     * Opening any tab other than the owner only hides the bar; it stays attached and listening so
     * it can reappear.
     */
    @Override
    public void onWindowAdded(WebPageView task, boolean back) {
        if (task != null && task.getTabId() != ownerId) {
            hideView();
        }
    }

    /**
     * Closing the owner tab detaches the bar completely through hide.
     */
    @Override
    public void onWindowRemoved(WebPageView task) {
        if (task != null && task.getTabId() == ownerId) {
            hide();
        }
    }

    /**
     * Switching tabs shows the bar only while its owner tab is active, and keeps it hidden on
     * every other tab.
     */
    @Override
    public void onWindowActivated(WebPageView task) {
        if (task != null) {
            if (task.getTabId() == ownerId) {
                showView();
            } else {
                hideView();
            }
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Re-sends layout params to the tab manager, e.g. after setBarStyle changes the height. It is
     * a no-op while detached.
     */
    public void updateLayoutParams() {
        if (getParent() != null) {
            if (getVisibility() == VISIBLE) {
                Animation currentAni = getAnimation();
                // A legacy view Animation that is still running on a visible bar is left alone, so
                // the bar's position is not changed mid-animation.
                if (currentAni != null && currentAni.hasStarted() && !currentAni.hasEnded()) {
                    return;
                }
            }

            // Mode 7 params are never pushed from here.
            if (layoutMode != 7) {
                ViewGroup.LayoutParams lp = buildLayoutParams();
                BrowserTabManager windowManager = BrowserEngineManager.getInstance().getWindowManager();
                windowManager.updateContentView(this, lp);
            }
        }
    }

    /**
     * Style 0 loads the normal bar height and style 2 the taller one; applyBubble passes 0 or 2.
     * The new height is applied right away through updateLayoutParams.
     */
    private void setBarStyle(int barStyle) {
        this.barStyle = barStyle;
        if (barStyle == 0) {
            barHeight = SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_bar_height);

        } else if (barStyle == 2) {
            barHeight = SkinUtils.getDimensionPixelSize2(R.dimen.push_tips_bar_height_ext);
        }
        updateLayoutParams();
    }

    /**
     * On phones the width is the shorter screen side, so a 1080×1920 screen gives a 1080 px wide
     * bar in both orientations, anchored bottom-centre. On pads it uses a fixed width at the
     * top-right instead.
     */
    public ViewGroup.LayoutParams buildLayoutParams() {
        ViewGroup.LayoutParams lp = null;
        if (layoutMode == 7) {
            lp = createFullWidthParams();
        } else if (!DeviceUtils.isPad()) {
            // Phone layout, with barHeight as the height.
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(Math.min(GdiMeasureImpl.getScreenWidth(getContext()),
                    GdiMeasureImpl.getScreenHeight(getContext())), barHeight);
            lp2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            if (com.tencent.mtt.browser.page.BrowserWindowManager.getInstance().getToolBar() != null
                    && com.tencent.mtt.browser.page.BrowserWindowManager.getInstance().getToolBar().isToolbarVisible()) {
                // Lifts the bar above the toolbar only while the toolbar is visible; otherwise it
                // sits on the bottom edge.
                lp2.bottomMargin = BrowserDimens.getToolbarHeight();
            }
            lp = lp2;
        } else {
            // Pad layout: the width computed here is overwritten by the pad width dimension just
            // below.
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(Math.min(GdiMeasureImpl.getScreenWidth(getContext()),
                    GdiMeasureImpl.getScreenHeight(getContext())), barHeight);
            lp2.width = SkinUtils.getDimensionPixelSize2(R.dimen.pushtips_pad_width);
            lp2.gravity = Gravity.TOP | Gravity.RIGHT;
            lp2.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.pushtips_pad_right_margin);
            // A non-zero task mode places the bar at the very top; mode 0 places it below the top
            // bar.
            if (BrowserWindowManager.getInstance().getTaskMode() != 0) {
                lp2.topMargin = 0;
            } else {
                lp2.topMargin = BrowserWindowManager.getInstance().getTopBarHeight();
            }
            lp = lp2;
        }
        return lp;
    }

    private ViewGroup.LayoutParams createFullWidthParams() {
        return new FrameLayout.LayoutParams(Math.min(GdiMeasureImpl.getScreenWidth(getContext()),
                GdiMeasureImpl.getScreenHeight(getContext())), barHeight);
    }

    public void applyAlpha(int alpha) {
        show(alpha, null);
    }

    /**
     * Rebuilds the current tip from stored state. The head icon is recovered by re-encoding the
     * bitmap of the current drawable, because show takes encoded bytes rather than a Bitmap.
     */
    public void showWithCurrentData() {
        byte[] data = null;
        if (headIconView != null) {
            Drawable drawable = headIconView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                data = BitmapUtils.Bitmap2Bytes(bm);
            }
        }

        // These three types were shown through showContent, so they are replayed with the saved
        // extra data; every other type goes through show with the recovered icon.
        if (type == 8192
                || type == 16384
                || type == 65536) {
            showContent(type, extra);
        } else {
            show(type, data);
        }

    }

    /** Shows the tip of the given type without a head icon. */
    public boolean show(int type) {
        return show(type, null);
    }

    /**
     * Reads flags, so setupPush has to run first for the tab binding to take effect. Returns false
     * only when the type 1 bubble fails to build.
     */
    public boolean show(int type, byte[] headIconBytes) {
        if ((flags & 1) != 0) {
            BrowserTabManager windowManager = BrowserEngineManager.getInstance().getWindowManager();
            if (windowManager != null) {
                WebPageView webPage = windowManager.getCurrentWindow();
                if (webPage != null) {
                    ownerId = webPage.getTabId();
                    windowManager.addWindowListener(this);
                }
            }
        }
        // Passes no content data; only types that need no data, or type 1 with its icon bytes, get
        // shown this way.
        return setupContent(type, null, headIconBytes);
    }

    public void showContent(int type, Object bytes) {
        setupContent(type, bytes, null);
    }

    /**
     * Returns true unless the type 1 bubble cannot be built. A type with no branch, or a data type
     * whose data is missing or unusable, leaves the bar empty and unchanged in visibility, yet
     * still returns true.
     */
    private boolean setupContent(int type, Object bytes, byte[] headIconBytes) {
        boolean result = true;
        // Clears the previous tip's children before any branch runs, so an unknown type leaves an
        // empty bar.
        removeAllViews();
        this.type = type;
        if (type == 1) {
            setVisibility(VISIBLE);
            result = showBubble(headIconBytes);
        } else if (type == 2) {
            setVisibility(VISIBLE);
            showAbnormalRecoverTip();
        } else if (type == 32768) {
            setVisibility(VISIBLE);
            showDefaultBrowserTip();
        } else if (type == 131072) {
            setVisibility(VISIBLE);
            showSkinTip();
        } else if (type == 8) {
            setVisibility(VISIBLE);
            showClipboardTip();
        } else if (type == 32) {
            setVisibility(VISIBLE);
            showWebviewTip();
        } else if (type == 128) {
            setVisibility(VISIBLE);
            showSettingsTip();
        } else if (type == 256) {
            // Type 256 expects a String[] holding at least three entries in the order download
            // url, size, id. A missing url or size skips the tip but still returns true.
            if (null == bytes) {
                return true;
            }

            // For example {"u", "1024", "7"} becomes showYingyongbaoTip("7", "1024", "u"), so
            // actionArgs holds id "7", size "1024" and url "u".
            String[] msgArgs = (String[]) bytes;
            if (msgArgs[0] == null || msgArgs[1] == null || TextUtils.isEmpty(msgArgs[0])
                    || TextUtils.isEmpty(msgArgs[1])) {
                return true;
            }
            setVisibility(VISIBLE);

            showYingyongbaoTip(msgArgs[2], msgArgs[1], msgArgs[0]);
            // Records the startup flag and the display statistic only after the tip has been
            // built.
            StartupFlags.addFlag(67108864);
            StatManager2.getInstance().reportUserBehavior("N440");

        } else if (type == 4096) {
            setVisibility(VISIBLE);
            showNewYearTip();
        } else if (type == 8192) {
            setVisibility(VISIBLE);
            // The data object is the message text itself; its button opens window 102 through
            // bubbleKind 13.
            this.extra = bytes;
            message = (String) bytes;
            bubbleKind = 13;
            buttonText = SkinUtils.getString2(R.string.push_authorize_btn_manage);
            showDefault(0);
            fadeIn();
        } else if (type == 16384) {
            // The data is a download url. The tip appears only if the download manager has a task
            // for it; otherwise nothing is shown and visibility stays as it was.
            extra = bytes;
            if (bytes instanceof String) {
                DownloadTask task = BrowserEngineManager
                        .getInstance()
                        .getDownloadManager()
                        .getTaskByUrlAny((String) bytes);
                if (task != null) {
                    setVisibility(VISIBLE);
                    payload = bytes;
                    // Bit 30 of the task's extra flags selects the game-reservation wording with
                    // the app name; any other task gets the wifi-reservation wording with the file
                    // name.
                    if ((task.getExtFlags() & 0x40000000) > 0) {
                        message = SkinUtils.getFormattedString(
                                R.string.download_business_game_reservation_msg_bubble_install_content,
                                new Object[] {
                                    task.getAppName()
                                });
                    } else {
                        message = SkinUtils.getFormattedString(
                                R.string.download_business_wifi_reservation_msg_bubble_install_content,
                                new Object[] {
                                    task.getFileName()
                                });
                    }
                    bubbleKind = 14;
                    buttonText = SkinUtils.getString2(R.string.install);
                    showDefault(0);
                    fadeIn();
                }
            }

        } else if (type == 65536) {
            // The data is one string of four fields separated by ';': message, url, client id and
            // source url. For example "Ready;u;c;s" shows "Ready" and later downloads "u" for
            // client "c". The message therefore cannot itself contain ';'.
            extra = bytes;
            if (bytes instanceof String) {
                // Needs at least four fields, because indices 1 to 3 are read unchecked.
                String[] msgArgs = ((String) bytes).split(";");
                message = msgArgs[0];
                DownloadTaskInfo2 downloadTask = new DownloadTaskInfo2();
                downloadTask.url = msgArgs[1];
                downloadTask.clientId = msgArgs[2];
                downloadTask.sourceUrl = msgArgs[3];
                downloadTask.wifiOnly = false;
                payload = downloadTask;
                setVisibility(VISIBLE);
                bubbleKind = 15;
                buttonText = SkinUtils.getString2(R.string.install);
                showDefault(0);
                fadeIn();
            }

        }
        return result;
    }

    /**
     * The close icon and text colours were picked from pad and night-mode state when the views
     * were built, so they are applied again here when the theme changes.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (closeButton != null) {
            closeButton.setImageIds(DeviceUtils.isPad() ? com.tencent.mtt.R.drawable.theme_pushtips_pad_btn_close
                    : com.tencent.mtt.R.drawable.theme_pushtips_btn_close, BackgroundBase.NONE,
                    DeviceUtils.isPad() ? com.tencent.mtt.R.drawable.theme_pushtips_pad_btn_close_press
                            : com.tencent.mtt.R.drawable.theme_pushtips_btn_close_press,
                    BackgroundBase.NONE);
        }

        if (messageText != null) {
            if (DeviceUtils.isPad()) {
                if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                    messageText.setSelectedColors(com.tencent.mtt.R.color.msg_tips_pad_text_normal_night,
                            com.tencent.mtt.R.color.msg_tips_pad_text_pressed_night);
                } else {
                    messageText.setSelectedColors(com.tencent.mtt.R.color.msg_tips_pad_text_normal,
                            com.tencent.mtt.R.color.msg_tips_pad_text_pressed);
                }
            } else {
                messageText.setSelectedColors(com.tencent.mtt.R.color.msg_tips_text_normal,
                        com.tencent.mtt.R.color.msg_tips_text_pressed);

            }
        }
    }

    /**
     * Same as setupPush with align fixed at 0; dataFlag becomes layoutMode.
     */
    public void setupPushSimple(int msgId, int msgType, String message, String sourceTag, String secondaryText,
                                int closeFlag,
                                int autoDismissTimeout, byte flags, int dataFlag) {
        setupPush(msgId, msgType, message, sourceTag, secondaryText, closeFlag, autoDismissTimeout, flags, 0, dataFlag);
    }

    /**
     * Stores what show and the click handlers later read: ids, source tag, flags and the button
     * label. The align argument is not read here.
     */
    public void setupPush(int msgId, int msgType, String message, String sourceTag, String secondaryText,
                          int closeFlag, int autoDismissTimeout,
                          byte flags, int align, int bottomMargin) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.message = NotificationHelper.replaceNickPlaceholder(message);
        this.sourceTag = sourceTag;
        buttonText = secondaryText;
        this.flags = flags;

        // closeFlag 0 means the tip dismisses itself; any other value leaves it up until the user
        // or code closes it.
        if (closeFlag == 0) {
            final int MAX_TIMEOUT = 300;

            // Timeout is in seconds and capped at 300; for example 600 becomes 300, so message 1
            // is sent after 300000 ms.
            autoDismissTimeout = autoDismissTimeout > MAX_TIMEOUT ? MAX_TIMEOUT : autoDismissTimeout;
            handler.sendEmptyMessageDelayed(1, 1000 * autoDismissTimeout);
        }

        // The bottomMargin argument is stored as the layout mode, where 7 means full-width params.
        layoutMode = bottomMargin;
    }

    /** Holds the auto-dismiss countdown while a video plays over the tips. */
    public void pauseTips() {
        handler.removeMessages(1);
    }

    /** Lets held tips go a few seconds after playback stops. */
    public void resumeTips() {
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    public void setClickEvent(ClickEvent clickEvent) {
        this.clickEvent = clickEvent;
    }

    /**
     * Push bubble. A click event of type 6, 8, 9 or 10 gets the taller style 2 bar with XML rich
     * text; anything else, including no event, gets style 0 with plain text. It slides in only
     * when the build succeeded.
     */
    private boolean showBubble(byte[] headIconData) {
        bubbleKind = 2;
        boolean result;
        if (clickEvent != null) {
        }

        // The true flag makes applyBubble parse message as XML through buildTextItems rather than
        // as plain text.
        if (clickEvent == null || (clickEvent.eventType != 6 && clickEvent.eventType != 8
                && clickEvent.eventType != 9 && clickEvent.eventType != 10)) {
            result = applyBubble(0, headIconData, false);
        } else {
            result = applyBubble(2, headIconData, true);
        }

        // A failed rich-text build is not animated, and its false result propagates back to show.
        if (result) {
            animateIn();
        }
        return result;
    }

    /**
     * Same pattern as the other built-in tips: fixed message and button strings, a bubbleKind for
     * the action, a style 0 plain bar, then a fade-in. The action clears the recovery state
     * through AbnormalRecoveryManager.
     */
    private void showAbnormalRecoverTip() {
        message = SkinUtils.getString2(R.string.abnormal_recover_message);

        bubbleKind = 1;
        buttonText = SkinUtils.getString2(R.string.abnormal_recover_ok);
        showDefault(0);

        fadeIn();
    }

    private void showDefaultBrowserTip() {
        message = SkinUtils.getString2(R.string.setting_default_browser_bubble_message);

        bubbleKind = 4;
        buttonText = SkinUtils.getString2(R.string.setting_default_browser_bubble_btn_text);
        showDefault(0);

        fadeIn();
    }

    private void showSkinTip() {
        message = SkinUtils.getString2(R.string.setting_skin_bubble_message);

        bubbleKind = 16;
        buttonText = SkinUtils.getString2(R.string.setting_skin_bubble_btn_text);
        showDefault(0);

        fadeIn();
    }

    private void showNewYearTip() {
        message = SkinUtils.getString2(R.string.splash_new_year_eggs_skin_tip);

        bubbleKind = 12;
        buttonText = SkinUtils.getString2(R.string.splash_new_year_eggs_tips_backup);
        showDefault(0);

        fadeIn();
    }

    /**
     * bubbleKind 6 gets the narrower button and no close button at all; its action only hides the
     * bar.
     */
    private void showClipboardTip() {
        message = SkinUtils.getString2(R.string.clipboard_draft_tips);
        buttonText = SkinUtils.getString2(R.string.i_know);

        bubbleKind = 6;
        showDefault(0);

        fadeIn();
    }

    /**
     * The action of bubbleKind 3 hides the bar and opens settings window 104; the bar slides in
     * instead of fading.
     */
    private void showSettingsTip() {
        bubbleKind = 3;
        buttonText = SkinUtils.getString2(R.string.menu_tab_settings);

        messageIndex = 0;
        if (messageIndex == 0) {
            message = "设置我为默认浏览器，才有更快的上网速度哦！";
            showDefault(0);
        } else if (messageIndex == 1) {
            message = "这是消息类型的测试文字\r\n" +
                    "联系电话：123.\r\n" +
                    "%^&$^%&^^%xxxx\r\n" +
                    "笑嘻嘻笑嘻嘻笑嘻嘻系\r\n" +
                    "jtajfdoahfdoafho\r\n" +
                    "这是内容类型为1的测试文字\r\n" +
                    "%^&$^%&^^%xxxx\r\n" +
                    "联系电话：.\r\n" +
                    "笑嘻嘻笑嘻嘻笑嘻嘻系\r\n" +
                    "jtajfdoahfdoafho";
            secondaryText = "123";
            bubbleKind = 0;
            showDefault(0);
        } else if (messageIndex == 2) {
            message = "<p sp=\"2\"><txt color=\"ffff0000\" size=\"14\" ul=\"true\">作者：韩寒（主编）</txt></p>" +
                    "<p ep=\"3\"><txt>简介：14个月精心打磨，愿读者享受简单的快乐。" +
                    "愿读者享受简单的快乐。" +
                    "愿读者享受简单的快乐。" +
                    "愿读者享受简单的快乐。" +
                    "愿读者享受简单的快乐。</txt></p>" +
                    "<p sp=\"3\"><star>4</star><txt color=\"ffff0000\">7.8分</txt></p>";

            bubbleKind = 0;
            applyBubble(2, null, true);
        } else if (messageIndex == 3) {
            message = "<p><txt ul=\"true\">新书推荐：《一个：很高兴见到你》</txt></p>" +
                    "<p><txt color=\"ffff0000\" size=\"14\">作者：韩寒（主编）</txt></p>" +
                    "<p ep=\"3\"><txt>简介：14个月精心打磨，愿读者</txt><txt color=\"ff00ffff\" size=\"16\">享受</txt><txt>阅读的</txt><txt color=\"ffff00ff\">简单</txt><txt>快乐。</txt></p>" +
                    "<p sp=\"3\"><star>4</star><txt color=\"ffff0000\">7.8分</txt></p>";

            bubbleKind = 0;
            applyBubble(2, null, true);
        }

        animateIn();
    }

    private void showWebviewTip() {
        message = SkinUtils.getString2(R.string.webview_relayout);

        bubbleKind = 7;
        buttonText = SkinUtils.getString2(R.string.menu_tab_settings);
        showDefault(0);

        fadeIn();
    }

    /**
     * The order of the three adds is the contract with handleAction, which reads index 0 as id, 1
     * as size and 2 as url.
     */
    private void showYingyongbaoTip(String id, String size, String downloadUrl) {
        actionArgs.clear();
        actionArgs.add(id);
        actionArgs.add(size);
        actionArgs.add(downloadUrl);

        message = SkinUtils.getString2(R.string.dl_yingyongbao_tips_message);

        bubbleKind = 9;
        buttonText = SkinUtils.getString2(R.string.dl_yingyongbao_tips_btn);
        showDefault(0);

        fadeIn();
    }

    /**
     * Starts transparent and offset by its own height, below the final position on phones and
     * above it on pads, then slides to 0 over 250 ms. Before the first layout getHeight is 0, so
     * only the fade shows.
     */
    private void animateIn() {
        ViewAnimUtils.setAlpha(this, 0f);
        if (DeviceUtils.isPad()) {
            // Pad bars sit at the top, so they enter from above.
            ViewAnimUtils.setTranslationY(this, -this.getHeight());
        } else {
            ViewAnimUtils.setTranslationY(this, this.getHeight());
        }
        ViewAnimator.animate(this)
                .alpha(1.0f)
                .translationY(0.0f)
                .setDuration(250L)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Fade only, with no translation, for the plain built-in tips.
     */
    private void fadeIn() {
        ViewAnimUtils.setAlpha(this, 0f);
        ViewAnimator.animate(this)
                .alpha(1.0f)
                .setDuration(250L)
                .start();
    }

    /**
     * Only the clipboard tip uses the short button width.
     */
    private int getButtonWidth() {
        return bubbleKind == 6 ? iKnowWidth : restoreWidth;
    }

    /**
     * Runs the action for the current bubbleKind. True means it has already hidden or started
     * hiding the bar; false, returned for kinds 9, 12, 13, 14, 15 and any kind without a branch,
     * tells the click listeners to call hide themselves.
     */
    boolean handleAction() {
        if (bubbleKind == 1) {
            hide();
            AbnormalRecoveryManager.getInstance().recover();
            StatManager2.getInstance().reportUserBehavior("H131");
            StatManager2.getInstance().notifyBackground(false);
            return true;
        } else if (bubbleKind == 2) {
            // The push click is dispatched before the exit animation starts.
            PushClickHandler.handleClick(clickEvent, sourceTag);
            hideAnimated();
            return true;
        } else if (bubbleKind == 3) {
            hideAnimated();
            Bundle bundle = new Bundle();
            bundle.putInt("ViewID", 1);
            bundle.putInt("button", 9);
            // Every settings tip opens window 104; the bundle values choose which view opens in
            // it.
            FunctionWindowManager.getInstance().startWindow(104, bundle);
            StatManager2.getInstance().reportUserBehavior("N56");
            return true;
        } else if (bubbleKind == 6) {
            hideAnimated();
            return true;
        } else if (bubbleKind == 4) {
            hideAnimated();
            Bundle bundle = new Bundle();
            bundle.putInt("ViewID", 1);
            bundle.putInt("showSecondView", 13);
            bundle.putBoolean("needAnimation", false);
            FunctionWindowManager.getInstance().startWindow(104, bundle);
            StatManager2.getInstance().reportUserBehavior("AWNM2");
            return true;
        } else if (bubbleKind == 16) {
            hideAnimated();
            Bundle bundle = new Bundle();
            bundle.putInt("ViewID", 1);
            bundle.putInt("showSecondView", 29);
            bundle.putBoolean("needAnimation", false);
            FunctionWindowManager.getInstance().startWindow(104, bundle);
            return true;
        } else if (bubbleKind == 7) {
            StatManager2.getInstance().reportUserBehavior("N352");
            hideAnimated();
            Bundle bundle = new Bundle();
            bundle.putInt("ViewID", 7);
            bundle.putInt("button", 4);
            FunctionWindowManager.getInstance().startWindow(104, bundle);
            return true;
        } else if (bubbleKind == 9) {
            // Hides immediately rather than animating; the download starts whether or not the bar
            // is still on screen.
            hide();
            String downloadId = null;
            String downloadSize = null;
            String downloadUrl = null;
            // showYingyongbaoTip always adds exactly three entries, so once size is above 0
            // indices 1 and 2 exist.
            if (actionArgs.size() > 0) {
                if (actionArgs.get(0) != null) {
                    downloadId = actionArgs.get(0).toString();
                }

                if (actionArgs.get(1) != null && actionArgs.get(1).toString() != null) {
                    downloadSize = actionArgs.get(1).toString();
                }

                if (actionArgs.get(2) != null) {
                    downloadUrl = actionArgs.get(2).toString();
                }
            }
            final DownloadManager2 mDownloadManager = BrowserEngineManager.getInstance().getDownloadManager();
            // Any existing task for the same url is deleted together with its file, so the new
            // task starts from scratch.
            DownloadTask task = mDownloadManager.getTaskByUrlAny(downloadUrl);
            if (task != null) {
                mDownloadManager.deleteTaskAndFile(task.getTaskId(), true);
            }

            DownloadTaskInfo2 downloadTask = new DownloadTaskInfo2();
            downloadTask.clientId = downloadId;
            downloadTask.url = downloadUrl;
            // Size "1024" gives fileSize 1024; a missing size gives 0.
            downloadTask.fileSize = downloadSize == null ? 0 : Long.parseLong(downloadSize);
            downloadTask.fileFolderPath = AppFileHelper.getDownloadRootDir().getPath();
            downloadTask.wifiOnly = true;
            downloadTask.startDirectly = true;
            downloadTask.showNotification = true;
            mDownloadManager.createTask(downloadTask);
            StatManager2.getInstance().reportUserBehavior("N441");
        } else if (bubbleKind == 12) {
            // Switches to a fixed skin, then shows a toast whose click posts the skin centre
            // address.
            SkinManager storeContenObj = BrowserEngineManager.getInstance().getSettingsStore();
            if (storeContenObj != null) {
                storeContenObj.switchSkinByIndex("lsjd", 0);

                NotifyToast toast = new NotifyToast(SkinUtils.getString2(R.string.splash_new_year_eggs_tips_backup_toast)
                        + SkinUtils.getString2(R.string.comma), SkinUtils
                                .getString2(R.string.home_nav_card_click_look_detail),
                        0);
                toast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserEngineManager
                            .getInstance()
                            .postMessageWithArg("qb://setting/skin_center", (byte) -1, 33);
                    }
                });

                toast.show();
            }

            // Runs even when the settings store is missing, so this tip is not offered again
            // either way.
            BrowserEngineManager.getInstance().getAppConfig().setShowNewYearEggsTip(false);
        } else if (bubbleKind == 13) {
            FunctionWindowManager.getInstance().startWindow(102);
        } else if (bubbleKind == 14) {
            // Looks the task up again by url at tap time and installs its downloaded file,
            // recording an install statistic; a task removed in the meantime is skipped silently.
            if (payload instanceof String) {
                DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager()
                        .getTaskByUrlAny((String) payload);
                if (task != null) {
                    FileUtils2.installApk(task.getFullFilePath());

                    DownloadStatManager.StatEntry entry = new DownloadStatManager.StatEntry();
                    entry.action = "4";
                    entry.ext = "4";
                    entry.packageName = task.getPackageName();
                    entry.url = task.getUrl();
                    entry.source = DownloadStatManager.getTaskSource(task);
                    DownloadStatManager.getInstance().addStat(entry);
                }
            }
            payload = null;
        } else if (bubbleKind == 15) {
            // Starts the download described by the fields parsed in setupContent; the payload is
            // dropped afterwards so a second tap does nothing.
            if (payload instanceof DownloadTaskInfo2) {
                StatManager2.getInstance().reportUserBehavior("ATNX38");
                BrowserEngineManager.getInstance().getDownloadManager().createTask((DownloadTaskInfo2) payload);
            }
            payload = null;
        }

        return false;
    }

    /**
     * Adds the button after the text so it sits to its right. The button is built only for a
     * non-empty label and a non-zero bubbleKind.
     */
    private void buildActionButton() {
        boolean needShow = !TextUtils.isEmpty(buttonText);
        // An empty label or bubbleKind 0 means no button.
        if (needShow && bubbleKind != 0) {

            int width = getButtonWidth();
            actionButton = new StyledButton(getContext(), 7);
            LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(width, buttonHeight);
            lpButton.leftMargin = contentLeftMargin;
            lpButton.rightMargin = lpButton.leftMargin;
            lpButton.gravity = Gravity.CENTER_VERTICAL;
            actionButton.setLayoutParams(lpButton);
            actionButton.setText(buttonText);
            addView(actionButton);

            // Runs the action first, falls back to hide when the action did not hide the bar, then
            // reports the tap with action code 2.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!handleAction()) {
                        hide();
                    }
                    ForegroundServiceManager.getInstance().reportAction(msgId, msgType, 2, 0);
                }
            });
        } else {
            // clearViews resets actionButton before each rebuild, so this branch only has work
            // when a builder is called without it.
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after buildActionButton, because the left padding depends on whether a visible
     * action button exists. The clipboard tip gets no close button.
     */
    private void buildCloseButton() {
        if (bubbleKind == 6) {
            return;
        }

        closeButton = new DrawableHost(this.getContext());

        LinearLayout.LayoutParams lpCloseButton;
        // On the taller phone bar the icon is pinned to the top-right corner using the close
        // margins as padding; otherwise it fills the bar height and is centred.
        if (barStyle == 2 && !DeviceUtils.isPad()) {
            lpCloseButton = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lpCloseButton.gravity = Gravity.TOP | Gravity.RIGHT;

            closeButton.setPadding(closeButton.getPaddingLeft(), closeTopMargin, closeRightMargin,
                    closeButton.getPaddingBottom());

        } else {
            lpCloseButton = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            lpCloseButton.gravity = Gravity.CENTER;

            // Without a visible action button the icon gets extra left padding, so it does not
            // touch the message text.
            int paddingLeft = closeRightMargin;
            if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
                paddingLeft = closeButton.getPaddingLeft();
            }
            closeButton.setPadding(paddingLeft, closeButton.getPaddingTop(), closeRightMargin,
                    closeButton.getPaddingBottom());

        }

        closeButton.setLayoutParams(lpCloseButton);
        // Uses the pad or phone icon and a theme colour; onThemeChanged later swaps in the pressed
        // variants.
        closeButton.setImageIds(
                DeviceUtils.isPad() ? com.tencent.mtt.R.drawable.theme_pushtips_pad_btn_close
                        : com.tencent.mtt.R.drawable.theme_pushtips_btn_close, 0, 0,
                com.tencent.mtt.R.color.theme_common_color_b1);
        closeButton.setUseMaskForNightMode(true);
        addView(closeButton);

        // Each kind records its own dismissal side effect, then every branch ends in the same
        // animated hide.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubbleKind == 1) {
                    AbnormalRecoveryManager.getInstance().setNeedRecover(false);
                    StatManager2.getInstance().reportUserBehavior("H130");
                    StatManager2.getInstance().notifyBackground(false);
                } else if (bubbleKind == 2) {
                    // Closing the resume-download push with this exact source tag pauses every
                    // waiting download instead of reporting the click.
                    if ("downoad_resume_push_msg".equals(sourceTag)) {
                        BrowserEngineManager.getInstance().getDownloadManager()
                                .pauseAllWaiting();
                    } else {
                        if (clickEvent != null) {
                            PushClickHandler.onClickEvent(clickEvent);
                        }

                        // Messages with msgType 0 are closed without a report.
                        if (msgType != 0) {
                            ForegroundServiceManager.getInstance().reportAction(msgId, msgType, 4, 1);
                        }
                    }
                } else if (bubbleKind == 4) {
                    StatManager2.getInstance().reportUserBehavior("AWNM3");
                } else if (bubbleKind == 16) {

                } else if (bubbleKind == 12) {
                    BrowserEngineManager.getInstance().getAppConfig().setShowNewYearEggsTip(false);
                } else if (bubbleKind == 14) {
                    payload = null;
                }

                // Reached for every bubbleKind that has a close button.
                hideAnimated();
            }
        });
    }

    /**
     * The argument is passed to applyBubble as the bar style, so showDefault(0) means a style 0
     * bar with plain text.
     */
    private void showDefault(int headIconWidth) {
        applyBubble(headIconWidth, null, false);
    }

    /**
     * Rebuilds the whole bar in a fixed order: height, cleared children, background, icon (type 1
     * only), text, action button, close button. Children are added left to right in that order.
     * Returns false only when the rich text yields nothing, which leaves the background and the
     * empty container without any buttons.
     */
    private synchronized boolean applyBubble(int barStyle, byte[] headIconBytes, boolean multiLineTest) {
        boolean result = false;

        // Sets the height and pushes layout first, so the children below are measured in the new
        // bar size.
        setBarStyle(barStyle);
        // Drops both the views and the field references, so each builder below creates fresh
        // children.
        clearViews();

        setBackgroundIds(
                DeviceUtils.isPad() ? com.tencent.mtt.R.drawable.theme_pushtips_pad_bkg
                        : com.tencent.mtt.R.drawable.theme_pushtips_bkg, 0);

        // Only push bubbles carry a head icon; setupIcon inserts it at index 0, left of the text.
        if (type == 1) {
            setupIcon(headIconBytes);
        }
        // The rich-text path replaces the single message label with one text view per XML
        // paragraph.
        if (multiLineTest) {
            if (!buildTextItems(message)) {
                return result;
            }
        } else {
            buildMessageLabel(message, secondaryText);
        }
        buildActionButton();
        buildCloseButton();

        result = true;
        return result;
    }

    // 把xml描述的文本内容，展示到控件上
    private boolean buildTextItems(String message) {
        boolean result = false;
        if (!TextUtils.isEmpty(message)) {
            List<PContent> contents = null;
            try {
                // A parse exception leaves contents null, which is handled as no content below.
                contents = PushXmlParser.parseNodes(message);
            } catch (Exception e) {
            }

            // Always null here after clearViews, so every build gets a new container with the
            // shared left margin.
            if (textContainer == null) {
                LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 1f);
                textContainer = new ThemeLinearLayout(getContext());
                textContainer.setGravity(Gravity.CENTER_VERTICAL);
                textContainer.setOrientation(LinearLayout.VERTICAL);
                lp.leftMargin = contentLeftMargin;
                textContainer.setLayoutParams(lp);
                addView(textContainer);
            }
            // Nothing parsed means the build fails, and applyBubble then skips the buttons.
            if (contents == null || contents.size() == 0) {
                return result;
            }

            if (contents != null && contents.size() > 0) {
                for (PContent con : contents) {

                    if (con instanceof PContentGroup) {
                        List<PContent> list = con.getChildren();
                        if (list == null) {
                            continue;
                        }

                        // 段前空格
                        String spacePrefix = con.getExtra("sp");
                        // sp="N" prefixes N ideographic spaces to the first child's text, but only
                        // when ep is absent; ep is turned into left padding by getStarPadding
                        // instead. For example sp="2" adds two U+3000 characters before the first
                        // run.
                        String epSpacePrefix = con.getExtra("ep");
                        if (spacePrefix != null && epSpacePrefix == null) {
                            int size = Integer.valueOf(spacePrefix);
                            for (int i = 0; i < size; i++) {
                                String space = "\u3000";
                                list.get(0).url = space + list.get(0).url;
                            }
                        }

                        // Collects every child of the paragraph into one styled string, so a
                        // paragraph with several txt runs becomes a single text view.
                        SpannableStringBuilder contentSpanBuilder = new SpannableStringBuilder();
                        for (PContent child : list) {
                            if (child instanceof PContentText) { // 文字内容
                                PContentText cont = (PContentText) child;
                                // Each run gets its own size, colour and optional underline across
                                // its whole length.
                                SpannableString contentSpan = new SpannableString(cont.url);

                                // 字体大小
                                int textSize = PContentText.TEXT_SIZE;
                                String sizeStr = cont.getExtra("size");
                                try {
                                    if (sizeStr != null) {
                                        // The size attribute is read in dp and converted to
                                        // pixels; a missing or invalid size keeps the PContentText
                                        // default.
                                        textSize = SkinUtils.dpToPx(Integer.valueOf(sizeStr));
                                    }
                                } catch (Exception e) {
                                }
                                contentSpan.setSpan(new AbsoluteSizeSpan(textSize), 0, cont.url.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // 字体颜色
                                int textColor = getDefaultTextColor();
                                String colorStr = cont.getExtra("color");
                                try {
                                    if (colorStr != null) {
                                        // The colour attribute is hex without '#', for example
                                        // "ff00ff00" becomes "#ff00ff00" for Color.parseColor. A
                                        // bad value keeps the default text colour.
                                        textColor = Color.parseColor("#" + colorStr);
                                    }
                                } catch (Exception e) {
                                }

                                contentSpan.setSpan(new ForegroundColorSpan(textColor), 0, cont.url.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // 是否显示下划线
                                boolean isUnderLine = false;
                                // Only "true" (in any case) turns the underline on; any other
                                // value or a missing attribute leaves it off.
                                String ul = cont.getExtra("ul");
                                try {
                                    if (ul != null)
                                        isUnderLine = Boolean.valueOf(ul);
                                } catch (Exception e) {
                                }
                                if (isUnderLine) {
                                    contentSpan.setSpan(new UnderlineSpan(), 0, cont.url.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                contentSpanBuilder.append(contentSpan);

                            } else if (child instanceof PContentItem) {
                                // 段前空格
                                for (int n = 0; n < child.url.length(); n++) {
                                    // A star item keeps the leading ideographic spaces added
                                    // through sp, so the indent still shows before the stars.
                                    char c = child.url.charAt(n);
                                    if ('\u3000' == c) {
                                        contentSpanBuilder.append(c);
                                    } else {
                                        break;
                                    }
                                }

                                int starNum = Integer.valueOf(child.url.replace("\u3000", "").trim());
                                for (int m = 0; m < starNum; m++) {
                                    Drawable star = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.star);
                                    star.setBounds(0, 0, star.getIntrinsicWidth(), star.getIntrinsicHeight());
                                    // Each star is an ImageSpan drawn over a one-character
                                    // placeholder, so the text view shows the drawable in place of
                                    // the "a".
                                    String imageDesc = "a";
                                    SpannableString contentSpan = new SpannableString(imageDesc);
                                    ImageSpan span = new ImageSpan(star, ImageSpan.ALIGN_BASELINE);
                                    contentSpan.setSpan(span, 0, imageDesc.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    contentSpanBuilder.append(contentSpan);
                                }
                            }

                        }

                        // Left padding comes from the paragraph's ep value in star widths.
                        StateTextView contentText = new StateTextView(getContext());
                        contentText.setIncludeFontPadding(false);
                        contentText.setPadding(getStarPadding(con), contentText.getPaddingTop(),
                                contentText.getPaddingRight(), contentText.getPaddingBottom());
                        contentText.setEllipsize(TextUtils.TruncateAt.END);
                        // Long paragraphs are cut to two lines with an ellipsis.
                        contentText.setMaxLines(2);
                        // Uses the textSize field; the per-run sizes already live in the spans.
                        contentText.setTextSize(textSize);
                        LinearLayout.LayoutParams contentTextLp = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        contentText.setLayoutParams(contentTextLp);
                        // The span builder's contents, with their spans, become the view's text.
                        contentText.setText(contentSpanBuilder.subSequence(0, contentSpanBuilder.length()));
                        textContainer.addView(contentText);
                    }

                }
            }

            result = true;
        }
        return result;
    }

    /**
     * Same normal colours that buildMessageLabel uses, so unstyled rich text matches plain tips on
     * pad, pad night mode and phone.
     */
    private int getDefaultTextColor() {
        int defColor = SkinUtils.getColor(com.tencent.mtt.R.color.msg_tips_text_normal);
        if (DeviceUtils.isPad()) {
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                defColor = SkinUtils.getColor(com.tencent.mtt.R.color.msg_tips_pad_text_normal_night);
            } else {
                defColor = SkinUtils.getColor(com.tencent.mtt.R.color.msg_tips_pad_text_normal);
            }
        }
        return defColor;
    }

    /**
     * ep="N" gives N times the star drawable's intrinsic width; for example ep=3 with a 20 px star
     * gives 60 px. Without ep, or when the drawable is missing, it gives 0.
     */
    private int getStarPadding(PContent con) {

        String epSp = con.getExtra("ep");
        if (epSp != null) {
            Drawable star = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.star);
            if (star != null) {
                return Integer.valueOf(epSp) * star.getIntrinsicWidth();
            }
        }

        return 0;
    }

    /**
     * Clearing these references matters because the builders reuse a view whenever its field is
     * not null.
     */
    private void clearViews() {
        removeAllViews();

        messageText = null;
        textContainer = null;
        headIconView = null;
        closeButton = null;
        actionButton = null;
    }

    /**
     * Cancels auto-dismiss, resets alpha and offset, then fades out toward the same edge the bar
     * entered from: down on phones, up on pads. When the 250 ms animation ends it calls hide.
     */
    public void hideAnimated() {
        handler.removeMessages(1);

        ViewAnimUtils.setAlpha(this, 1f);
        ViewAnimUtils.setTranslationY(this, 0f);

        // Whichever runs first between the end callback and message 2 does the hide; the end
        // callback removes message 2.
        ViewAnimator anim = ViewAnimator.animate(this)
                .alpha(0.0f)
                .translationY(DeviceUtils.isPad() ? (float) -this.getHeight() : this.getHeight())
                .setDuration(250L)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Prevents the fallback hide from running after this one.
                        handler.removeMessages(2);
                        hide();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                });
        anim.start();

        // Fallback in case the end callback does not arrive; it hides only if the bar is still not
        // GONE.
        handler.sendEmptyMessageDelayed(2, 260L);
    }

    /**
     * Full teardown: cancels auto-dismiss, detaches from the content area, forgets the button
     * label and stops tab tracking. Showing again needs a new show call and re-attaching by the
     * caller.
     */
    public void hide() {
        handler.removeMessages(1);
        setVisibility(View.GONE);
        BrowserTabManager windowManager = BrowserEngineManager.getInstance().getWindowManager();
        // Assumes a window manager is present; unlike show, no null check is made here.
        windowManager.removeContentView(this);
        buttonText = null;

        // 自己需要作为TaskListener移除
        BrowserTabManager tabController = BrowserEngineManager.getInstance().getWindowManager();
        // Without this, later tab events would toggle the visibility of a detached bar.
        tabController.removeWindowListener(this);

        // 通知tabcontroller移除pushTipsView
        tabController.clearPushView();

    }

    /**
     * Tab switching only toggles visibility; the bar stays attached with its content intact.
     */
    private void hideView() {
        setVisibility(View.GONE);
    }

    private void showView() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Reports the auto-dismissal only when the user could see the bar, not when it was hidden on
     * another tab; the hide animation runs either way.
     */
    void onAutoDismiss() {
        if (getVisibility() == View.VISIBLE) {
            ForegroundServiceManager.getInstance().reportAction(msgId, msgType, -1, 2);
        }
        hideAnimated();
    }

    /**
     * Needs more than 4 bytes to try decoding. A bitmap that fails to decode hides the icon view,
     * and so does missing data when a view exists.
     */
    private void setupIcon(byte[] headIconBytes) {
        // Very short data is treated the same as no icon.
        if (headIconBytes != null && headIconBytes.length > 4) {
            // Inserted at index 0 so it sits left of every other child.
            if (headIconView == null) {
                headIconView = new DrawableHost(this.getContext());

                addView(headIconView, 0);
            }
            Bitmap bm = BitmapDecoder.decode(headIconBytes);

            // 可以解析成bitmap
            if (bm != null) {
                headIconView.setEnabled(false);

                int w = bm.getWidth();
                int h = bm.getHeight();
                LinearLayout.LayoutParams lp;
                // Only a bitmap smaller than the box in both dimensions keeps its natural size;
                // for example a 40×40 bitmap in a 96×72 box stays 40×40.
                if (w < headIconWidth && h < headIconHeight) {
                    lp = new LinearLayout.LayoutParams(w, h);
                    headIconView.setImageBitmap(bm);
                } else {
                    lp = new LinearLayout.LayoutParams(headIconWidth, headIconHeight);
                    Bitmap bmOut;
                    try {
                        // A square source is scaled to width × width; for example 200×200 into a
                        // 96×72 box gives a 96×96 bitmap inside a 96×72 layout slot. Non-square
                        // sources are scaled to exactly the box.
                        bmOut = Bitmap.createScaledBitmap(bm, headIconWidth, w == h ? headIconWidth : headIconHeight,
                                true);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError the method returns early, so the view keeps no new
                        // bitmap and none of the layout settings below are applied.
                        return;
                    }

                    headIconView.setImageBitmap(bmOut);
                }
                lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                headIconView.setLayoutParams(lp);
                headIconView.setUseMaskForNightMode(true);
                headIconView.setVisibility(View.VISIBLE);
            } else {
                // Bytes that do not decode hide the icon, and the bar falls back to a text-only
                // layout.
                headIconView.setVisibility(View.GONE);
            }
        } else if (headIconView != null) {
            headIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the plain-text label once per rebuild. An empty message adds nothing and returns the
     * current field, which is null after clearViews.
     */
    private StateTextView buildMessageLabel(String message, String secondaryLabel) {
        // With no text the action button and close button are still added by applyBubble.
        if (TextUtils.isEmpty(message)) {
            return messageText;
        }

        // Colours are chosen for pad and night mode here; onThemeChanged re-applies them later.
        if (messageText == null) {
            LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1f);
            messageText = new StateTextView(this.getContext());
            messageText.setGravity(Gravity.CENTER_VERTICAL);
            messageText.setTextSize(textSize);
            if (DeviceUtils.isPad()) {
                if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                    messageText.setSelectedColors(com.tencent.mtt.R.color.msg_tips_pad_text_normal_night,
                            com.tencent.mtt.R.color.msg_tips_pad_text_pressed_night);
                } else {
                    messageText.setSelectedColors(com.tencent.mtt.R.color.msg_tips_pad_text_normal,
                            com.tencent.mtt.R.color.msg_tips_pad_text_pressed);
                }
            } else {
                messageText.setSelectedColors(com.tencent.mtt.R.color.msg_tips_text_normal,
                        com.tencent.mtt.R.color.msg_tips_text_pressed);

            }
            messageText.setEllipsize(TextUtils.TruncateAt.END);
            messageText.setMaxLines(2);

            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the action button, the tap is reported with action code 1 before the
                    // action runs.
                    ForegroundServiceManager.getInstance().reportAction(msgId, msgType, 1, 0);
                    if (!handleAction()) {
                        hide();
                    }
                }
            });

            messageText.setText(message);
            // Highlights the secondary text inside the message with its own normal and pressed
            // colours.
            if (!TextUtils.isEmpty(secondaryLabel)) {
                messageText.setHighlightRange(secondaryLabel, com.tencent.mtt.R.color.msg_tips_hight_light_text_normal,
                        com.tencent.mtt.R.color.msg_tips_hight_light_text_pressed);
            }

            lpText.leftMargin = contentLeftMargin;
            messageText.setLayoutParams(lpText);

            addView(messageText);
        }

        return messageText;
    }

}
