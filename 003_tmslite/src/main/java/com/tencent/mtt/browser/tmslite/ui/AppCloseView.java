/*
 * Drives a screen that scans running apps through a bound service proxy, lists them, and closes
 * the ones the user leaves checked, moving among eight UI states kept in mUiType. Service
 * callbacks fill shared fields such as mAppItems, mReleasableRam and mMemUsage. They then post
 * message codes to a main-looper Handler, whose cases call switchUI to rebuild the layout.
 * switchUI allows a result state only after GETTING and CLOSED only after CLOSING. Entering
 * GETTING either binds the service or schedules MSG_BEGIN_GET, which also starts a repeating
 * rescan timer. The inner BannerView and ActionButton read the outer fields to render sizes and
 * counts.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.annotation.SuppressLint;
import com.tencent.mtt.base.stat.StatManager2;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.security.SafetyPerceptionManager;
import com.tencent.mtt.browser.security.SafetyPerceptionUtils;
import com.tencent.mtt.browser.tmslite.AppCloseServiceProxy;
import com.tencent.mtt.browser.tmslite.AppItem;
import com.tencent.mtt.browser.tmslite.AppItemManager;
import com.tencent.mtt.browser.tmslite.IAppCloseCallbackProxy;
import com.tencent.mtt.browser.tmslite.IAppCloseServiceProxy;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteFuncView;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteUtils;
import com.tencent.mtt.external.R;
import android.animation.Animator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the service callback target, passed to AppCloseServiceProxy, and as the package
 * listener registered in the constructor. Its public onStart, onStop and onDestroy drive the
 * lifecycle. onDestroy sets mDisableGet so that no later MSG_BEGIN_GET restarts scanning, then
 * unregisters the listener and unbinds.
 */
public class AppCloseView extends TmsliteFuncView implements IAppCloseCallbackProxy, SafetyPerceptionManager.QQSecurePkgListener {

    /**
     * Screen states stored in mUiType. INVALID is only the starting value and the fallback for an
     * unknown type. switchUI allows GOT, GOT_NO_APPS and GOT_STATUS_GOOD only after GETTING,
     * CLOSING only after GOT or GOT_STATUS_GOOD, and CLOSED only after CLOSING.
     */
    static final byte UI_TYPE_INVALID          = -1;
    static final byte UI_TYPE_DL_OR_INST       = 0;
    static final byte UI_TYPE_GETTING          = 1;
    static final byte UI_TYPE_GOT              = 2;
    static final byte UI_TYPE_GOT_NO_APPS      = 3;
    static final byte UI_TYPE_GOT_STATUS_GOOD  = 4;
    static final byte UI_TYPE_CLOSING          = 5;
    static final byte UI_TYPE_CLOSED           = 6;

    /**
     * Message codes for mHandler. Every send of MSG_BEGIN_GET is preceded by removing any pending
     * one, so at most one waits in the queue. The FINISH codes are sent after a service result and
     * become the matching UI switch on the main looper.
     */
    static final byte MSG_BEGIN_GET        = 1;
    static final byte MSG_FINISH_GET       = 2;
    static final byte MSG_FINISH_GET_NO_APPS = 3;
    static final byte MSG_FINISH_GET_STATUS_GOOD = 4;
    static final byte MSG_BEGIN_CLOSE      = 5;
    static final byte MSG_FINISH_CLOSE     = 6;

    Context       mContext;

    /**
     * Created once in initServiceProxy with this view as its callback target; every call made on
     * it in this class is guarded by a null check.
     */
    IAppCloseServiceProxy       mAppCloseServiceProxy;

    /**
     * Set in onBind and cleared in onUnbind or on uninstall; while it is false, entering GETTING
     * binds instead of posting MSG_BEGIN_GET.
     */
    boolean mHasBoundService;
    /**
     * Set once onUpdateTmsConfig arrives; until then every failed running-app or memory request
     * asks the proxy to update its config again.
     */
    boolean mHasUpdatedTmsConfig;
    /**
     * Limits the rebind after a config update to a single attempt for the life of this view.
     */
    boolean mDisableRebind;
    /**
     * Set only by onDestroy, after which MSG_BEGIN_GET does nothing.
     */
    boolean mDisableGet;
    /**
     * True while a scan result is still wanted. It is cleared by every accepted switchUI call and
     * by a successful result, and set again only on entering GETTING. onBind and the timer task
     * check it before requesting another scan.
     */
    boolean mNeedGet;
    /**
     * Mirrors whether a rescan Timer is scheduled, so MSG_BEGIN_GET starts at most one.
     */
    boolean mIsTimerWorking;

    // UI_TYPE_DL_OR_INST
    TmsDlOrInstView     mVDlOrInst;

    // banner, list and adapter of the scanning and result screens
    BannerView          mVBanner;
    /**
     * The list, its adapter, the banner and the button are built lazily by whichever init method
     * runs first and then reused across states. Each is detached from its old parent before being
     * added again, since a view can have only one parent.
     */
    AppListView         mList;
    AppListAdapter      mAdapter;

    /**
     * Latest scan result, where null means none is held. onGetRunningAppFinished ignores a new
     * result while this list is non-empty. The FINISH handlers insert a banner item at index 0
     * before handing the list to the adapter. It is cleared on unbind, on uninstall and after a
     * close.
     */
    ArrayList<AppItem>  mAppItems;

    // threshold passed to the async icon loading
    static final int ASYNC_LOAD_PKG_ICON_NUM_THRESHOLD = 0;

    // action button shown on every screen except UI_TYPE_DL_OR_INST
    ActionButton        mBtnAct;
    // UI_TYPE_GOT_NO_APPS or UI_TYPE_CLOSED
    QBTextView          mTvDeepBtnTip;

    /**
     * Bound to the main looper, so every message case and the delayed updateStatus run on the main
     * thread whichever thread posted them.
     */
    Handler   mHandler;

    /**
     * Daemon Timer behind the rescan loop; recreated by startRescanTimer after stopRescanTimer has
     * cancelled and nulled it.
     */
    Timer     mTimer;

    /**
     * Total device memory, fetched from TmsliteUtils.getTotalMemory the first time a banner shows
     * sizes while it is still zero or negative.
     */
    long      mTotalRam;
    /**
     * Sum of sizes and count of the apps that will be closed. onGetRunningAppFinished seeds them
     * from non-whitelisted apps, and changeCloseSizeNCount adjusts them with a floor of zero. The
     * banner desc and the button label read them.
     */
    long      mReleasableRam;
    int       mReleasableCount;
    /**
     * Per-section counts written into the two CATEGORY_FST header items.
     */
    int       mShouldCloseAppCount;
    int       mShouldKeepAppCount;
    /**
     * Fraction of memory in use, from onMemUsageGot's percent divided by 100. Zero means not yet
     * known, and once it is positive it is never replaced.
     */
    float     mMemUsage;
    /**
     * Shared by every BannerView: the first scale-then-rotate animation sets it, and later starts
     * skip the scale and only rotate.
     */
    boolean   mHasScaled;
    /**
     * Current screen state; only switchUI writes it.
     */
    byte      mUiType;

    /**
     * Cleared by onStop and set initially and by onStart; the status callbacks skip UI switching
     * while it is false.
     */
    boolean   mIsInForeground;

    /**
     * True until onDestroy clears it; decides whether onUnbind goes on to onExceptionCaught.
     */
    boolean   mNeedHandleException;

    /**
     * View ids given to the banner and to the action button.
     */
    static final int VIEW_ID_BANNER_VIEW = 1;
    static final int VIEW_ID_ACTION_BUTTON = 2;

    /**
     * Creates the handler before initServiceProxy and the first switchUI, since the GETTING branch
     * and the proxy callbacks post to it. It creates the proxy before switchUI so that GETTING can
     * bind it. From INVALID either first state passes the transition guard.
     */
    @SuppressLint("HandlerLeak")
    public
    AppCloseView(Context context) {
        super(context);

        mUiType = UI_TYPE_INVALID;
        mIsInForeground = true;
        mNeedHandleException = true;

        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Ignored after onDestroy. Starts the rescan timer once, asks for memory usage
                    // only while none is known, and requests the running apps, whose result comes
                    // back through onGetRunningAppFinished.
                    case MSG_BEGIN_GET:
                        {
                            if (!mDisableGet) {
                                if (!mIsTimerWorking) {
                                    startRescanTimer();
                                }
                                if (mAppCloseServiceProxy != null) {
                                    if (mMemUsage <= 0) {
                                        mAppCloseServiceProxy.startGetMemUsage();
                                    }
                                    mAppCloseServiceProxy.startGetRunningApp();
                                }
                            }
                        }
                        break;
                    // Ends the scan animation and shows the result list. onGetRunningAppFinished
                    // has already ordered the list, so the banner item is inserted at index 0
                    // afterwards. The adapter receives the checked subset from AppItemManager, and
                    // icon loading is posted to the IO pool, off the main thread.
                    case MSG_FINISH_GET:
                        {
                            if (mVBanner != null) {
                                mVBanner.stopScaleNRotateAnim();
                            }
                            switchUI(UI_TYPE_GOT, false);
                            if (mAdapter != null && mAppItems != null) {
                                mAppItems.add(0, new AppItem(AppItem.CATEGORY_BANNER));
                                mAdapter.setItemData(mAppItems);
                                mAdapter.setCheckedData(AppItemManager.getInstance().extractCheckedAppItems(mAppItems));
                                mAdapter.notifyDataSetChanged();
                                // The size is at least 1 here because of the banner item just
                                // added, so the icon load is always posted.
                                if (mAppItems.size() > 0) {
                                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {

                                        @Override
                                        public void doRun() {
                                            AppItemManager appItemManager = AppItemManager.getInstance();
                                            appItemManager.loadPkgIcon(mAppItems, ASYNC_LOAD_PKG_ICON_NUM_THRESHOLD);
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    // No list data is shown; switchUI builds a scroll view with the banner, a
                    // deep-close button and the tip instead.
                    case MSG_FINISH_GET_NO_APPS:
                        {
                            if (mVBanner != null) {
                                mVBanner.stopScaleNRotateAnim();
                            }
                            switchUI(UI_TYPE_GOT_NO_APPS, false);
                        }
                        break;
                    // Same list setup as MSG_FINISH_GET, used when every app found is whitelisted.
                    case MSG_FINISH_GET_STATUS_GOOD:
                        {
                            if (mVBanner != null) {
                                mVBanner.stopScaleNRotateAnim();
                            }
                            switchUI(UI_TYPE_GOT_STATUS_GOOD, false);
                            if (mAdapter != null && mAppItems != null) {
                                mAppItems.add(0, new AppItem(AppItem.CATEGORY_BANNER));
                                mAdapter.setItemData(mAppItems);
                                mAdapter.setCheckedData(AppItemManager.getInstance().extractCheckedAppItems(mAppItems));
                                mAdapter.notifyDataSetChanged();
                                if (mAppItems.size() > 0) {
                                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {

                                        @Override
                                        public void doRun() {
                                            AppItemManager appItemManager = AppItemManager.getInstance();
                                            appItemManager.loadPkgIcon(mAppItems, ASYNC_LOAD_PKG_ICON_NUM_THRESHOLD);
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    // Sent from ActionButton.onClick before closeApp; because it is queued, the
                    // switch to CLOSING runs only after onClick returns.
                    case MSG_BEGIN_CLOSE:
                        {
                            switchUI(UI_TYPE_CLOSING, false);
                        }
                        break;
                    // switchUI accepts CLOSED only from CLOSING. This relies on MSG_BEGIN_CLOSE,
                    // which is sent before closeApp is called, being handled first from the same
                    // queue.
                    case MSG_FINISH_CLOSE:
                        {
                            if (mVBanner != null) {
                                mVBanner.stopScaleNRotateAnim();
                            }
                            switchUI(UI_TYPE_CLOSED, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mContext = context;

        initServiceProxy();

        // Fills the parent and stacks children vertically, so the list's zero height with weight 1
        // takes whatever space the button leaves.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        // init ui
        SafetyPerceptionUtils.QQSecureStatus stat = SafetyPerceptionUtils.getQQSecureStatus();
        // Any status other than UNINSTALL, including INSTALL_UNKNOWN, starts on the scanning
        // screen.
        if (stat == SafetyPerceptionUtils.QQSecureStatus.UNINSTALL) {
            switchUI(UI_TYPE_DL_OR_INST, false);
        }
        else {
            switchUI(UI_TYPE_GETTING, false);
        }
        // Registered here and removed only in onDestroy.
        SafetyPerceptionManager.getInstance().addQQSecurePkgListener(this);
    }

    /**
     * Creates the proxy only once; later calls keep the existing one.
     */
    void initServiceProxy() {
        if (mAppCloseServiceProxy == null) {
            mAppCloseServiceProxy = new AppCloseServiceProxy(this);
        }
    }

    /**
     * Rebuilds the view tree for uiType. Without forceSwitch, a repeat of the current state is
     * ignored, and forceSwitch skips only that check, not the transition guard below. Example:
     * switchUI(UI_TYPE_GETTING, true) while already in GETTING rebuilds the scan screen and
     * requests again. switchUI(UI_TYPE_CLOSED, true) from GOT returns with nothing changed.
     */
    void switchUI(byte uiType, boolean forceSwitch) {
        if (!forceSwitch && uiType == mUiType) return;

        // A rejected transition leaves mUiType and mNeedGet untouched. For example, a FINISH
        // message that arrives after the screen has moved to DL_OR_INST is dropped because the
        // state is no longer GETTING.
        if ((uiType == UI_TYPE_GOT && mUiType != UI_TYPE_GETTING)
            || (uiType == UI_TYPE_GOT_NO_APPS && mUiType != UI_TYPE_GETTING)
            || (uiType == UI_TYPE_GOT_STATUS_GOOD && mUiType != UI_TYPE_GETTING)
            || (uiType == UI_TYPE_CLOSING && (mUiType != UI_TYPE_GOT && mUiType != UI_TYPE_GOT_STATUS_GOOD))
            || (uiType == UI_TYPE_CLOSED && mUiType != UI_TYPE_CLOSING)) {
            return;
        }

        // Any accepted switch cancels a pending wish to scan; only the GETTING branch below sets
        // it again.
        mNeedGet = false;
        mUiType = uiType;

        switch (uiType) {
            case UI_TYPE_DL_OR_INST:
                initDlOrInstUI();
                break;
            case UI_TYPE_GETTING:
                {
                    initGettingUI();

                    // A new scan replaces any held result, so its result is not blocked.
                    mAppItems = null;
                    mNeedGet = true;
                    // When not yet bound, the bind result reaches onBind, which sends
                    // MSG_BEGIN_GET because mNeedGet is now true. When already bound, the request
                    // is posted directly.
                    if (!mHasBoundService) {
                        if (mAppCloseServiceProxy != null) {
                            mAppCloseServiceProxy.bind();
                        }
                    }
                    else {
                        // Removing first keeps a single pending request; its delay is
                        // TmsliteUtils.SCALE_ANIM_DURATION.
                        mHandler.removeMessages(MSG_BEGIN_GET);
                        mHandler.sendEmptyMessageDelayed(MSG_BEGIN_GET, TmsliteUtils.SCALE_ANIM_DURATION);
                    }
                }
                break;
            case UI_TYPE_GOT:
                initGotUI();
                break;
            case UI_TYPE_GOT_NO_APPS:
                initGotNoAppsUI();
                break;
            case UI_TYPE_GOT_STATUS_GOOD:
                initGotStatusGoodUI();
                break;
            case UI_TYPE_CLOSING:
                initClosingUI();
                break;
            case UI_TYPE_CLOSED:
                initClosedUI();
                break;
            // An unknown code ends in INVALID after mUiType was already written, so any next state
            // passes the guard.
            default:
                mUiType = UI_TYPE_INVALID;
                break;
        }
    }

    /* **********************************
     *  UI_TYPE_DL_OR_INST
     *    #{mVDlOrInst}
     *
     ************************************/
    void initDlOrInstUI() {
        // Reuses the install or download view and refreshes its status when it already exists.
        this.removeAllViews();
        if (mVDlOrInst == null) {
            mVDlOrInst = new TmsDlOrInstView(mContext, TmsDlOrInstView.ENTER_TYPE_APP_CLOSE);
        }
        else {
            if (mVDlOrInst.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVDlOrInst.getParent()).removeView(mVDlOrInst);
            }
            // update inst status
            mVDlOrInst.updateStatus();
        }
        this.addView(mVDlOrInst);
    }

    /* **********************************
     *  UI_TYPE_GETTING
     *    #{mVBanner}
     *    #{mList}
     *    #{mBtnAct}
     ************************************/
    void initGettingUI() {
        // The banner is laid out for GETTING but, as in GOT and CLOSING, it is not added to this
        // layout. The list, which starts with a single CATEGORY_BANNER item, and the button are
        // added. The list stays disabled until a result arrives. The animation starts last because
        // startScaleNRotateAnim checks that switchLayout has set LAYOUT_TYPE_GETTING.
        this.removeAllViews();

        // banner
        if (mVBanner == null) {
            mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_GETTING);
        }
        else {
            if (mVBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVBanner.getParent()).removeView(mVBanner);
            }
            mVBanner.switchLayout(BannerView.LAYOUT_TYPE_GETTING);
        }

        // list
        if (mList == null) {
            mList = new AppListView(mContext);
            LinearLayout.LayoutParams lvLP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            mList.setLayoutParams(lvLP);

            mAdapter = new AppListAdapter(mList, this);
            // Placeholder data, so the adapter holds the banner entry before any scan result
            // exists.
            ArrayList<AppItem> tmpAppItems = new ArrayList<>(1);
            tmpAppItems.add(new AppItem(AppItem.CATEGORY_BANNER));
            mAdapter.setItemData(tmpAppItems);
            mList.setAdapter(mAdapter);

            mList.setEditMode(true);
        }
        else {
            if (mList.getParent() instanceof ViewGroup) {
                ((ViewGroup) mList.getParent()).removeView(mList);
            }
        }
        mList.setEnabled(false);
        this.addView(mList);

        // button
        if (mBtnAct == null) {
            mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_GETTING);
        }
        else {
            if (mBtnAct.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBtnAct.getParent()).removeView(mBtnAct);
            }
            mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_GETTING);
        }
        this.addView(mBtnAct);

        // scale_n_rotate
        mVBanner.startScaleNRotateAnim();
    }

    /* **********************************
     *  UI_TYPE_GOT
     *    #{mVBanner}
     *    #{mList}
     *    #{mBtnAct}
     ************************************/
    void initGotUI() {
        // Same pieces as GETTING, but with the list enabled and the button in CLOSE mode. The
        // button's text and enabled state follow mReleasableCount at the moment setButtonType
        // runs. The FINISH handler sets the adapter data after this returns.
        this.removeAllViews();

        // banner
        if (mVBanner == null) {
            mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_GOT);
        }
        else {
            if (mVBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVBanner.getParent()).removeView(mVBanner);
            }
            mVBanner.switchLayout(BannerView.LAYOUT_TYPE_GOT);
        }

        // list
        if (mList == null) {
            mList = new AppListView(mContext);
            LinearLayout.LayoutParams lvLP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            mList.setLayoutParams(lvLP);

            mAdapter = new AppListAdapter(mList, this);
            mList.setAdapter(mAdapter);

            mList.setEditMode(true);
        }
        else {
            if (mList.getParent() instanceof ViewGroup) {
                ((ViewGroup) mList.getParent()).removeView(mList);
            }
        }
        mList.setEnabled(true);
        this.addView(mList);

        // button
        if (mBtnAct == null) {
            mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_CLOSE);
        }
        else {
            if (mBtnAct.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBtnAct.getParent()).removeView(mBtnAct);
            }
            mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_CLOSE);
        }
        this.addView(mBtnAct);
    }

    /* **********************************
     *  UI_TYPE_GOT_NO_APPS
     *    #{mVBanner}
     *    #{mBtnAct}
     *    #{mTvDeepBtnTip}
     ************************************/
    void initGotNoAppsUI() {
        // Builds a new scroll view on every call, holding the banner, a deep-close button and the
        // tip text. The list and adapter are kept but not attached.
        this.removeAllViews();

        // content view
        QBScrollView scContent = new QBScrollView(mContext);
        LinearLayout.LayoutParams scLP =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scContent.setLayoutParams(scLP);
        this.addView(scContent);

        // banner
        if (mVBanner == null) {
            mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_GOT_NO_APPS);
        }
        else {
            if (mVBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVBanner.getParent()).removeView(mVBanner);
            }
            mVBanner.switchLayout(BannerView.LAYOUT_TYPE_GOT_NO_APPS);
        }
        scContent.addView(mVBanner);

        // button
        if (mBtnAct == null) {
            mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_DEEP_CLOSE);
        }
        else {
            if (mBtnAct.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBtnAct.getParent()).removeView(mBtnAct);
            }
            mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_DEEP_CLOSE);
        }
        scContent.addView(mBtnAct);

        // tip view
        if (mTvDeepBtnTip == null) {
            mTvDeepBtnTip = new QBTextView(mContext);
            LinearLayout.LayoutParams tvDeepBtnTipLP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvDeepBtnTipLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_deep_btn_tip_top_margin);
            mTvDeepBtnTip.setLayoutParams(tvDeepBtnTipLP);
            mTvDeepBtnTip.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mTvDeepBtnTip.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_deep_btn_tip_fontsize));
            mTvDeepBtnTip.setTextColorId(R.color.theme_color_setting_push_text_normal);
            mTvDeepBtnTip.setText(ResourceUtils.getString(R.string.tmslite_close_deep_btn_tip));
        }
        else {
            if (mTvDeepBtnTip.getParent() instanceof ViewGroup) {
                ((ViewGroup) mTvDeepBtnTip.getParent()).removeView(mTvDeepBtnTip);
            }
        }
        scContent.addView(mTvDeepBtnTip);
    }

    /* **********************************
     *  UI_TYPE_GOT_STATUS_GOOD
     *    #{mVBanner}
     *    #{mList}
     *    #{mBtnAct}
     ************************************/
    void initGotStatusGoodUI() {
        // Same layout as initGotUI; only the banner layout differs, showing the good-status text
        // when nothing is releasable.
        this.removeAllViews();

        // banner
        if (mVBanner == null) {
            mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_GOT_STATUS_GOOD);
        }
        else {
            if (mVBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVBanner.getParent()).removeView(mVBanner);
            }
            mVBanner.switchLayout(BannerView.LAYOUT_TYPE_GOT_STATUS_GOOD);
        }

        // list
        if (mList == null) {
            mList = new AppListView(mContext);
            LinearLayout.LayoutParams lvLP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            mList.setLayoutParams(lvLP);

            mAdapter = new AppListAdapter(mList, this);
            mList.setAdapter(mAdapter);

            mList.setEditMode(true);
        }
        else {
            if (mList.getParent() instanceof ViewGroup) {
                ((ViewGroup) mList.getParent()).removeView(mList);
            }
        }
        mList.setEnabled(true);
        this.addView(mList);

        // button
        if (mBtnAct == null) {
            mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_CLOSE);
        }
        else {
            if (mBtnAct.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBtnAct.getParent()).removeView(mBtnAct);
            }
            mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_CLOSE);
        }
        this.addView(mBtnAct);
    }

    /* **********************************
     *  UI_TYPE_CLOSING
     *    #{mVBanner}
     *    #{mList}
     *    #{mBtnAct}
     ************************************/
    void initClosingUI() {
        // CLOSING can follow only GOT or GOT_STATUS_GOOD, where the list and button were children
        // of this layout. removeAllViews has therefore already freed the list for re-adding. The
        // banner is switched in place without being reattached.
        this.removeAllViews();

        // banner
        if (mVBanner != null) {
            mVBanner.switchLayout(BannerView.LAYOUT_TYPE_CLOSING);
        }

        // list
        if (mList != null) {
            mList.setEnabled(false);
        }
        this.addView(mList);

        // button
        if (mBtnAct == null) {
            mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_CLOSING);
        }
        else {
            if (mBtnAct.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBtnAct.getParent()).removeView(mBtnAct);
            }
            mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_CLOSING);
        }
        this.addView(mBtnAct);

        // scale_n_rotate
        if (mVBanner != null) {
            mVBanner.startScaleNRotateAnim();
        }
    }

    /* **********************************
     *  UI_TYPE_CLOSED
     *    #{mVBanner}
     *    #{mBtnAct}
     *    #{mTvDeepBtnTip}
     ************************************/
    void initClosedUI() {
        // Same structure as initGotNoAppsUI. The banner shows the freed size from mReleasableRam,
        // which still holds its value from before the close.
        this.removeAllViews();

        // content view
        QBScrollView scContent = new QBScrollView(mContext);
        LinearLayout.LayoutParams scLP =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scContent.setLayoutParams(scLP);
        this.addView(scContent);

        // banner
        if (mVBanner == null) {
            mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_CLOSED);
        }
        else {
            if (mVBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) mVBanner.getParent()).removeView(mVBanner);
            }
            mVBanner.switchLayout(BannerView.LAYOUT_TYPE_CLOSED);
        }
        scContent.addView(mVBanner);

        // button
        if (mBtnAct == null) {
            mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_DEEP_CLOSE);
        }
        else {
            if (mBtnAct.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBtnAct.getParent()).removeView(mBtnAct);
            }
            mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_DEEP_CLOSE);
        }
        scContent.addView(mBtnAct);

        // tip view
        if (mTvDeepBtnTip == null) {
            mTvDeepBtnTip = new QBTextView(mContext);
            LinearLayout.LayoutParams tvDeepBtnTipLP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvDeepBtnTipLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_deep_btn_tip_top_margin);
            mTvDeepBtnTip.setLayoutParams(tvDeepBtnTipLP);
            mTvDeepBtnTip.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mTvDeepBtnTip.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_deep_btn_tip_fontsize));
            mTvDeepBtnTip.setTextColorId(R.color.theme_color_setting_push_text_normal);
            mTvDeepBtnTip.setText(ResourceUtils.getString(R.string.tmslite_close_deep_btn_tip));
        }
        else {
            if (mTvDeepBtnTip.getParent() instanceof ViewGroup) {
                ((ViewGroup) mTvDeepBtnTip.getParent()).removeView(mTvDeepBtnTip);
            }
        }
        scContent.addView(mTvDeepBtnTip);
    }

    /**
     * Every 1024 ms, starting 1024 ms after the call, the task removes any pending MSG_BEGIN_GET
     * and posts a new one 1024 ms later, but only while mNeedGet is true. The task runs on the
     * timer thread and only touches the handler. It keeps ticking after mNeedGet goes false until
     * stopRescanTimer cancels it.
     */
    void startRescanTimer() {
        mIsTimerWorking = true;
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mNeedGet) {
                    mHandler.removeMessages(MSG_BEGIN_GET);
                    mHandler.sendEmptyMessageDelayed(MSG_BEGIN_GET, 1024L);
                }
            }
        }, 1024L, 1024L);
    }

    /**
     * cancel stops future ticks and purge drops the cancelled tasks. Nulling the field makes the
     * next startRescanTimer build a fresh Timer, since a cancelled java.util.Timer cannot schedule
     * again.
     */
    synchronized void stopRescanTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mIsTimerWorking = false;
    }

    /**
     * Adds or removes one app of the given size from the releasable totals; removals floor at
     * zero, so 300 minus 500 gives 0 rather than -200. The banner desc and button label refresh
     * only in GOT or GOT_STATUS_GOOD, the states that show these totals.
     */
    void changeCloseSizeNCount(long size, boolean addOrMinus) {
        if (addOrMinus) {
            mReleasableRam += size;
            ++mReleasableCount;
        }
        else {
            mReleasableRam -= size;
            if (mReleasableRam < 0) {
                mReleasableRam = 0;
            }
            --mReleasableCount;
            if (mReleasableCount < 0) {
                mReleasableCount = 0;
            }
        }

        if (mUiType == UI_TYPE_GOT || mUiType == UI_TYPE_GOT_STATUS_GOOD) {
            if (mVBanner != null) {
                mVBanner.updateDesc();
            }
            if (mBtnAct != null) {
                mBtnAct.updateDescCount();
            }
        }
    }

    /**
     * Re-reads the install status while in the foreground. UNINSTALL sends any scan or result
     * state to DL_OR_INST. A known installed status forces a fresh GETTING from every state but
     * CLOSED, so the closed summary stays. INSTALL_UNKNOWN changes nothing.
     */
    void updateStatus() {
        if (mIsInForeground) {
            SafetyPerceptionUtils.QQSecureStatus stat = SafetyPerceptionUtils.getQQSecureStatus();
            if (stat == SafetyPerceptionUtils.QQSecureStatus.UNINSTALL) {
                if (mUiType == UI_TYPE_GETTING
                    || mUiType == UI_TYPE_GOT
                    || mUiType == UI_TYPE_GOT_NO_APPS
                    || mUiType == UI_TYPE_GOT_STATUS_GOOD
                    || mUiType == UI_TYPE_CLOSING
                    || mUiType == UI_TYPE_CLOSED) {
                    switchUI(UI_TYPE_DL_OR_INST, false);
                }
            }
            else if (stat != SafetyPerceptionUtils.QQSecureStatus.INSTALL_UNKNOWN) {
                if (mUiType != UI_TYPE_CLOSED) {
                    switchUI(UI_TYPE_GETTING, true);
                }
            }
        }
    }

    /**
     * On isEmuiHeighSystem devices this only refreshes the install view. Elsewhere, UNINSTALL
     * shows or refreshes the install view. INSTALL_ON and INSTALL_UNKNOWN start a scan only from
     * DL_OR_INST or INVALID, so an existing result survives. INSTALL_OFF forces a rescan unless
     * the screen is CLOSED.
     */
    public void onStart() {
        mIsInForeground = true;
        if (DeviceUtils.isEmuiHeighSystem()) {
            if (mUiType == UI_TYPE_DL_OR_INST) {
                if (mVDlOrInst != null) {
                    mVDlOrInst.updateStatus();
                }
            }
        }
        else {
            SafetyPerceptionUtils.QQSecureStatus stat = SafetyPerceptionUtils.getQQSecureStatus();
            switch (stat) {
                case UNINSTALL:
                    {
                        if (mUiType == UI_TYPE_DL_OR_INST) {
                            if (mVDlOrInst != null) {
                                mVDlOrInst.updateStatus();
                            }
                        }
                        else {
                            switchUI(UI_TYPE_DL_OR_INST, false);
                        }
                    }
                    break;
                case INSTALL_ON:
                case INSTALL_UNKNOWN:
                    {
                        if (mUiType == UI_TYPE_DL_OR_INST || mUiType == UI_TYPE_INVALID) {
                            switchUI(UI_TYPE_GETTING, false);
                        }
                    }
                    break;
                case INSTALL_OFF:
                    {
                        if (mUiType != UI_TYPE_CLOSED) {
                            switchUI(UI_TYPE_GETTING, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only marks the view as background; the rescan timer and pending requests keep running.
     */
    public void onStop() {
        mIsInForeground = false;
    }

    /**
     * Order matters here. mDisableGet and removing the pending message stop further requests
     * before the timer is cancelled. mNeedHandleException is cleared before unbind, so an onUnbind
     * that follows skips onExceptionCaught.
     */
    public void onDestroy() {
        mDisableGet = true;
        mNeedGet = false;
        mHandler.removeMessages(MSG_BEGIN_GET);
        stopRescanTimer();
        SafetyPerceptionManager.getInstance().removeQQSecurePkgListener(this);
        mNeedHandleException = false;

        if (mAppCloseServiceProxy != null) {
            mAppCloseServiceProxy.unbind();
        }
    }

    /**
     * Starts a scan at once when one is still wanted, such as after the bind issued on entering
     * GETTING or a rebind while still scanning; otherwise it only records the connection. A
     * behavior stat is reported on each bind.
     */
    @Override
    public void onBind() {
        mHasBoundService = true;

        StatManager2.getInstance().reportUserBehavior("ALNJS4");

        if (mNeedGet) {
            mHandler.removeMessages(MSG_BEGIN_GET);
            mHandler.sendEmptyMessage(MSG_BEGIN_GET);
        }
    }

    /**
     * Drops queued scans, the timer and any held result, so the next GETTING binds again from
     * scratch. While the view is alive, the disconnect is then handled like an error.
     */
    @Override
    public void onUnbind() {
        mHandler.removeMessages(MSG_BEGIN_GET);
        stopRescanTimer();
        mHasBoundService = false;
        if (mAppItems != null) {
            mAppItems.clear();
            mAppItems = null;
        }
        if (mNeedHandleException) {
            onExceptionCaught();
        }
    }

    /**
     * Rebinds at most once per view after a config update; setting mHasUpdatedTmsConfig also stops
     * failed calls from requesting further config updates.
     */
    @Override
    public void onUpdateTmsConfig() {
        mHasUpdatedTmsConfig = true;
        if (mAppCloseServiceProxy != null && !mDisableRebind) {
            // try to rebind
            mDisableRebind = true;
            mAppCloseServiceProxy.bind();
        }
    }

    /**
     * In the foreground, an UNINSTALL status sends any scan or result state to DL_OR_INST at once.
     * For other statuses the check is retried through updateStatus after 512 ms on the main
     * looper. In the background nothing happens.
     */
    @Override
    public void onExceptionCaught() {
        if (mIsInForeground) {
            SafetyPerceptionUtils.QQSecureStatus stat = SafetyPerceptionUtils.getQQSecureStatus();
            if (stat == SafetyPerceptionUtils.QQSecureStatus.UNINSTALL) {
                if (mUiType == UI_TYPE_GETTING
                    || mUiType == UI_TYPE_GOT
                    || mUiType == UI_TYPE_GOT_NO_APPS
                    || mUiType == UI_TYPE_GOT_STATUS_GOOD
                    || mUiType == UI_TYPE_CLOSING
                    || mUiType == UI_TYPE_CLOSED) {
                    switchUI(UI_TYPE_DL_OR_INST, false);
                }
            }
            else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus();
                    }
                }, 512L);
            }
        }
    }

    /**
     * On failure the scan stays wanted so the timer keeps retrying, and a config update is
     * requested until one has arrived. On success scanning stops. Each bundle not from the
     * browser's own package becomes a CATEGORY_SND item, counted as keep when whitelisted and as
     * close otherwise, with close sizes summed. Header items are appended for each non-empty
     * section, the list is ordered, and the matching FINISH message is posted.
     */
    @Override
    public void onGetRunningAppFinished(boolean succ, Bundle[] data) {
        if (!succ) {
            if (!mHasUpdatedTmsConfig && mAppCloseServiceProxy != null) {
                // try to update the tms config
                mAppCloseServiceProxy.updateTmsConfig();
            }
        }
        else {
            mNeedGet = false;
            mHandler.removeMessages(MSG_BEGIN_GET);
            stopRescanTimer();

            if (data != null) {
                int num = data.length;
                if (num > 0) {
                    // A held non-empty result wins: a second result that arrives before the list
                    // is cleared returns here without touching the counts or the UI.
                    if (mAppItems == null) {
                        mAppItems = new ArrayList<>(num);
                    } else if (mAppItems.size() > 0) {
                        return;
                    }
                    // The counts restart from zero only for a list that is about to be filled.
                    mReleasableRam = 0;
                    mReleasableCount = 0;
                    mShouldCloseAppCount = 0;
                    mShouldKeepAppCount = 0;

                    boolean hasGotCloseApp = false;
                    boolean hasGotKeepApp = false;

                    // Example: for three bundles where A is whitelisted and B and C are not, with
                    // sizes 100 and 50, the loop gives keep count 1, close count 2, mReleasableRam
                    // 150 and mReleasableCount 2. Two header items are added, then MSG_FINISH_GET
                    // is sent.
                    for (int i = 0; i < num; ++i) {
                        Bundle entity = data[i];
                        if (entity != null) {
                            String pkgName = entity.getString("pkgName");
                            // skip the browser itself
                            if (!"com.tencent.mtt".equals(pkgName)) {
                                boolean inWhiteList = AppItemManager.getInstance().isInAppWhiteList(pkgName);
                                String appName = entity.getString("appName");
                                long size = entity.getLong("size");
                                AppItem appItem = new AppItem(AppItem.CATEGORY_SND, appName, pkgName, size, inWhiteList);
                                mAppItems.add(appItem);
                                if (inWhiteList) {
                                    hasGotKeepApp = true;
                                    ++mShouldKeepAppCount;
                                }
                                else {
                                    hasGotCloseApp = true;
                                    ++mShouldCloseAppCount;
                                    mReleasableRam += size;
                                    mReleasableCount += 1;
                                }
                            }
                        }
                    }
                    if (hasGotCloseApp) {
                        AppItem closeFstItem = new AppItem(AppItem.CATEGORY_FST, false);
                        mAppItems.add(closeFstItem);
                        closeFstItem.setCount(mShouldCloseAppCount);
                    }
                    if (hasGotKeepApp) {
                        AppItem keepFstItem = new AppItem(AppItem.CATEGORY_FST, true);
                        mAppItems.add(keepFstItem);
                        keepFstItem.setCount(mShouldKeepAppCount);
                    }

                    // With only whitelisted apps, the ordered list still shows, as STATUS_GOOD.
                    // When no entry is usable because every bundle was null or the browser itself,
                    // the no-apps screen shows and mAppItems stays an empty list.
                    if (!hasGotCloseApp) {
                        if (hasGotKeepApp) {
                            AppItemManager.getInstance().orderAppItemList(mAppItems);
                            mHandler.sendEmptyMessage(MSG_FINISH_GET_STATUS_GOOD);
                        }
                        else {
                            mHandler.sendEmptyMessage(MSG_FINISH_GET_NO_APPS);
                        }
                    }
                    else {
                        AppItemManager.getInstance().orderAppItemList(mAppItems);
                        mHandler.sendEmptyMessage(MSG_FINISH_GET);
                    }
                }
                else {
                    // An empty array, like a null one, ends on the no-apps screen.
                    mHandler.sendEmptyMessage(MSG_FINISH_GET_NO_APPS);
                }
            }
            else {
                mHandler.sendEmptyMessage(MSG_FINISH_GET_NO_APPS);
            }
        }
    }

    /**
     * Drops the list so that the next scan's result is accepted. mReleasableRam is left as the
     * freed amount that the CLOSED banner shows.
     */
    @Override
    public void onAppClosed() {
        if (mAppItems != null) {
            mAppItems.clear();
            mAppItems = null;
        }
        mHandler.sendEmptyMessage(MSG_FINISH_CLOSE);
    }

    /**
     * Usage arrives as a percent and is kept only the first time, so 63 becomes 0.63. A negative
     * value is clamped to 0, which leaves mMemUsage at zero so that a later result may still set
     * it. Only the GOT banner refreshes here; other result layouts read the value on their next
     * switchLayout.
     */
    @Override
    public void onMemUsageGot(boolean succ, int usage) {
        if (!succ) {
            if (!mHasUpdatedTmsConfig && mAppCloseServiceProxy != null) {
                // try to update the tms config
                mAppCloseServiceProxy.updateTmsConfig();
            }
        }
        else if (mMemUsage <= 0) {
            if (usage <= 0) {
                usage = 0;
            }
            mMemUsage = (float) usage / 100;
            if (mUiType == UI_TYPE_GOT) {
                if (mVBanner != null) {
                    mVBanner.updateSize();
                }
            }
        }
    }

    /**
     * Ignored on isEmuiHeighSystem devices. Binds right away and, in the foreground, forces a new
     * GETTING unless the closed summary is showing. While the bind is unconfirmed, the GETTING
     * branch binds again, and onBind then starts the scan.
     */
    @Override
    public void onQQSecureInstall() {
        if (!DeviceUtils.isEmuiHeighSystem()) {
            if (mAppCloseServiceProxy != null) {
                mAppCloseServiceProxy.bind();
            }
            if (mIsInForeground) {
                if (mUiType != UI_TYPE_CLOSED) {
                    switchUI(UI_TYPE_GETTING, true);
                }
            }
        }
    }

    /**
     * Ignored on isEmuiHeighSystem devices. Marks the service as gone and drops the result. Only
     * GETTING, GOT and CLOSING then switch to DL_OR_INST; the other result states stay until
     * another status check.
     */
    @Override
    public void onQQSecureUninstall() {
        if (!DeviceUtils.isEmuiHeighSystem()) {
            mHasBoundService = false;
            if (mAppItems != null) {
                mAppItems.clear();
                mAppItems = null;
            }
            if (mIsInForeground) {
                if (mUiType == UI_TYPE_GETTING
                    || mUiType == UI_TYPE_GOT
                    || mUiType == UI_TYPE_CLOSING) {
                    switchUI(UI_TYPE_DL_OR_INST, false);
                }
            }
        }
    }

    /**
     *           BannerView
     *
     */
    class BannerView extends ThemeLinearLayout {

        /**
         * Header panel whose children switchLayout rebuilds for each layout type, mirroring the
         * outer UI states. As an inner class it reads the outer mReleasableRam, mTotalRam,
         * mMemUsage and mHasScaled directly. Layout types start at INVALID, so the constructor's
         * first switchLayout always builds.
         */
        static final byte LAYOUT_TYPE_INVALID         = -1;
        static final byte LAYOUT_TYPE_GETTING         = 0;
        static final byte LAYOUT_TYPE_GOT             = 1;
        static final byte LAYOUT_TYPE_GOT_NO_APPS     = 2;
        static final byte LAYOUT_TYPE_GOT_STATUS_GOOD = 3;
        static final byte LAYOUT_TYPE_CLOSING         = 4;
        static final byte LAYOUT_TYPE_CLOSED          = 5;

        /**
         * Banner height in pixels: the dimension resource on 9:16 screens, otherwise 0.3875 of the
         * longer screen side.
         */
        int mHeight;

        TmsliteBannerCenterView   mVCenter;

        QBTextView   mTvDesc;
        QBTextView   mTvSize;

        byte         mLayoutType;

        RotateAnimation mRotateAnim;

        /**
         * Scale from the resource height to mHeight, applied to margins and text sizes so the
         * contents follow the banner height; 1 when no conversion is needed.
         */
        float mVerRatio;

        public BannerView(Context context, byte layoutType) {
            super(context);

            mLayoutType = LAYOUT_TYPE_INVALID;

            // Example: a 1080x1920 screen gives 1080/1920 = 0.5625 and ratioExpand 5625, so the
            // resource height is used. A 1080x2340 screen gives about 0.4615 and ratioExpand 4615,
            // so mHeight = 2340 x 0.3875 = 906 after truncation, and mVerRatio is 906 over the
            // resource height. Non-positive screen sizes also keep the resource height.
            boolean needConvert = false;
            int width = GdiMeasureImpl.getScreenWidth(MttApplication.sContext);
            int height = GdiMeasureImpl.getScreenHeight(MttApplication.sContext);
            if (width > 0 && height > 0) {
                float ratio = width < height ? (float) width / height : (float) height / width;
                int ratioExpand = (int) (ratio * 10000);
                if (ratioExpand != 5625) {
                    needConvert = true;
                }
            }
            if (!needConvert) {
                mHeight = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_big_banner_view_height);
                mVerRatio = 1;
            }
            else {
                int screenHeight = Math.max(width, height);
                mHeight = (int) (screenHeight * 0.3875f);
                mVerRatio = (float) mHeight / ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_big_banner_view_height);
            }

            this.setId(VIEW_ID_BANNER_VIEW);
            initBaseUI();

            switchLayout(layoutType);
        }

        void initBaseUI() {
            // this
            ViewGroup.LayoutParams bannerLP = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
            this.setLayoutParams(bannerLP);

            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            this.setBackgroundIds(BackgroundBase.NONE, R.color.theme_color_setting_item_bg);
        }

        /**
         * Rebuilds the children only when the type changes. The centre graphic is created once and
         * has its inner mark turned on only for GOT_NO_APPS and CLOSED. The desc and size texts
         * are reused with new margins, weights and text. In GETTING and CLOSING the desc takes
         * weight 1; in the result layouts the size text, with its own weight 1, takes the spare
         * height.
         */
        public void switchLayout(byte layoutType) {
            if (mLayoutType == layoutType) return;
            mLayoutType = layoutType;

            switch (layoutType) {
                case LAYOUT_TYPE_GETTING:
                    {
                        this.removeAllViews();

                        if (mVCenter == null) {
                            mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_APP_CLOSE, mVerRatio, false);
                        }
                        else {
                            mVCenter.setNeedInnerMark(false);
                        }
                        this.addView(mVCenter);

                        if (mTvDesc == null) {
                            mTvDesc = initTvDescOrSize(true);
                        }
                        // The cast holds because initTvDescOrSize always sets
                        // LinearLayout.LayoutParams.
                        LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                        tvDescLP.weight = 1;
                        tvDescLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_desc_top_margin));
                        tvDescLP.bottomMargin = 0;
                        mTvDesc.setLayoutParams(tvDescLP);
                        mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_close_getting_desc));
                        this.addView(mTvDesc);
                    }
                    break;
                case LAYOUT_TYPE_GOT:
                    {
                        this.removeAllViews();

                        if (mVCenter == null) {
                            mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_APP_CLOSE, mVerRatio, false);
                        }
                        else {
                            mVCenter.setNeedInnerMark(false);
                        }
                        this.addView(mVCenter);

                        // desc
                        if (mTvDesc == null) {
                            mTvDesc = initTvDescOrSize(true);
                        }
                        LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                        tvDescLP.weight = 0;
                        tvDescLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_desc_with_size_top_margin));
                        tvDescLP.bottomMargin = 0;
                        mTvDesc.setLayoutParams(tvDescLP);
                        // Falls back to a default size string when nothing is releasable, so the
                        // format still receives its argument.
                        if (mReleasableRam > 0) {
                            mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_got_desc),
                                    TmsliteUtils.transformShortType(mReleasableRam, true)));
                        }
                        else {
                            mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_got_desc),
                                    ResourceUtils.getString(R.string.tmslite_def_size)));
                        }
                        this.addView(mTvDesc);

                        // size
                        if (mTvSize == null) {
                            mTvSize = initTvDescOrSize(false);
                        }
                        // Once usage is known, the second line shows used memory as mTotalRam x
                        // mMemUsage; for example, 4 GB at 0.63 gives about 2.52 GB. Before that it
                        // shows TmsliteUtils.getAvailMemory. Both figures are formatted by
                        // transformShortType.
                        if (mTotalRam <= 0) {
                            mTotalRam = TmsliteUtils.getTotalMemory();
                        }
                        if (mMemUsage > 0) {
                            mTvSize.setText(String.format(
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                   ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                                    TmsliteUtils.transformShortType((long) (mTotalRam * mMemUsage), true),
                                    TmsliteUtils.transformShortType(mTotalRam, true)));
                        }
                        else {
                            mTvSize.setText(String.format(
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                                    TmsliteUtils.transformShortType(TmsliteUtils.getAvailMemory(), true),
                                    TmsliteUtils.transformShortType(mTotalRam, true)));
                        }
                        this.addView(mTvSize);
                    }
                    break;
                case LAYOUT_TYPE_GOT_NO_APPS:
                    {
                        this.removeAllViews();

                        if (mVCenter == null) {
                            mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_APP_CLOSE, mVerRatio, true);
                        }
                        else {
                            mVCenter.setNeedInnerMark(true);
                        }
                        this.addView(mVCenter);

                        // desc
                        if (mTvDesc == null) {
                            mTvDesc = initTvDescOrSize(true);
                        }
                        LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                        tvDescLP.weight = 0;
                        tvDescLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_desc_with_size_top_margin));
                        tvDescLP.bottomMargin = 0;
                        mTvDesc.setLayoutParams(tvDescLP);
                        // No releasable figure in this layout; the desc is fixed text.
                        mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_close_got_no_apps_desc));
                        this.addView(mTvDesc);

                        // size
                        if (mTvSize == null) {
                            mTvSize = initTvDescOrSize(false);
                        }
                        if (mTotalRam <= 0) {
                            mTotalRam = TmsliteUtils.getTotalMemory();
                        }
                        if (mMemUsage > 0) {
                            mTvSize.setText(String.format(
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                            ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                                    TmsliteUtils.transformShortType((long) (mTotalRam * mMemUsage), true),
                                    TmsliteUtils.transformShortType(mTotalRam, true)));
                        }
                        else {
                            mTvSize.setText(String.format(
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                            ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                                    TmsliteUtils.transformShortType(TmsliteUtils.getAvailMemory(), true),
                                    TmsliteUtils.transformShortType(mTotalRam, true)));
                        }
                        this.addView(mTvSize);
                    }
                    break;
                case LAYOUT_TYPE_GOT_STATUS_GOOD:
                    {
                        this.removeAllViews();

                        if (mVCenter == null) {
                            mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_APP_CLOSE, mVerRatio, false);
                        }
                        else {
                            mVCenter.setNeedInnerMark(false);
                        }
                        this.addView(mVCenter);

                        // desc
                        if (mTvDesc == null) {
                            mTvDesc = initTvDescOrSize(true);
                        }
                        LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                        tvDescLP.weight = 0;
                        tvDescLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_desc_with_size_top_margin));
                        tvDescLP.bottomMargin = 0;
                        mTvDesc.setLayoutParams(tvDescLP);
                        // With nothing releasable, the good-status text replaces the formatted
                        // sentence.
                        if (mReleasableRam > 0) {
                            mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_got_desc),
                                    TmsliteUtils.transformShortType(mReleasableRam, true)));
                        }
                        else {
                            mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_close_got_status_good_desc));
                        }
                        this.addView(mTvDesc);

                        // size
                        if (mTvSize == null) {
                            mTvSize = initTvDescOrSize(false);
                        }
                        if (mTotalRam <= 0) {
                            mTotalRam = TmsliteUtils.getTotalMemory();
                        }
                        if (mMemUsage > 0) {
                            mTvSize.setText(String.format(
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                           ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                                    TmsliteUtils.transformShortType((long) (mTotalRam * mMemUsage), true),
                                    TmsliteUtils.transformShortType(mTotalRam, true)));
                        }
                        else {
                            mTvSize.setText(String.format(
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                           ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                                    TmsliteUtils.transformShortType(TmsliteUtils.getAvailMemory(), true),
                                    TmsliteUtils.transformShortType(mTotalRam, true)));
                        }
                        this.addView(mTvSize);
                    }
                    break;
                // No size text here; as in GETTING, the desc fills the spare height.
                case LAYOUT_TYPE_CLOSING:
                    {
                        this.removeAllViews();

                        if (mVCenter == null) {
                            mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_APP_CLOSE, mVerRatio, false);
                        }
                        else {
                            mVCenter.setNeedInnerMark(false);
                        }
                        this.addView(mVCenter);

                        // desc
                        if (mTvDesc == null) {
                            mTvDesc = initTvDescOrSize(true);
                        }
                        LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                        tvDescLP.weight = 1;
                        tvDescLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_desc_top_margin));
                        tvDescLP.bottomMargin = 0;
                        mTvDesc.setLayoutParams(tvDescLP);
                        mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_close_closing_desc));
                        this.addView(mTvDesc);
                    }
                    break;
                case LAYOUT_TYPE_CLOSED:
                    {
                        this.removeAllViews();

                        if (mVCenter == null) {
                            mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_APP_CLOSE, mVerRatio, true);
                        }
                        else {
                            mVCenter.setNeedInnerMark(true);
                        }
                        this.addView(mVCenter);

                        // desc
                        if (mTvDesc == null) {
                            mTvDesc = initTvDescOrSize(true);
                        }
                        LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                        tvDescLP.weight = 0;
                        tvDescLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_desc_top_margin));
                        // Equal top and bottom margins, since no size text follows in the closed
                        // layout.
                        tvDescLP.bottomMargin = tvDescLP.topMargin;
                        mTvDesc.setLayoutParams(tvDescLP);
                        if (mReleasableRam > 0) {
                            mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_closed_size),
                                    TmsliteUtils.transformShortType(mReleasableRam, true)));
                        }
                        else {
                            mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_closed_size),
                                    ResourceUtils.getString(R.string.tmslite_def_size)));
                        }
                        this.addView(mTvDesc);
                    }
                    break;
                default:
                    mLayoutType = LAYOUT_TYPE_INVALID;
                    break;
            }
        }

        /**
         * true builds the desc style: T4 text. false builds the size style: T1 text, weight 1, an
         * extra top margin and 80% alpha. Sizes and margins are scaled by mVerRatio, and the text
         * is top-aligned.
         */
        private QBTextView initTvDescOrSize(boolean isDescOrSize) {
            QBTextView tv = new QBTextView(getContext());
            LinearLayout.LayoutParams tvLP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (isDescOrSize) {
                tv.setTextSize(mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
            }
            else {
                tvLP.weight = 1;
                tvLP.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_view_size_top_margin));
                tv.setTextSize(mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T1));
                ViewAnimUtils.setAlpha(tv, 0.8F);
            }
            tv.setLayoutParams(tvLP);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            tv.setIncludeFontPadding(false);
            tv.setTextColorId(R.color.theme_common_color_b1);
            return tv;
        }

        /**
         * Refreshes only the desc text after the releasable totals change, for the two layouts
         * that show them; other layouts keep their fixed text.
         */
        public void updateDesc() {
            if (mTvDesc != null) {
                if (mLayoutType == LAYOUT_TYPE_GOT) {
                    if (mReleasableRam > 0) {
                        mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_got_desc),
                                TmsliteUtils.transformShortType(mReleasableRam, true)));
                    }
                    else {
                        mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_got_desc),
                                ResourceUtils.getString(R.string.tmslite_def_size)));
                    }
                }
                else if (mLayoutType == LAYOUT_TYPE_GOT_STATUS_GOOD) {
                    if (mReleasableRam > 0) {
                        mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_got_desc),
                                TmsliteUtils.transformShortType(mReleasableRam, true)));
                    }
                    else {
                        mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_close_got_status_good_desc));
                    }
                }
            }
        }

        /**
         * Refreshes the size line by the same rule as switchLayout, for the three layouts that
         * create mTvSize.
         */
        public void updateSize() {
            if (mLayoutType == LAYOUT_TYPE_GOT
                || mLayoutType == LAYOUT_TYPE_GOT_NO_APPS
                || mLayoutType == LAYOUT_TYPE_GOT_STATUS_GOOD) {
                if (mTotalRam <= 0) {
                    mTotalRam = TmsliteUtils.getTotalMemory();
                }
                if (mMemUsage > 0) {
                    mTvSize.setText(String.format(
                            ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                            TmsliteUtils.transformShortType((long) (mTotalRam * mMemUsage), true),
                            TmsliteUtils.transformShortType(mTotalRam, true)));
                }
                else {
                    mTvSize.setText(String.format(
                            ResourceUtils.getString(R.string.tmslite_close_got_size_pre) + " " +
                                    ResourceUtils.getString(R.string.tmslite_close_got_size_post),
                            TmsliteUtils.transformShortType(TmsliteUtils.getAvailMemory(), true),
                            TmsliteUtils.transformShortType(mTotalRam, true)));
                }
            }
        }

        /**
         * Runs only in the GETTING or CLOSING layouts. The first call in this AppCloseView plays
         * the inner scale and starts the outer rotation when that ends. Later calls, including the
         * one for CLOSING, go straight to rotation, because mHasScaled is never reset.
         */
        public void startScaleNRotateAnim() {
            if (mVCenter != null && (mLayoutType == LAYOUT_TYPE_GETTING || mLayoutType == LAYOUT_TYPE_CLOSING)) {
                if (!mHasScaled) {
                    mHasScaled = true;
                    mVCenter.startScaleInner(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mVCenter.startRotateOuter();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
                else {
                    mVCenter.startRotateOuter();
                }
            }
        }

        /**
         * Stops both parts whatever the layout; each FINISH handler calls it.
         */
        public void stopScaleNRotateAnim() {
            if (mVCenter != null) {
                mVCenter.stopScaleInner();
                mVCenter.stopRotateOuter();
            }
        }
    }

    /**
     *          ActionButton
     *
     */
    class ActionButton extends QBTextView implements View.OnClickListener {

        /**
         * Button modes set through setButtonType. As an inner class the button reads the outer
         * counts, adapter and proxy. Starting at INVALID makes the constructor's setButtonType
         * always apply.
         */
        static final byte BUTTON_TYPE_INVALID       = -1;
        static final byte BUTTON_TYPE_GETTING       = 1;
        static final byte BUTTON_TYPE_CLOSE         = 2;
        static final byte BUTTON_TYPE_CLOSING       = 3;
        static final byte BUTTON_TYPE_DEEP_CLOSE    = 4;

        byte               mButtonType;

        /**
         * mBtnLP is shared by the GETTING, CLOSE and CLOSING modes and keeps the button at the
         * bottom with equal vertical margins. mDeepBtnLP has only a top margin, for placement
         * below the banner in the scroll view.
         */
        LinearLayout.LayoutParams mBtnLP;
        LinearLayout.LayoutParams mDeepBtnLP;

        public
        ActionButton(Context context, byte buttonType) {
            super(context);

            mButtonType = BUTTON_TYPE_INVALID;

            this.setId(VIEW_ID_ACTION_BUTTON);
            this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            this.setBackgroundIds(BackgroundBase.NONE, R.color.theme_color_setting_item_bg);
            this.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
            this.setTextColorId(R.color.theme_common_color_b1);

            setButtonType(buttonType);

            this.setOnClickListener(this);
        }

        /**
         * Repeating the current mode returns early, so a CLOSE button's label is refreshed through
         * updateDescCount rather than here. Only CLOSE depends on the count: GETTING and CLOSING
         * are always disabled, and DEEP_CLOSE is always enabled.
         */
        public void setButtonType(byte buttonType) {
            if (mButtonType == buttonType) return;
            mButtonType = buttonType;

            switch (buttonType) {
                case BUTTON_TYPE_GETTING:
                    {
                        if (mBtnLP == null) {
                            mBtnLP = initLayoutParams();
                        }
                        this.setLayoutParams(mBtnLP);

                        this.setText(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close));
                        this.setEnabled(false);
                    }
                    break;
                case BUTTON_TYPE_CLOSE:
                    {
                        if (mBtnLP == null) {
                            mBtnLP = initLayoutParams();
                        }
                        this.setLayoutParams(mBtnLP);

                        // Example: an mReleasableCount of 3 fills the placeholder with 3 and
                        // enables the button; 0 shows the plain label with the button disabled.
                        if (mReleasableCount > 0) {
                            this.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close_with_placeholder),
                                    String.valueOf(mReleasableCount)));
                            this.setEnabled(true);
                        }
                        else {
                            this.setText(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close));
                            this.setEnabled(false);
                        }
                    }
                    break;
                case BUTTON_TYPE_CLOSING:
                    {
                        if (mBtnLP == null) {
                            mBtnLP = initLayoutParams();
                        }
                        this.setLayoutParams(mBtnLP);

                        if (mReleasableCount > 0) {
                            this.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close_with_placeholder),
                                    String.valueOf(mReleasableCount)));
                        }
                        else {
                            this.setText(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close));
                        }
                        this.setEnabled(false);
                    }
                    break;
                case BUTTON_TYPE_DEEP_CLOSE:
                    {
                        if (mDeepBtnLP == null) {
                            mDeepBtnLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_height));
                            mDeepBtnLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_ver_margin);
                        }
                        this.setLayoutParams(mDeepBtnLP);

                        this.setText(ResourceUtils.getString(R.string.tmslite_close_deep_btn_txt));
                        this.setEnabled(true);
                    }
                    break;
                default:
                    mButtonType = BUTTON_TYPE_INVALID;
                    break;
            }
        }

        LinearLayout.LayoutParams initLayoutParams() {
            LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_height));
            btnLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_ver_margin);
            btnLP.bottomMargin = btnLP.topMargin;
            btnLP.gravity = Gravity.BOTTOM;
            return btnLP;
        }

        /**
         * Acts only in CLOSE mode, applying the same count rule as setButtonType.
         */
        void updateDescCount() {
            if (mButtonType == BUTTON_TYPE_CLOSE) {
                if (mReleasableCount > 0) {
                    this.setText(String.format(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close_with_placeholder),
                            String.valueOf(mReleasableCount)));
                    this.setEnabled(true);
                }
                else {
                    this.setText(ResourceUtils.getString(R.string.tmslite_close_act_btn_txt_close));
                    this.setEnabled(false);
                }
            }
        }

        /**
         * Ties focus and clickability to the enabled state, so a disabled button takes no clicks
         * and is skipped by focus navigation.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            this.setFocusable(enabled);
            this.setClickable(enabled);
        }

        /**
         * Sets alpha on every draw from the current enabled state: 0.5 when disabled, 1 when
         * enabled.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!isEnabled()) {
                ViewAnimUtils.setAlpha(this, 0.5F);
            }
            else {
                ViewAnimUtils.setAlpha(this, 1);
            }
        }

        /**
         * Only CLOSE and DEEP_CLOSE react; the disabled modes fall through to default.
         */
        @Override
        public void onClick(View v) {
            switch (mButtonType) {
                case BUTTON_TYPE_CLOSE:
                    {
                        // Without an adapter there are no checked items to read, so only the label
                        // is refreshed.
                        if (mAdapter == null) {
                            if (mBtnAct != null) {
                                mBtnAct.updateDescCount();
                            }
                            return;
                        }
                        ArrayList<AppItem> closeItems = mAdapter.getCheckedItems();
                        // An empty selection zeroes the totals and, in GOT only, refreshes the
                        // banner and the button, which leaves the button disabled.
                        if (closeItems == null || closeItems.size() == 0) {
                            mReleasableRam = 0;
                            mReleasableCount = 0;
                            if (mUiType == UI_TYPE_GOT) {
                                if (mVBanner != null) {
                                    mVBanner.updateDesc();
                                }
                                if (mBtnAct != null) {
                                    mBtnAct.updateDescCount();
                                }
                            }
                            return;
                        }

                        // Collects package names of the checked items and skips null entries, so
                        // the result may be shorter than num.
                        final int num = closeItems.size();
                        ArrayList<String> closeApps = new ArrayList<>(num);
                        for (int i = 0; i < num; ++i) {
                            AppItem closeItem = closeItems.get(i);
                            if (closeItem != null) {
                                closeApps.add(closeItem.getPkgName());
                            }
                        }

                        // MSG_BEGIN_CLOSE is queued before closeApp, so the CLOSING switch is
                        // ahead of any MSG_FINISH_CLOSE that onAppClosed sends. Without a proxy
                        // nothing is sent and the screen stays where it is.
                        if (mAppCloseServiceProxy != null) {
                            mHandler.sendEmptyMessage(MSG_BEGIN_CLOSE);
                            mAppCloseServiceProxy.closeApp(closeApps);
                        }
                    }
                    break;
                case BUTTON_TYPE_DEEP_CLOSE:
                    {
                        // Reports a behavior stat, then opens the external view through
                        // SafetyPerceptionUtils with a fixed code.
                        StatManager2.getInstance().reportUserBehavior("ALNJS5");
                        SafetyPerceptionUtils.jumpToQQSecureView(MttApplication.sContext, 9633793);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
