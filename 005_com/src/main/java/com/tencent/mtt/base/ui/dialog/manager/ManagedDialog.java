/*
 * Abstract dialog for windows the browser tracks by a type number. It keeps the window sized below
 * the status bar on start and on focus changes, closes its browser window on Back, and calls its
 * DismissCallback once with its type and arguments when stopped. It keeps its own close-on-URL and
 * close-on-other-show flags in place of BaseDialog's, and both start false.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public abstract class ManagedDialog extends BaseDialog implements
        DialogInterface.OnDismissListener {
    public int shortSide;
    public int longSide;
    public int dialogType;
    DismissCallback callback;
    protected Bundle callbackArgs;
    protected boolean landscape;
    boolean cancelable;
    int animationResId;
    Handler handler;
    /**
     * Starts false, so by default DialogManager.dismissOnUrlOpen skips these dialogs and
     * dismissCloseableDialogs closes them.
     */
    private boolean closeWhenOpenUrl;
    private boolean closeWhenOtherShow;
    boolean windowAnimated;

    protected ManagedDialog() {
        super(null);
    }

    public void onPrepare() {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        applyWindowFlags();
    }
    
    /**
     * The empty-view swap applies only on device type 4, pads and fold screens; in every case
     * BaseDialog.dismiss then unregisters the dialog and schedules release.
     */
    public void dismiss()
    {
        if(DeviceUtils.getDeviceType() == 4 || DeviceUtils.isPad() || DeviceUtils.isFoldScreen)
        {
            // dismiss()时先置空加载的view
            super.setContentView(new View(getContext()));
        }
        super.dismiss();
    }
    
    /**
     * adjustWindowLayout runs before FLAG_LAYOUT_IN_SCREEN is added; subclasses can override
     * adjustWindowLayout to change the size.
     */
    public void applyWindowFlags()
    {
        adjustWindowLayout();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }
    
    public void adjustWindowLayout() {
        DialogManager.adjustWindowLayout(this, false);
    }

    /**
     * Overrides Dialog.setCancelable and only stores the flag in this class's field.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void onBeforeDismiss() {

    }

    /**
     * The callback is cleared after the call, so it fires at most once for each assignment.
     */
    protected void onStop() {
        super.onStop();
        if (callback != null) {
            callback.onDismissed(dialogType, callbackArgs);
            callback = null;
        }
    }

    /**
     * landscape is derived, e.g. 800 and 1280 give true and equal sides give false; a showing
     * dialog is laid out again at once, otherwise message 123 is sent to handler.
     */
    public void setSizeHints(int shortSide, int longSide) {
        this.shortSide = shortSide;
        this.longSide = longSide;
        landscape = this.longSide > this.shortSide;
        if (isShowing()) {
            applyWindowFlags();
        } else {
            handler.sendEmptyMessage(123);
        }

    }

    protected void restoreWindowAnimations() {
        Runnable task = new Runnable() {
            public void run() {
                getWindow().setWindowAnimations(animationResId);
            }
        };
        new Handler().postDelayed(task, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When windowAnimated is set, animations are off while unfocused and come back 100 ms
        // after focus returns; in every case the layout is reapplied now and message 123 follows
        // one second later.
        if (windowAnimated) {
            if (hasFocus) {
                restoreWindowAnimations();
            } else {
                getWindow().setWindowAnimations(0);
            }
        }
        applyWindowFlags();
        handler.sendEmptyMessageDelayed(123, 1000);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and Search are consumed with no action; Back closes the browser window matching the
        // dialog type, then dismisses; other keys go to BaseDialog.
        boolean retValue = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU: {
            break;
        }
        case KeyEvent.KEYCODE_SEARCH: {

            break;
        }
        case KeyEvent.KEYCODE_BACK: {

            BrowserEngineManager.getInstance().getWindowManager().closeWindow(getDialogType());
            this.dismiss();

            break;
        }
        default: {
            retValue = super.onKeyDown(keyCode, event);
            break;
        }
        }

        return retValue;
    }

    /*************************************************************************
     * 换肤重载函数
     * 
     ************************************************************************/
    @Override
    public void onSwitchSkin() {
        super.onSwitchSkin();
    }

    public void enableControl(boolean closeWhenOpenUrl, boolean colseWhenOhterShow) {
        this.closeWhenOpenUrl = closeWhenOpenUrl;
        this.closeWhenOtherShow = colseWhenOhterShow;
    }

    @Override
    public boolean getCloseWhenOpenUrl() {
        return closeWhenOpenUrl;
    }

    @Override
    public boolean getColseWhenOhterShow() {
        return closeWhenOtherShow;
    }

}
