/*
 * A single shared loading dialog that shows a spinning image beside a loading label, centred in a
 * skinned panel. getInstance builds it lazily against the current activity.
 * setLoadingVisible(true) shows it for 5000 ms, and showTimed dismisses it through a delayed post
 * on the main thread. setLoadingVisible(false) dismisses it at once and drops the shared instance,
 * so the next getInstance builds a new dialog for whatever activity is current then. onSwitchSkin
 * reloads the skin-dependent background and image.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class LoadingDialog extends BaseDialog
{

    /**
     * Stays null until getInstance finds a current activity, and is set back to null by
     * setLoadingVisible(false).
     */
    private static LoadingDialog sInstance = null;

    private QBRelativeLayout     container = null;
    private ImageTextView        loadingView = null;

    private LoadingDialog(Context context)
    {
        super(context, R.style.MttFuncWindowTheme);

        initViews();
    }

    private void initViews()
    {
        int width = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_browser_update_check_update_dialog_width);
        int height = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_browser_update_check_update_dialog_height);
        int padding = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_browser_update_check_update_dialog_content_margin);

        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        container = new QBRelativeLayout(getContext());
        // The window is the loading view's size plus padding on each axis. For example, a width of
        // 200 px and padding of 20 px give a 220 px window around a centred 200 px view, leaving
        // 10 px on each side.
        setContentView(container, new ViewGroup.LayoutParams(width + padding, height + padding));
        
        container.setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_dialog_content_bkg_normal));

        loadingView = new ImageTextView(getContext(), ImageTextView.Style.ImageLeftTextRight, false);
        loadingView.setImage(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_loading_fg_normal));
        // The animation starts at construction, so it is already running whenever the dialog is
        // shown.
        loadingView.startLoading();
        loadingView.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_15));
        loadingView.setText(SkinUtils.getString2(R.string.loading));
        loadingView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.file_loading_txt_bg));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(loadingView, lp);
    }

    @Override
    public void onSwitchSkin()
    {
        // Re-reads the background and loading image for the new skin before the base class does
        // its own skin handling.
        container.setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_dialog_content_bkg_normal));
        loadingView.setImage(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_loading_fg_normal));
        super.onSwitchSkin();
    }

    public void showTimed(int time)
    {

        super.show();

        // The handler is bound to the main looper, so dismiss runs on the UI thread whichever
        // thread called showTimed; time is in milliseconds.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                dismiss();
            }

        }, time);
    }
    
    /**
     * Returns null when no activity is current. Once built, the dialog keeps the activity it was
     * created with until setLoadingVisible(false) clears it.
     */
    public static LoadingDialog getInstance()
    {
        if (sInstance == null)
        {
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null)
            {
                sInstance = new LoadingDialog(activity);
            }
        }
        
        return sInstance;
    }
    
    /**
     * Acts on the shared instance rather than on this, and does nothing when none exists. Showing
     * makes the dialog cancelable and auto-dismisses it after 5000 ms.
     */
    public void setLoadingVisible(boolean show)
    {
        if (sInstance == null)
        {
            return;
        }
        
        if (show)
        {
            sInstance.setCancelable(true);
            sInstance.showTimed(5000);
        }
        else
        {
            if (sInstance != null)
            {
                sInstance.dismiss();
                sInstance = null;
            }
        }
    }

}
