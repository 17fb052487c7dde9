/*
 * Keeps one dialog that shows a FindInPageBar as a window pinned to the top of the screen, one bar
 * high, placed below the status bar when the status bar can show. showDialog only creates the
 * instance. show builds a new container and bar each time, makes the bar its dismiss listener and
 * sizes the window; onStart then posts repeated focus and keyboard requests through
 * messageHandler. The window is non-modal and watches outside touches: a touch outside makes it
 * non-focusable so the page beneath gets input, and a touch on the bar makes it focusable again.
 * dismiss clears the web view's highlights and drops the static instance, so the next showDialog
 * builds a fresh dialog.
 */
package com.tencent.mtt.browser.findinpage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class FindInPageDialog extends BaseDialog {
    /**
     * Set by showDialog and cleared in dismiss; FindInPageBar checks it for null before hiding.
     */
    private static FindInPageDialog instance = null;
    private View anchorView = null;
    FindInPageBar findBar = null; //用于输入关键字
    private FrameLayout container = null; //用于附加关键字输入条
    private int barHeight = 0; //关键字输入条高度
    private int statusBarHeight = 0; //状态栏高度
    /**
     * Cleared by an outside touch in onTouchEvent; the container reads it to remove
     * FLAG_NOT_FOCUSABLE when the bar is touched.
     */
    public boolean windowFocusable = true;

    public MessageHandler messageHandler = new MessageHandler();

    /**
     * Message 1 focuses the edit box and shows the soft keyboard. Message 2 repositions the window
     * via relayout.
     */
    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    if (findBar != null && findBar.getInputField() != null) {
                        // An already focused box only keeps its focus; otherwise focus is
                        // requested and the cursor is moved to the end.
                        if (findBar.getInputField().isFocused()) {
                            findBar.getInputField().keepFocus();
                        } else {
                            findBar.focusInput();
                        }
                        MttEditTextViewNew editText = findBar.getInputField().getEditText();
                        if (editText != null) {
                            editText.showSoftInput();
                        }
                    }
                    break;
                case 2:

                    relayout();
                    break;
            }
        }
    }

    //关键字输入条是通过Dialog来显示的
    private FindInPageDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        barHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_height);

        Window window = getWindow();
        // Not-touch-modal lets touches outside the bar reach the windows behind it; watch-outside
        // delivers those touches to onTouchEvent as ACTION_OUTSIDE.
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setBackgroundDrawableResource(com.tencent.mtt.R.drawable.transparent);
        BrowserEngineManager.getInstance().getWidgetManager();
        int y = 0;
        // The window sits below the status bar when the status bar can be shown, and at the very
        // top otherwise.
        if (FullscreenManager.canShowStatusBar((Window) null)) {
            if (statusBarHeight == 0) {
                statusBarHeight = DeviceUtils.getStatusBarHeight();
            }
            y = statusBarHeight;
        } else {
            y = 0;
        }
        setPosition(Gravity.TOP, y);
        getWindow().setLayout(DeviceUtils.getScreenWidth(), barHeight);
    }

    /**
     * Creates the dialog but does not display it; the caller still has to call show on the
     * instance.
     */
    public static void showDialog(Context context) {
        if (instance == null) {
            instance = new FindInPageDialog(context);
        }
    }

    public static FindInPageDialog getInstance() {
        return instance;
    }

    /**
     * A zero offset means no room is kept for the status bar, so the window is made fullscreen;
     * any other offset removes that flag.
     */
    public void setPosition(int gravity, int y) {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = gravity;
        lp.y = y;

        if (y == 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; // 0x00000400
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); // 0x00000400
        }

        w.setAttributes(lp);
    }

    /**
     * Focuses at once, then posts three more focus-and-keyboard requests at 200, 250 and 400 ms;
     * each one is handled by message 1.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (findBar != null) {
            findBar.focusInput();
        }

        messageHandler.sendEmptyMessageDelayed(1, 200);
        messageHandler.sendEmptyMessageDelayed(1, 250);
        messageHandler.sendEmptyMessageDelayed(1, 400);

    }

    /**
     * The bar is registered as dismiss listener before display, and it is attached by
     * setContentView before reapplyKeyword searches. The window is then sized and positioned by
     * refreshLayout before super.show.
     */
    @Override
    public void show() {
        final Context context = getContext();
        // add input container
        container = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // a touch on the bar makes the window focusable again
                if (!windowFocusable) {
                    FindInPageDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }

                return super.dispatchTouchEvent(ev);
            }
        };
        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        container.setLayoutParams(frameLP);
        FindInPageBar bar = new FindInPageBar(context, container);
        bar.setPadding(0, 0, 0, 0);
        bar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        findBar = bar;
        this.setOnDismissListener(findBar);

        container.addView(findBar);
        this.setContentView(container);
        findBar.reapplyKeyword();

        refreshLayout(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
        super.show();
    }

    /**
     * Routed to dismiss, so hiding also clears highlights and drops the instance.
     */
    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void dismiss() {
        HomePageView homepage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        if (homepage != null && homepage.getCurrentTab() != null) {
            PageController webpage = homepage.getCurrentTab().getCurrentPage();
            if (webpage != null) {
                if (webpage instanceof WebPageContainer) {
                    IX5WebView webView = ((WebPageContainer) webpage).getActiveWebView();
                    if (webView != null) {
                        // Removes the match highlights from the page before the dialog goes away.
                        webView.clearMatches();
                    }
                }
            }
        }
        instance = null;
        super.dismiss();
    }

    @Override
    public void onSwitchSkin() {
        super.onSwitchSkin();
        if (findBar != null) {
        }
    }

    /**
     * Recomputes the top offset, resizes the window to screen width by bar height, and resizes the
     * bar's contents to match.
     */
    public void refreshLayout(int width, int height) {
        BrowserEngineManager.getInstance().getWidgetManager();
        int y = 0;
        if (FullscreenManager.canShowStatusBar((Window) null)) {
            if (statusBarHeight == 0) {
                statusBarHeight = DeviceUtils.getStatusBarHeight();
            }
            y = statusBarHeight;
        } else {
            y = 0;
        }
        setPosition(Gravity.TOP, y);
        getWindow().setLayout(DeviceUtils.getScreenWidth(), barHeight);

        if (findBar != null) {
            findBar.refresh();
        }
    }

    /**
     * Hides the keyboard only when an anchor view is set and its bottom lies above the given
     * visible height.
     */
    public void onLayoutChanged(float visibleHeight) {
        if (anchorView != null && anchorView.getBottom() < visibleHeight) {
            if (findBar != null) {
                findBar.closeInput();
            }
        }
    }

    /**
     * With no status-bar offset, relayout is deferred by 500 ms. Any pending deferral is removed
     * first, so repeated calls collapse into one.
     */
    public void showWhenReady() {
        int y = getTopOffset();

        if (y == 0) {
            messageHandler.removeMessages(2);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2), 500);
        } else {
            relayout();
        }
    }

    public void relayout()
    {
        setPosition(Gravity.TOP, getTopOffset());
        getWindow().setLayout(DeviceUtils.getScreenWidth(), barHeight);
        if (findBar != null) {
            findBar.refresh();
        }
    }

    /**
     * Reads the status bar height once and keeps it after the first nonzero value; the result is 0
     * when the status bar cannot show.
     */
    private int getTopOffset() {
        int y;
        BrowserEngineManager.getInstance().getWidgetManager();

        if (FullscreenManager.canShowStatusBar((Window) null)) {
            if (statusBarHeight == 0) {
                statusBarHeight = DeviceUtils.getStatusBarHeight();
            }
            y = statusBarHeight;
        } else {
            y = 0;
        }

        return y;
    }

    /**
     * An outside touch drops focus and makes the window non-focusable so the page below can take
     * keys. Every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            windowFocusable = false;

            findBar.resetInput();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        return true;
    }
}
