/*
 * Base for the app's dialogs; on construction it registers with its Activity's DialogManager
 * through DialogManagerHelper, and show and dismiss report to that manager so it can track open
 * dialogs. show() returns early when the activity is finishing or the shutdown state is not -1. It
 * can defer itself on a Handler, either by a fixed delay or by polling until no other visible
 * dialog remains. setContentView can wrap content in a night-mask layout, and each start updates
 * the mask from settings. When mRecycleAtOnce is set, release detaches the window callback and
 * content view half a second after dismiss.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.base.ui.dialog.view.NightMaskView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

public class BaseDialog extends Dialog {
    
    public final static int DELAY_UNTIL_OTHER_DISMISS = -1;
    
    /**
     * When true, DialogManager.hasVisibleDialog ignores this dialog even while it is showing.
     */
    boolean mShowingFilter = false;
    protected boolean mSkinChanged = false;
    
    /**
     * The owning activity's DialogManager; null when the context is not an Activity or that
     * activity has no manager, and then show and dismiss are not tracked.
     */
    DialogEventListener mListener = null;
    
    /**
     * Read by DialogManager.dismissOnUrlOpen, which closes dialogs for which this is true.
     */
    boolean mCloseWhenOpenUrl = true;
    
    boolean mColseWhenOhterShow = true;
    
    protected boolean mNeedNightModeMask = false;
    
    boolean mDelayShow = false;
    
    /**
     * In milliseconds: the poll interval when waiting for other dialogs, otherwise the single
     * delay before showing.
     */
    int mDelayTime = 0;
    
    boolean mDelayUntilOthersDismiss = false;
    
    /**
     * Must be true when dismiss runs for release to do anything.
     */
    public boolean mRecycleAtOnce = false;
    
    Handler mHandler;

    Runnable mDelayRunnable;

    /**
     * The view actually installed as window content (the mask wrapper when masking), which release
     * removes from its parent; null after setContentView(int) without the mask.
     */
    View __realContentView = null;

    public Context mContext;
    
    public BaseDialog(Context context) {
        this(context, R.style.DialogBase);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // initFeature creates a Handler on the calling thread, so these constructors need a thread
        // with a Looper.
        initFeature();
        initListener(context);
    }
    
    public BaseDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initFeature();
        initListener(context);
    }


    /**
     * Only arms the delay; it takes effect on the next show().
     */
    public void setDialogDelayShow(int delayTime, boolean untilOthersDismiss)
    {
        mDelayShow = true;
        mDelayTime = delayTime;
        mDelayUntilOthersDismiss = untilOthersDismiss;
    }
    
    public void enableControl(boolean closeWhenOpenUrl, boolean colseWhenOhterShow)
    {
        mCloseWhenOpenUrl = closeWhenOpenUrl;
        mColseWhenOhterShow = colseWhenOhterShow;
    }
    
    public boolean getCloseWhenOpenUrl()
    {
        return mCloseWhenOpenUrl;
    }
    
    public boolean getColseWhenOhterShow()
    {
        return mColseWhenOhterShow;
    }
    
    protected void initFeature(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        mHandler = new Handler();
    }

    void initListener(Context context){
        DialogManagerHelper.getInstance().attachListener(this, context);
    }
    
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
      
     
      return super.onKeyDown(keyCode, event);
  }

    @Override
    public void show() {
        if(mContext != null && mContext instanceof Activity)
        {
            if(((Activity)mContext).isFinishing())
            {
                return;
            }
        }
        // Any shutdown state other than -1 blocks showing.
        if(AppShutManager.getShutState() != -1)
            return;
        // Exceptions while showing are swallowed, and because addDialog comes after super.show(),
        // a failed show leaves the dialog untracked.
        try {
            if(mDelayShow)
            {
                // The runnable is built once; each delayed show() posts the same instance again.
                if(mDelayRunnable == null)
                {
                    mDelayRunnable = new Runnable() {
                        
                        @Override
                        public void run() {
                            if(mDelayUntilOthersDismiss)
                            {
                                // Polls hasVisibleDialog(false), which ignores ManagedDialog
                                // instances and filtered dialogs; the flags are cleared before the
                                // recursive show() so that call takes the immediate path.
                                if(DialogManagerHelper.getInstance().hasVisibleDialog(false))
                                {
                                    mHandler.postDelayed(this, mDelayTime);
                                }
                                else
                                {
                                    mDelayShow = false;
                                    mDelayUntilOthersDismiss = false;
                                    show();
                                }
                            }
                            else
                            {
                                mDelayShow = false;
                                show();
                            }
                        }
                    };
                }
                // Example: with untilOthersDismiss and a 300 ms delay, the first check runs at
                // once and repeats every 300 ms while another dialog is visible; without it, the
                // dialog appears after 300 ms.
                mHandler.postDelayed(mDelayRunnable, mDelayUntilOthersDismiss ? 0 : mDelayTime);
            }
            else
            {
                mDelayRunnable = null;
                super.show();
                if(mListener != null){
                    mListener.addDialog(this);
                }
            }

        }catch(Exception exception)
        {

        }
       
    }

    public DialogEventListener getDialogEventListener() {
        return mListener;
    };

    public void setDialogEventListener(DialogEventListener listener) {
        mListener = listener;
    }

    /**
     * Unregisters after the platform dismiss, then schedules release on the main looper 500 ms
     * later; release returns at once unless mRecycleAtOnce is set.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener != null) {
            mListener.removeDialog(this);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {          
            @Override
            public void run() {
                release();                         
            }
        }, 500);

    }

    void release() {
        
        if (!mRecycleAtOnce)
            return;

        Window win = getWindow();
        // The callback is cleared only if it still points at this dialog, so a callback set by
        // something else is left alone.
        if (win != null && win.getCallback() == this) {
            win.setCallback(null);
        }

        if (__realContentView != null)
        {
            ViewParent parent = __realContentView.getParent();
            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(__realContentView);
            }

            __realContentView = null;
        }
    }

    public void enableShowingFilter(boolean enable) {
        mShowingFilter = enable;
    }

    public boolean needFilter() {
        return mShowingFilter;
    }

    public void onConfigChange() {

    }

    /**
     * Only marks the skin as changed; onSwitchSkin runs when the window next gains focus.
     */
    public void onSkinChanged() {
        mSkinChanged = true;
    }

    public void onSwitchSkin() {
        mSkinChanged = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any focus gain sets the browser window state to 0 before the skin check.
        if(hasFocus) {
            BrowserEngineManager.getInstance().setWindowState(0);
        }
        if (hasFocus && mSkinChanged) {
            onSwitchSkin();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The mask is refreshed on every start, so night-mode changes made while the dialog was closed
     * take effect.
     */
    @Override
    protected void onStart() { 
        super.onStart();
        showMaskView();
    }
    
    /**
     * 需要夜间遮罩时，将内容视图放入遮罩布局中
     */
    @Override
    public void setContentView(View contentView) {
        
        // Content is inserted at index 0, so it is drawn beneath the layout's other children,
        // including the mask view that showMaskView looks up.
        if(mNeedNightModeMask)
        {
            ViewGroup vg = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.night_mask, null);
            vg.addView(contentView, 0);
            super.setContentView(vg);
            showMaskView();
            
            __realContentView = vg;
        }
        else
        {
            super.setContentView(contentView);
            __realContentView = contentView;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if(mNeedNightModeMask)
        {
            ViewGroup vg = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutResID, null);
            // This call wraps the inflated layout in the mask layout. The line after it then sets
            // __realContentView to that mask wrapper.
            setContentView(vg);
            
            __realContentView = (View) vg.getParent();
        }
        else
        {
            // Without the mask the platform inflates the layout, so there is no view for release
            // to detach.
            super.setContentView(layoutResID);
            __realContentView = null;
        }
    }
    
    public void showMaskView()
    {
        // Any NullPointerException from the lookup, the settings access or the mask view is
        // swallowed, and the mask is left as it was.
        try
        {
            // No night_mask view means nothing to update, which is the case when the mask wrapper
            // was never installed.
            View maskView = findViewById(R.id.night_mask);
            if(maskView != null)
            {
                boolean isNight = BrowserEngineManager.getInstance().getSettingsStore().isNightMode();
                if(mNeedNightModeMask && isNight)
                {
                    maskView.setVisibility(View.VISIBLE);
                }
                else
                {
                    maskView.setVisibility(View.GONE);
                }
                //强制更新alpha值
                ((NightMaskView) maskView).setMaskAlpha(140);
            }
        }
        catch(NullPointerException npe)
        {
            
        }
    }
}
