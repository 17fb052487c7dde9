/*
 * Builds a scrolling panel with a logo banner, an action button and a tip text that offers to
 * download, follow or install an app package handled by SafetyPerceptionUtils. The enter type
 * given to the constructor picks the wording, download address, package type and stat codes. The
 * constructor sizes the banner from the screen shape, and initUI then builds the children and
 * picks the button's starting state from the download manager and the package lookup. While
 * attached, the view listens to the download manager. Start and finish events pass through a
 * main-looper Handler to switch the inner DlButton, whose click reports a stat and then downloads,
 * installs or opens a page.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import com.tencent.mtt.base.stat.StatManager2;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ripple.QBDrawableUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.security.SafetyPerceptionUtils;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.external.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

public class TmsDlOrInstView extends QBScrollView implements TaskListener {

    ThemeLinearLayout mLlBanner;
    DrawableHost mIvLogo;
    QBTextView    mTvTip;
    DlButton mBtnDl;
    int mLastProgress;
    /**
     * Set once in the constructor and read by every later branch. A value other than
     * ENTER_TYPE_RUBBISH_CLEAN or ENTER_TYPE_APP_CLOSE leaves the download address null, the
     * package type at -1, the tip text unset and clicks without effect.
     */
    byte mEnterType;
    /**
     * Side length in pixels of the square logo view, set in initUI from the icon dimension scaled
     * by mBannerVerRatio; the ring widths and foreground insets are derived from it.
     */
    private int mIvLogolen = -1;
    
    static final int MSG_DL_TASK_START = 0;
    static final int MSG_DL_TASK_FINISH = 1;

    static final byte ENTER_TYPE_RUBBISH_CLEAN = 0;  //至尊清理
    static final byte ENTER_TYPE_APP_CLOSE = 1;      //应用关闭
    
    static final int PROGRESS_INVALIDATE_THREHOLD = 4;
    //banner view 在小分辨率下高度
    private int mBannerHeight;
    //banner view在小分辨率下比例
    private float mBannerVerRatio;
    //logo icon 的组合drawable
    private LayerDrawable mBannerDrawable;
    /**
     * Download callbacks only post a message here, so the button state is always changed on the
     * main looper whatever thread the callbacks use; the null checks cover messages arriving
     * before the button exists.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch( msg.what )
            {
                case MSG_DL_TASK_START:
                    if (mBtnDl != null)
                        mBtnDl.setButtonType(DlButton.BUTTON_TYPE_DLING);
                    break;
                case MSG_DL_TASK_FINISH:
                    if (mBtnDl != null)
                        mBtnDl.setButtonType(DlButton.BUTTON_TYPE_INST);
                    break;
                default :
                    break;
            }
        }
    };

    public TmsDlOrInstView(Context context, byte enterType)
    {
        super(context);
        // 计算是否适配长短屏幕
        boolean isLongScreen = false;
        int screenWidth  = GdiMeasureImpl.getScreenWidth(MttApplication.sContext);
        int screenHeight = GdiMeasureImpl.getScreenHeight(MttApplication.sContext);
        if (screenHeight > 0 && screenWidth > 0) {
            float sr = screenWidth < screenHeight ? (float) screenWidth / (float) screenHeight
                : (float) screenHeight / (float) screenWidth;

            // sr is the short side over the long side. A 1080x1920 screen gives 0.5625, which
            // scales to 5625 and keeps the fixed banner. A 1080x2340 screen gives about 0.4615 and
            // takes the scaled path. Any ratio that does not truncate to exactly 5625, wider ones
            // included, counts as long here. A zero or negative dimension skips the test and keeps
            // the fixed size.
            if ((int) (10000 * sr) != 5625) {
                isLongScreen = true;
            }
        }

        // 如果不是适配长短屏幕，则使用原样式
        if (!isLongScreen) {
            mBannerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_big_banner_view_height);
            // With the fixed banner height, the logo keeps its resource size.
            mBannerVerRatio = 1.0f;
        }
        else {
            // 按屏幕长边的比例计算banner高度
            int longSide = Math.max(screenWidth, screenHeight);
            // For example, a long side of 2340 gives 2340 * 0.3875 = 906.75, truncated to 906
            // pixels; the ratio below then scales the logo by how much this differs from the fixed
            // banner dimension.
            mBannerHeight = (int) ((float) longSide * 0.3875f);
            mBannerVerRatio = (float) mBannerHeight
                / (float) ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_big_banner_view_height);
        }

        mEnterType = enterType;
        
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // initUI reads mBannerHeight, mBannerVerRatio and mEnterType, so it must run after all
        // three are set above.
        initUI();
    }

    private void initUI()
    {
        Context context = getContext();
        //1. banner
        mLlBanner = new ThemeLinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mBannerHeight);
        mLlBanner.setLayoutParams(lp);
        mLlBanner.setOrientation(LinearLayout.VERTICAL);
        mLlBanner.setGravity(Gravity.CENTER);
        mLlBanner.setBackgroundIds(BackgroundBase.NONE, R.color.theme_color_setting_item_bg);
        addView(mLlBanner);
        
        //2. logo view 
        mIvLogo = new DrawableHost(context);
        // The icon dimension is scaled by the same ratio as the banner, so the logo keeps its
        // proportion to the banner height.
        mIvLogolen = (int) (ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_banner_view_dl_icon_length) * mBannerVerRatio);
        LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(mIvLogolen, mIvLogolen);
        mIvLogo.setLayoutParams(lpLogo);
        
        //icon样式，现在是环轴样式
        if (mBannerDrawable == null) {
            //没有logo图显示，就没有心愿继续下去
            if (mIvLogolen == -1)
                return;
            //父drawable 样式
            int appIconCircleWidth = mIvLogolen >> 1;
            // Half the logo side becomes the ring's width argument, and a quarter of that becomes
            // the inner ring's width; a 200 pixel logo gives 100 and 25.
            int appIconCoilWidth   = Math.round(appIconCircleWidth * 0.25f);
            Drawable circleRingDrawable = QBDrawableUtils.getOvalRingDrawable(appIconCircleWidth, 
                    ResourceUtils.getDimensionPixelSize(R.dimen.safety_tmslite_banner_coil_width),
                    0x33f44837);
            Drawable appIconForegroundDrawable = ResourceUtils.getDrawable(R.drawable.safety_tmslite_qqsecure_logo);
            // These insets centre the foreground image in the square: a 200 pixel logo and a 120
            // pixel image give 40 on each side. An image larger than the logo gives negative
            // insets.
            int pLeft = (mIvLogolen - appIconForegroundDrawable.getIntrinsicWidth()) >> 1;
            int pTop = (mIvLogolen - appIconForegroundDrawable.getIntrinsicHeight()) >> 1;
            Drawable appIconBackgroundDrawable = QBDrawableUtils.getOvalRingDrawable(appIconCircleWidth, appIconCoilWidth, 
                    0, ResourceUtils.getColor(R.color.safety_tmslite_banner_icon_bg_color_red));
            //logo img drawable
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                    circleRingDrawable, appIconBackgroundDrawable });
            
            // Layer 0 stacks the translucent outer ring under the coloured ring, and layer 1 is
            // the foreground image, so the inset set on index 1 moves only the foreground.
            mBannerDrawable = new LayerDrawable(new Drawable[]{layerDrawable,
                    appIconForegroundDrawable });
            
            mBannerDrawable.setLayerInset(1, pLeft, pTop, pLeft, pTop);
        }
       
        
        // The composed drawable is cached in mBannerDrawable, so a later initUI run reuses it
        // instead of rebuilding the layers.
        mIvLogo.setImageDrawable(mBannerDrawable);
        mIvLogo.setUseMaskForNightMode(true);
        mLlBanner.addView(mIvLogo);
        
        //5.dl button
        String dlUrl = null;
        if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
            dlUrl = "http://dl.example/s?aid=index&g_f=492";
        } else if (mEnterType == ENTER_TYPE_APP_CLOSE ) {
            dlUrl = "http://dl.example/s?aid=index&g_f=493";
        }
        // The starting state follows a fixed order. It defaults to download, becomes downloading
        // when an unfinished task exists for the address, and becomes install when the package
        // lookup finds the package. Install is checked last, so it wins over a running download.
        byte dlButtonType = DlButton.BUTTON_TYPE_DL;
        
        //判断是否在下载
        DownloadTask dlTask = null;
        if (!TextUtils.isEmpty(dlUrl)) {
            dlTask = DownloadproviderHelper.getNotCompletedDownloadTask(dlUrl);
        }
        //当前正在下载
        if (dlTask != null) {
            dlButtonType = DlButton.BUTTON_TYPE_DLING;
        }
        
        //判断独立包（子母）是否已经下载
        byte type = -1;
        // The package type uses the same mapping as the download callbacks below: 1 for the clean
        // entry and 2 for the app close entry.
        if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
            type = 1;
        } else if (mEnterType == ENTER_TYPE_APP_CLOSE){
            type = 2;
        }
        if (SafetyPerceptionUtils.getQQSecureApk(type) != null) {
            dlButtonType = DlButton.BUTTON_TYPE_INST;
        }
        
        //button
        if (mBtnDl == null) {
            mBtnDl = new DlButton(context, dlButtonType);
            addView(mBtnDl);
        } else {
            mBtnDl.setButtonType(dlButtonType);
            mBtnDl.setEnabled(true);
            if (mBtnDl.getParent() instanceof ViewGroup) {
                ((ViewGroup)mBtnDl.getParent()).removeView(mBtnDl);
            }
            addView(mBtnDl);
        }
        
        //6.ok tip
        mTvTip = new QBTextView(context);
        // The tip spans the width minus equal left and right margins, with its text aligned to the
        // top left.
        LinearLayout.LayoutParams lpTip = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpTip.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_dl_tip_hor_margin);
        lpTip.rightMargin = lpTip.leftMargin;
        lpTip.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_dl_tip_top_margin);
        mTvTip.setLayoutParams(lpTip);
        mTvTip.setGravity(Gravity.LEFT|Gravity.TOP);
        mTvTip.setTextColorId(R.color.theme_common_color_a2);
        mTvTip.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
        mTvTip.setIncludeFontPadding(false);
        if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
            mTvTip.setText(ResourceUtils.getString(R.string.tmslite_clean_dl_tip));
        } else if (mEnterType == ENTER_TYPE_APP_CLOSE) {
            mTvTip.setText(ResourceUtils.getString(R.string.tmslite_close_dl_tip));
        } 
        addView(mTvTip);
        
    }

    
    /**
     * Recomputes the button state with the same order of checks as initUI, so a caller can resync
     * after download or install changes that happened while the view was detached and not
     * listening. It changes nothing when the enter type is neither constant, and it needs the
     * button created during construction.
     */
    public void updateStatus(){
        String dlUrl = null;
        if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
            dlUrl = "http://dl.example/s?aid=index&g_f=492";
        } else if (mEnterType == ENTER_TYPE_APP_CLOSE ) {
            dlUrl = "http://dl.example/s?aid=index&g_f=493";
        }
        if (!TextUtils.isEmpty(dlUrl)) {
            byte dlButtonType = DlButton.BUTTON_TYPE_DL;
            //判断是否在下载
            DownloadTask dlTask = DownloadproviderHelper.getNotCompletedDownloadTask(dlUrl);
            //当前正在下载
            if (dlTask != null) {
                dlButtonType = DlButton.BUTTON_TYPE_DLING;
            }
            //判断独立包（子母）是否已经下载
            byte type = -1;
            if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
                type = 1;
            } else if (mEnterType == ENTER_TYPE_APP_CLOSE){
                type = 2;
            }
            if (SafetyPerceptionUtils.getQQSecureApk(type) != null) {
                dlButtonType = DlButton.BUTTON_TYPE_INST;
            }
            // setButtonType returns early when the state is unchanged, so repeated calls do no
            // extra work.
            mBtnDl.setButtonType(dlButtonType);
        
        }
        
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        // This registration is paired with the removal in onDetachedFromWindow, so only an
        // attached view receives task events and the manager drops its reference on detach.
        BrowserEngineManager.getInstance().getDownloadManager().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        
        BrowserEngineManager.getInstance().getDownloadManager().removeListener(this);
    }

    @Override
    public void onTaskCreated(BaseTask task)
    {
        
    }

    @Override
    public void onTaskStarted(BaseTask task)
    {
        // A task counts only when it matches this view's package type, 1 for the clean entry and 2
        // for app close; all other tasks are ignored.
        if ((mEnterType == ENTER_TYPE_RUBBISH_CLEAN && SafetyPerceptionUtils.isQQSecureDlTask(task,(byte)1))
            ||(mEnterType == ENTER_TYPE_APP_CLOSE && SafetyPerceptionUtils.isQQSecureDlTask(task,(byte)2))) {
            mHandler.sendEmptyMessage(MSG_DL_TASK_START);
        }
        
    }

    @Override
    public void onTaskProgress(BaseTask task)
    {
        
    }

    @Override
    public void onTaskCompleted(BaseTask task)
    {
        if ((mEnterType == ENTER_TYPE_RUBBISH_CLEAN && SafetyPerceptionUtils.isQQSecureDlTask(task,(byte)1))
            ||(mEnterType == ENTER_TYPE_APP_CLOSE && SafetyPerceptionUtils.isQQSecureDlTask(task,(byte)2))){
            // Completion moves the button to install. onTaskFailed and onTaskProgress do nothing,
            // so after a failed download the button keeps its current state until updateStatus
            // recomputes it.
            mHandler.sendEmptyMessage(MSG_DL_TASK_FINISH);
        }
        
    }

    @Override
    public void onTaskFailed(BaseTask task)
    {
        
    }

    @Override
    public void onTaskExtEvent(BaseTask task)
    {
        
    }
    /**
     * 下载按钮
     *
     */
    class DlButton extends SettingItemView implements View.OnClickListener
    {
        /**
         * INVALID is only the initial value and the value stored for an unknown code, so the first
         * setButtonType call with a real state is always applied.
         */
        static final byte BUTTON_TYPE_INVALID = -1;
        static final byte BUTTON_TYPE_DL       = 1;
        static final byte BUTTON_TYPE_DLING    = 2;
        static final byte BUTTON_TYPE_INST     = 3;
        
        LinearLayout.LayoutParams mBtnLP;
        byte mButtonType = BUTTON_TYPE_INVALID;
        
        public DlButton(Context context, byte buttonType)
        {
            // setButtonType runs before the click listener is attached, so the title and enabled
            // state are in place before any click can arrive.
            super(context, 101, 103, new SettingItemStyle());
            setButtonType(buttonType);
            setOnClickListener(this);
        }

        /**
         * Each valid state creates and applies the layout params on first use, then sets the title
         * and interaction flags. The downloading state turns off enabled, focus and clicks, and
         * the download and install states turn them back on. An unknown code is stored as INVALID
         * without touching the title.
         */
        public void setButtonType(byte buttonType)
        {
            // Skipping an unchanged state avoids resetting the title and flags when the same
            // message arrives twice.
            if (mButtonType == buttonType)
                return;
            mButtonType = buttonType;
            switch (mButtonType)
            {
            case BUTTON_TYPE_DL:
                if (mBtnLP == null)
                    initLayoutParams();
                // Only the download title depends on the enter type; the downloading and install
                // titles are shared by both entries.
                if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
                    setTitle(ResourceUtils.getString(R.string.tmslite_clean_dl_btn_txt_dl));                    
                } else if (mEnterType == ENTER_TYPE_APP_CLOSE) {
                    setTitle(ResourceUtils.getString(R.string.tmslite_close_dl_btn_txt_dl));
                }
                setEnabled(true);
                setFocusable(true);
                setClickable(true);
                break;
            case BUTTON_TYPE_DLING:
                if (mBtnLP == null)
                    initLayoutParams();
                setTitle(ResourceUtils.getString(R.string.tmslite_dl_btn_txt_dling));
                setEnabled(false);
                setFocusable(false);
                setClickable(false);
                break;
            case BUTTON_TYPE_INST:
                if (mBtnLP == null)
                    initLayoutParams();
                setTitle(ResourceUtils.getString(R.string.tmslite_dl_btn_txt_inst));
                setEnabled(true);
                setFocusable(true);
                setClickable(true);
                break;
                default:
                    mButtonType = BUTTON_TYPE_INVALID;
                    break;
            }
            
        }

        private void initLayoutParams()
        {
            mBtnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_height));
            mBtnLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_dl_btn_top_margin);
            mBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
            setLayoutParams(mBtnLP);
        }

        /**
         * The download and install states both end in the same action method and differ only in
         * the stat codes reported first; the clean entry reports two codes for install.
         */
        @Override
        public void onClick(View v)
        {
            switch (mButtonType)
            {
            case BUTTON_TYPE_DL:
                //Stat 
                if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
                    StatManager2.getInstance().reportUserBehavior("ALNLJ1");
                    actQQSecureDlInstOrActive(true);
                } else if (mEnterType == ENTER_TYPE_APP_CLOSE) {
                    StatManager2.getInstance().reportUserBehavior("ALNJS2");
                    actQQSecureDlInstOrActive(false);
                }
               break;
               
            case BUTTON_TYPE_DLING:
                //由于按钮关闭了focus 和 click 所以点击时不会到这里
                break;
            case BUTTON_TYPE_INST:
                //Stat 
                if (mEnterType == ENTER_TYPE_RUBBISH_CLEAN) {
                    StatManager2.getInstance().reportUserBehavior("ALNLJ2");
                    StatManager2.getInstance().reportUserBehavior("ALNLJ3");
                    actQQSecureDlInstOrActive(true);
                } else if (mEnterType == ENTER_TYPE_APP_CLOSE) {
                    StatManager2.getInstance().reportUserBehavior("ALNJS3");
                    actQQSecureDlInstOrActive(false);
                }
                break;
            default:
                mButtonType = BUTTON_TYPE_INVALID;
                break;
            }
        }
        
        /**
         * Calls dlOrInstQQSecure when the package status is UNINSTALL. Otherwise, when
         * DeviceUtils.isEmuiHeighSystem() is true, it opens a page through SafetyPerceptionUtils
         * with an entry code chosen by the source. On other systems it falls back to the same
         * download-or-install call. The byte passed is 1 for the clean source and 2 for app close,
         * matching the package types used above.
         */
        public void actQQSecureDlInstOrActive(boolean isFromRubbishClean) {
            //先判断QQ安全中心的安装状态
            if (SafetyPerceptionUtils.getQQSecureStatus() == SafetyPerceptionUtils.QQSecureStatus.UNINSTALL) {
                byte t = isFromRubbishClean? (byte) 1 : (byte) 2;
                SafetyPerceptionUtils.dlOrInstQQSecure(t);
            } else {
                //EMUI 高版本系统直接跳转
                if (DeviceUtils.isEmuiHeighSystem()) {
                    // 跳转到QQ安全中心对应页面的入口标记
                    int enterType;
                    if (isFromRubbishClean) {
                        enterType = 0x910001;
                    } else {
                        enterType = 0x930001;
                    }
                    // The application context is passed instead of the view's context, so the call
                    // does not depend on this view still being attached.
                    SafetyPerceptionUtils.jumpToQQSecureView(MttApplication.sContext, enterType);
                }else {
                    //否则直接下载安装QQ安全中心
                    byte t = isFromRubbishClean? (byte) 1 : (byte) 2;
                    SafetyPerceptionUtils.dlOrInstQQSecure(t);
                }
            }
            
        }
        
    }

}
