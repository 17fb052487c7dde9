/*
 * Runs a junk-cleaning screen as a state machine over six UI states (install prompt, scanning,
 * result list, cleaning, cleaned, no rubbish) plus an invalid one, and rebuilds its children each
 * time switchUI accepts a new state. A service proxy is bound, and scans are started and retried
 * from a daemon Timer until the service reports that a scan began. Each found item arrives as a
 * Bundle that AgentRunnable folds into RubbishItemManager and the shared RubbishHolder counters on
 * a background looper. Progress and results reach the views only as messages to mHandler on the
 * main looper, which reads the sizes back from mRubbishHolder. The nested BannerView,
 * ScanItemPanel, ScanItem and ActionButton read and write the outer fields directly, and install,
 * uninstall, lifecycle and service callbacks can each move the state back to scanning or to the
 * install view.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import com.tencent.mtt.base.stat.StatManager2;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.security.SafetyPerceptionManager;
import com.tencent.mtt.browser.security.SafetyPerceptionUtils;
import com.tencent.mtt.browser.tmslite.IRubbishCleanCallbackProxy;
import com.tencent.mtt.browser.tmslite.IRubbishCleanServiceProxy;
import com.tencent.mtt.browser.tmslite.RubbishCleanServiceProxy;
import com.tencent.mtt.browser.tmslite.RubbishHolder;
import com.tencent.mtt.browser.tmslite.RubbishItem;
import com.tencent.mtt.browser.tmslite.RubbishItemManager;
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
 * Takes service events through IRubbishCleanCallbackProxy and package install changes through the
 * listener registered in the constructor and removed in onDestroy; every view change those events
 * cause is routed through mHandler or switchUI.
 */
public class RubbishCleanView extends TmsliteFuncView implements IRubbishCleanCallbackProxy, SafetyPerceptionManager.QQSecurePkgListener {

	final String TAG = "RubbishCleanView";
	
	/**
	 * Fixed ids for the banner and the action button; every BannerView instance gets id 1 and
	 * every ActionButton id 2.
	 */
	static final int VIEW_ID_BANNER_VIEW = 1;
	static final int VIEW_ID_ACTION_BUTTON = 2;
	
	/**
	 * States handled by switchUI; its guard lets SCANNED and NO_RUBBISH follow only SCANNING,
	 * CLEANING only SCANNED, and CLEANED only CLEANING, while DL_OR_INST and SCANNING may follow
	 * any state.
	 */
	static final int UI_TYPE_INVALID = -1;
	static final int UI_TYPE_DL_OR_INST = 0;
	static final int UI_TYPE_SCANNING = 1;
	static final int UI_TYPE_SCANNED = 2;
	static final int UI_TYPE_CLEANING = 3;
	static final int UI_TYPE_CLEANED = 4;
	static final int UI_TYPE_NO_RUBBISH = 5;
	
	/**
	 * Codes handled by mHandler. The four FOUND codes refresh sizes only while the state is
	 * SCANNING, and FINISH_SCAN carries arg1 equal to 1 when any item was recorded and 0
	 * otherwise.
	 */
	static final int MSG_BEGIN_SCAN = 1;
	static final int MSG_APP_CACHE_FOUND = 2;
	static final int MSG_APK_FOUND = 3;
	static final int MSG_UNIN_REMAIN_FOUND = 4;
	static final int MSG_TRASH_FOUND = 5;
	static final int MSG_FINISH_SCAN = 6;
	static final int MSG_BEGIN_CLEAN = 7;
	static final int MSG_FINISH_CLEAN = 8;
	static final int MSG_INVALIDATE = 9;
	
	/**
	 * Passed unchanged to RubbishItemManager.loadPkgIcon when result icons are loaded on an IO
	 * thread.
	 */
	static final int ASYNC_LOAD_PKG_ICON_NUM_THRESHOLD = 0;
	
	/**
	 * Current UI state. Only switchUI changes it, except that MSG_FINISH_SCAN steps it back to
	 * scanning when the scanned results turn out empty.
	 */
	int mUiType = UI_TYPE_INVALID;
	/**
	 * True from onScanStarted until the scan finishes, is canceled, or the view falls back to the
	 * install state. While true, the size text views skip requestLayout, and the stop button
	 * cancels through the service instead of switching the UI itself.
	 */
	boolean mIsScanning;
	
	/**
	 * Cleared by onStop and set by onStart; updateStatus, onExceptionCaught and
	 * onQQSecureInstall/onQQSecureUninstall change the UI only while it is true.
	 */
	boolean mIsInForeground = true;

	Context mContext;
	
	/**
	 * Created once in initServiceProxy, before the constructor's first switchUI, which may call
	 * bind() on it.
	 */
	IRubbishCleanServiceProxy mRubbishCleanServiceProxy;
	/**
	 * Set only in onDestroy; once true, MSG_BEGIN_SCAN does nothing, so a begin still queued
	 * cannot start a scan after teardown.
	 */
	boolean mDisableScan;
	
	Handler mHandler;
	/**
	 * Keeps MSG_BEGIN_SCAN from scheduling a second retry task; set when the task is scheduled and
	 * cleared in stopRescanTimer.
	 */
	boolean mIsTimerWorking;
	/**
	 * Counts timer ticks that found mNeedScan true; reset to 0 in stopRescanTimer.
	 */
	int mTimerCount;
	Timer mTimer;
	
	QBScrollView mScContent;
	RubbishListView mList;
	RubbishListAdapter mAdapter;
	
	BannerView mVBanner;
	ActionButton mBtnAct;
	TmsDlOrInstView mVDlOrInst;
	ScanItemPanel mVScanItemPanel;
	QBTextView mTvDeepBtnTip;
	
	/**
	 * Per-category byte totals plus mCleanSize, the total of suggested items. AgentRunnable writes
	 * it on the scan data thread; the banner, scan panel and clean button read it on the main
	 * thread.
	 */
	RubbishHolder mRubbishHolder = new RubbishHolder();
	/**
	 * True from entering SCANNING until onScanStarted, stop-scan or onDestroy. While true, each
	 * timer tick reposts MSG_BEGIN_SCAN, and onBind posts a begin at once.
	 */
	boolean mNeedScan;
	/**
	 * Set in onBind and cleared in onUnbind or on uninstall; decides whether entering SCANNING
	 * calls bind() first or posts MSG_BEGIN_SCAN directly.
	 */
	boolean mHasBoundService;
	/**
	 * Set by onUpdateTmsConfig so that a later fifth timer tick does not request a config update
	 * again.
	 */
	boolean mHasUpdatedTmsConfig;
	/**
	 * Set by AgentRunnable for every recorded item and reset by onScanStarted; recordNNotify sends
	 * it as arg1 of MSG_FINISH_SCAN.
	 */
	boolean mHasRubbishFound;
	/**
	 * Cleared in onDestroy before unbind, so the onUnbind that follows does not run
	 * onExceptionCaught.
	 */
	boolean mNeedHandleException = true;
	/**
	 * One-shot latch: only the first onUpdateTmsConfig rebinds the service.
	 */
	boolean mDisableRebind;
	/**
	 * Size text cut out of the clean button label at click time; the cleaned banner shows it once
	 * and then sets it to null.
	 */
	String mStrCleanSize;
	/**
	 * Shared by every BannerView. Once set, startScaleNRotate skips the inner scale and starts
	 * only the outer rotation.
	 */
	boolean mHasScaled;
	
	public RubbishCleanView(Context context) {
		super(context);
		
		mContext = context;
		// All view changes run here on the main looper. Scan callbacks and the data thread post
		// only message codes, and the sizes are read from mRubbishHolder when a message is
		// handled, so the latest totals are always shown.
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_BEGIN_SCAN:
					// Each begin starts the 1024 ms retry timer unless it is already running. The
					// timer keeps reposting this message until onScanStarted clears mNeedScan and
					// stops it.
					if (!mDisableScan) {
						if (!mIsTimerWorking) {
							startRescanTimer();
						}
						
						if (null != mRubbishCleanServiceProxy) {
							mRubbishCleanServiceProxy.startScan();
						}
					}
					break;
				case MSG_APP_CACHE_FOUND:
					// FOUND messages can still arrive after the state has left SCANNING, for
					// example after a cancel; they are then dropped without touching the views.
					if (UI_TYPE_SCANNING == mUiType) {
						if (null != mVScanItemPanel) {
							mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_APP_CACHE, mRubbishHolder.mAppCacheSize);
						}
						if (null != mVBanner) {
							mVBanner.setSize(mRubbishHolder.getTotalSize());
						}
					}
					break;
				case MSG_APK_FOUND:
					if (UI_TYPE_SCANNING == mUiType) {
						if (null != mVScanItemPanel) {
							mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_APK, mRubbishHolder.mApkSize);
						}
						if (null != mVBanner) {
							mVBanner.setSize(mRubbishHolder.getTotalSize());
						}
					}
					break;
				case MSG_UNIN_REMAIN_FOUND:
					if (UI_TYPE_SCANNING == mUiType) {
						if (null != mVScanItemPanel) {
							mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_UNIN_REMAIN, mRubbishHolder.mUninRemainSize);
						}
						if (null != mVBanner) {
							mVBanner.setSize(mRubbishHolder.getTotalSize());
						}
					}
					break;
				case MSG_TRASH_FOUND:
					if (UI_TYPE_SCANNING == mUiType) {
						if (null != mVScanItemPanel) {
							mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_TRASH, mRubbishHolder.mTrashSize);
						}
						if (null != mVBanner) {
							mVBanner.setSize(mRubbishHolder.getTotalSize());
						}
					}
					break;
				case MSG_FINISH_SCAN:
					// The scan-finished and scan-canceled paths both end here, so the banner
					// animation is stopped before any state change.
					if (null != mVBanner) {
						mVBanner.stopScaleNRotateAnim();
					}
					
					boolean hasFoundRubbish = (msg.arg1 == 1);
					if (hasFoundRubbish) {
						switchUI(UI_TYPE_SCANNED, false);
						// The list is filled only when there is no adapter or it holds no items,
						// so a second finish message does not add the results again.
						if (null == mAdapter || mAdapter.getItemCount() == 0) {
							if (null != mBtnAct) {
								// The button is blocked when nothing suggested was found. For
								// example, a scan that found only unsuggested installation
								// packages leaves mCleanSize at 0 even though the apk total is
								// positive.
								if (mRubbishHolder.mCleanSize == 0) {
									mBtnAct.setClickable(false);
									mBtnAct.setFocusable(false);
								}else {
									mBtnAct.setClickable(true);
									mBtnAct.setFocusable(true);
								}
							}
							
							RubbishItemManager itemManager = RubbishItemManager.getInstance();
							// The result list is built from the cache that AgentRunnable filled,
							// and the cache is cleared right away so the next scan starts empty.
							final ArrayList<RubbishItem> resultItems = itemManager.buildResultItemsFromCache();
							itemManager.clearCacheData();
							
							if (null != resultItems && resultItems.size() != 0) {
								if (null != mAdapter) {
									LogUtils.d("tms-RubbishCleanView", "handleMessage() MSG_FINISH_SCAN add RubbishItem.CATEGORY_BANNER");
									// 在列表首位插入banner项
									resultItems.add(0, new RubbishItem(RubbishItem.CATEGORY_BANNER));
									// Order matters: item data first, then the checked subset
									// taken from that same list, then the change notification.
									mAdapter.setItemData(resultItems);
									mAdapter.setCheckedData(itemManager.extractCheckedResultItems(resultItems));
									mAdapter.notifyDataSetChanged();
									
									if (resultItems.size() > 0) {
										// Package icons load on an IO thread after the list is
										// already shown, so the main thread does not wait for
										// them.
										BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
											
											@Override
											public void doRun() {
												RubbishItemManager.getInstance().loadPkgIcon(resultItems, ASYNC_LOAD_PKG_ICON_NUM_THRESHOLD);
											}
										});
									}
								}
							}else {
								// The scanned state was entered just above, so step back to
								// scanning to let the no-rubbish switch through.
								mUiType = UI_TYPE_SCANNING;
								switchUI(UI_TYPE_NO_RUBBISH, false);
							}
						}
					}else {
						// With no items found, the no-rubbish UI is shown; switchUI accepts this
						// only while the state is SCANNING.
						switchUI(UI_TYPE_NO_RUBBISH, false);
					}
					break;
				case MSG_BEGIN_CLEAN:
					// Posted by the clean button just before del(); switchUI accepts it only from
					// SCANNED.
					switchUI(UI_TYPE_CLEANING, false);
					break;
				case MSG_FINISH_CLEAN:
					// End of a clean: the banner animation stops, the list data is dropped, then
					// the cleaned state is shown, which switchUI accepts only from CLEANING.
					if (null != mVBanner) {
						mVBanner.stopScaleNRotateAnim();
					}
					if (null != mAdapter) {
						mAdapter.setItemData(null);
						mAdapter.setCheckedData(null);
					}
					switchUI(UI_TYPE_CLEANED, false);
					break;
				case MSG_INVALIDATE:
					// Posted by the UI builders on systems older than Honeycomb to force a redraw
					// after children change.
					invalidate();
					break;
				default:
					break;
				}
			}
		};
		
		// The proxy must exist before the switchUI below, because entering SCANNING calls bind()
		// on it.
		initServiceProxy();
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		
		// Start state: the install view when the package status reads UNINSTALL, otherwise
		// scanning, which also binds the service.
		if (SafetyPerceptionUtils.QQSecureStatus.UNINSTALL == SafetyPerceptionUtils.getQQSecureStatus()) {
			switchUI(UI_TYPE_DL_OR_INST, false);	
		}else {
			switchUI(UI_TYPE_SCANNING, false);
		}
		// Registered last, after the first state is built; onDestroy removes it.
		SafetyPerceptionManager.getInstance().addQQSecurePkgListener(this);
	}
	
	/**
	 * Creates the proxy only once and passes this view as the target for bind, scan and clean
	 * callbacks.
	 */
	void initServiceProxy() {
		if (null == mRubbishCleanServiceProxy) {
			mRubbishCleanServiceProxy = new RubbishCleanServiceProxy(this);
		}
	}
	
	/**
	 * Shows only the download-or-install view, reusing an existing instance and refreshing its
	 * status instead of building a new one.
	 */
	void initDlOrInstUI() {
		removeAllViews();
		
		if (null == mVDlOrInst) {
			mVDlOrInst = new TmsDlOrInstView(mContext, TmsDlOrInstView.ENTER_TYPE_RUBBISH_CLEAN);
		}else {
			// A reused view may still sit in another container, and Android does not allow adding
			// a view that already has a parent, so it is detached first; every builder below
			// repeats this pattern.
			if (mVDlOrInst.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVDlOrInst.getParent();
				pContainer.removeView(mVDlOrInst);
			}
			
			mVDlOrInst.updateStatus();
		}
		addView(mVDlOrInst);
	}
	
	/**
	 * Builds the scanning layout: a scroll view holding the banner, the four-row scan panel and a
	 * stop-scan button; the banner animation is then started.
	 */
	void initScanningUI() {
		LogUtils.d("tms-RubbishCleanView", "initScanningUI()");
		
		removeAllViews();
		
		if (null == mScContent) {
			mScContent = new QBScrollView(mContext);
			LinearLayout.LayoutParams scLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mScContent.setLayoutParams(scLP);
		}else {
			if (mScContent.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mScContent.getParent();
				pContainer.removeView(mScContent);
			}
			
			mScContent.removeAllViews();
		}
		addView(mScContent);
		
		if (null == mVBanner) {
			mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_SCANNING);
		}else {
			if (mVBanner.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVBanner.getParent();
				pContainer.removeView(mVBanner);
			}
			
			mVBanner.switchLayout(BannerView.LAYOUT_TYPE_SCANNING);
		}
		mScContent.addView(mVBanner);
		
		if (null == mVScanItemPanel) {
			mVScanItemPanel = new ScanItemPanel(mContext);
		}else {
			if (mVScanItemPanel.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVScanItemPanel.getParent();
				pContainer.removeView(mVScanItemPanel);
			}
			
			// A reused panel is reset to 0 in all four rows so a rescan starts from the default
			// size text rather than the previous totals.
			mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_APP_CACHE, 0);
			mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_TRASH, 0);
			mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_UNIN_REMAIN, 0);
			mVScanItemPanel.setItemSize(ScanItemPanel.ITEM_TYPE_APK, 0);
		}
		mScContent.addView(mVScanItemPanel);
		
		if (null == mBtnAct) {
			mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_STOP_SCAN);
		}else {
			if (mBtnAct.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mBtnAct.getParent();
				pContainer.removeView(mBtnAct);
			}
			
			mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_STOP_SCAN);
		}
		mScContent.addView(mBtnAct);
		
		// 开始动画
		mVBanner.startScaleNRotate();
	}
	
	/**
	 * Builds the result layout: a new list and adapter on every call, plus the clean button. The
	 * banner is not added as a child here; MSG_FINISH_SCAN inserts a banner-category item at the
	 * head of the list instead.
	 */
	void initScannedUI() {
		removeAllViews();
		
		if (null == mVBanner) {
			mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_SCANNED);
		}else {
			if (mVBanner.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVBanner.getParent();
				pContainer.removeView(mVBanner);
			}
			
			mVBanner.switchLayout(BannerView.LAYOUT_TYPE_SCANNED);
		}
		
		if (null != mList && (mList.getParent() instanceof ViewGroup)) {
			ViewGroup pContainer = (ViewGroup) mList.getParent();
			pContainer.removeView(mList);
		}
		
		// The old adapter's data is dropped before the adapter is replaced, so the previous scan's
		// items are not kept by it.
		if (null != mAdapter) {
			mAdapter.setItemData(null);
			mAdapter.setCheckedData(null);
		}
		mList = new RubbishListView(mContext);
		// Height 0 with weight 1 lets the list take all the space left above the button.
		LinearLayout.LayoutParams lvLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		mList.setLayoutParams(lvLP);
		
		mAdapter = new RubbishListAdapter(mList, this);
		mList.setAdapter(mAdapter);
		mList.setEditMode(true);
		
		addView(mList);
		
		if (null == mBtnAct) {
			mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_CLEAN);
		}else {
			if (mBtnAct.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mBtnAct.getParent();
				pContainer.removeView(mBtnAct);
			}
			
			mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_CLEAN);
		}
		addView(mBtnAct);
	}
	
	/**
	 * Keeps the scanned list on screen but disabled and turns the button into the disabled
	 * cleaning state; the banner switches to the cleaning layout and restarts its animation.
	 */
	void initCleaningUI() {
		removeAllViews();
		
		if (null != mVBanner) {
			mVBanner.switchLayout(BannerView.LAYOUT_TYPE_CLEANING);
		}
		
		if (null != mList) {
			mList.setEnabled(false);
		}
		addView(mList);
		
		if (null == mBtnAct) {
			mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_CLEANING);
		}else {
			if (mBtnAct.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mBtnAct.getParent();
				pContainer.removeView(mBtnAct);
			}
			
			mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_CLEANING);
		}
		addView(mBtnAct);
		
		if (null != mVBanner) {
			mVBanner.startScaleNRotate();
		}
	}
	
	/**
	 * Builds the cleaned layout: banner with the cleaned text, a deep-clean button and a tip line,
	 * all inside the scroll view.
	 */
	void initCleanedUI() {
		removeAllViews();
		
		if (null == mScContent) {
			mScContent = new QBScrollView(mContext);
			LinearLayout.LayoutParams scLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mScContent.setLayoutParams(scLP);
		}else {
			if (mScContent.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mScContent.getParent();
				pContainer.removeView(mScContent);
			}
			
			mScContent.removeAllViews();
		}
		addView(mScContent);
		
		if (null == mVBanner) {
			mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_CLEANNED);
		}else {
			if (mVBanner.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVBanner.getParent();
				pContainer.removeView(mVBanner);
			}
			
			mVBanner.switchLayout(BannerView.LAYOUT_TYPE_CLEANNED);
		}
		mScContent.addView(mVBanner);
		
		if (null == mBtnAct) {
			mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_DEEP_CLEAN);
		}else {
			if (mBtnAct.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mBtnAct.getParent();
				pContainer.removeView(mBtnAct);
			}
			
			mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_DEEP_CLEAN);
		}
		mScContent.addView(mBtnAct);
		
		// The tip view is built once; later visits only move it back under the scroll view.
		if (null == mTvDeepBtnTip) {
			mTvDeepBtnTip = new QBTextView(mContext);
			LinearLayout.LayoutParams tvDeepBtnTipLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvDeepBtnTipLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_deep_btn_tip_top_margin);
			mTvDeepBtnTip.setLayoutParams(tvDeepBtnTipLP);
			mTvDeepBtnTip.setGravity(Gravity.CENTER);
			mTvDeepBtnTip.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
			mTvDeepBtnTip.setTextColorId(R.color.theme_common_color_a2);
			mTvDeepBtnTip.setText(ResourceUtils.getString(R.string.tmslite_clean_deep_btn_tip));
		}else {
			if (mTvDeepBtnTip.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mTvDeepBtnTip.getParent();
				pContainer.removeView(mTvDeepBtnTip);
			}
		}
		mScContent.addView(mTvDeepBtnTip);
	}
	
	/**
	 * Builds the no-rubbish layout. Unlike initScanningUI, a reused scan panel keeps the sizes
	 * from the last scan, and the button becomes rescan.
	 */
	void initNoRubbishUI() {
		LogUtils.d("tms-RubbishCleanView", "initNoRubbishUI()");
		
		removeAllViews();
		
		if (null == mScContent) {
			mScContent = new QBScrollView(mContext);
			LinearLayout.LayoutParams scLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mScContent.setLayoutParams(scLP);
		}else {
			if (mScContent.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mScContent.getParent();
				pContainer.removeView(mScContent);
			}
			
			mScContent.removeAllViews();
		}
		addView(mScContent);
		
		if (null == mVBanner) {
			mVBanner = new BannerView(mContext, BannerView.LAYOUT_TYPE_NO_RUBBISH);
		}else {
			if (mVBanner.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVBanner.getParent();
				pContainer.removeView(mVBanner);
			}
			
			mVBanner.switchLayout(BannerView.LAYOUT_TYPE_NO_RUBBISH);
		}
		mScContent.addView(mVBanner);
		
		if (null == mVScanItemPanel) {
			mVScanItemPanel = new ScanItemPanel(mContext);
		}else {
			if (mVScanItemPanel.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mVScanItemPanel.getParent();
				pContainer.removeView(mVScanItemPanel);
			}
		}
		mScContent.addView(mVScanItemPanel);
		
		if (null == mBtnAct) {
			mBtnAct = new ActionButton(mContext, ActionButton.BUTTON_TYPE_RESCAN);
		}else {
			if (mBtnAct.getParent() instanceof ViewGroup) {
				ViewGroup pContainer = (ViewGroup) mBtnAct.getParent();
				pContainer.removeView(mBtnAct);
			}
			
			mBtnAct.setButtonType(ActionButton.BUTTON_TYPE_RESCAN);
		}
		mScContent.addView(mBtnAct);
	}
	
	/**
	 * Changes state only when the target differs or forceSwitch is set, and only along allowed
	 * edges; forceSwitch skips the equality check but not the edge rules. For example,
	 * switchUI(UI_TYPE_CLEANED, true) from SCANNED is ignored, while switchUI(UI_TYPE_SCANNING,
	 * true) from SCANNING rebuilds the scanning UI and starts a new scan.
	 */
	void switchUI(int uiType, boolean forceSwitch) {
		LogUtils.d("tms-RubbishCleanView", "switchUI() uiType = " + uiType + ", forceSwitch = " + forceSwitch);
		
		if ((forceSwitch || (uiType != mUiType)) &&
				!(uiType == UI_TYPE_SCANNED && UI_TYPE_SCANNING != mUiType) &&
				!(uiType == UI_TYPE_NO_RUBBISH && UI_TYPE_SCANNING != mUiType) &&
				!(uiType == UI_TYPE_CLEANING && UI_TYPE_SCANNED != mUiType) &&
				!(uiType == UI_TYPE_CLEANED && UI_TYPE_CLEANING != mUiType)) {
			mUiType = uiType;
			// Cleared on every accepted switch and set again only for SCANNING, so leaving the
			// scanning state also stops the timer ticks from reposting begins.
			mNeedScan = false;
			switch (mUiType) {
			case UI_TYPE_DL_OR_INST:
				initDlOrInstUI();
				break;
			case UI_TYPE_SCANNING:
				initScanningUI();
				mNeedScan = true;
				// Without a bound service, bind() is called and onBind posts the begin once
				// binding succeeds. With one, the begin is posted at once, after removing any
				// pending begin so only one is queued.
				if (!mHasBoundService) {
					if (null != mRubbishCleanServiceProxy) {
						mRubbishCleanServiceProxy.bind();
					}
				}else {
					mHandler.removeMessages(MSG_BEGIN_SCAN);
					mHandler.sendEmptyMessage(MSG_BEGIN_SCAN);
				}
				break;
			case UI_TYPE_SCANNED:
				initScannedUI();
				break;
			case UI_TYPE_CLEANING:
				initCleaningUI();
				break;
			case UI_TYPE_CLEANED:
				initCleanedUI();
				break;
			case UI_TYPE_NO_RUBBISH:
				initNoRubbishUI();
				break;
			// An unknown target leaves the state invalid and builds nothing; mNeedScan has already
			// been cleared above.
			case UI_TYPE_INVALID:
			default:
				mUiType = UI_TYPE_INVALID;
				// 不做任何操作，防止切到未知的状态
				return;
			}
			
			if (UI_TYPE_INVALID != mUiType) {
				// 低版本系统主动刷新
				if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
					mHandler.sendEmptyMessage(MSG_INVALIDATE);
				}
			}
		}
	}
	
	/**
	 * Schedules a daemon task that first runs 1024 ms after the call and then every 1024 ms. On
	 * each tick with mNeedScan true it reposts MSG_BEGIN_SCAN with another 1024 ms delay and
	 * counts up. On the tick where the count is 4, which is the fifth such tick, it also asks the
	 * service for a config update unless one was already reported.
	 */
	void startRescanTimer() {
		mIsTimerWorking = true;
		if (null == mTimer) {
			// 使用daemon
			mTimer = new Timer(true);
		}
		
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogUtils.d("tms-RubbishCleanView", "startRescanTimer() mNeedScan = " + mNeedScan + ", mTimerCount = " + mTimerCount);
				if (mNeedScan) {
					if (mTimerCount == 4 && null != mRubbishCleanServiceProxy && !mHasUpdatedTmsConfig) {
						mRubbishCleanServiceProxy.updateTmsConfig();
					}
					
					// Removing before sending keeps at most one begin queued across ticks.
					mHandler.removeMessages(MSG_BEGIN_SCAN);
					mHandler.sendEmptyMessageDelayed(MSG_BEGIN_SCAN, 1024);
					mTimerCount++;
				}
			}
		}, 1024, 1024);
	}
	
	/**
	 * Cancels and drops the Timer so startRescanTimer builds a new one next time, since a canceled
	 * java.util.Timer cannot schedule further tasks; the tick count and the running flag are reset
	 * too.
	 */
	synchronized void stopRescanTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mTimerCount = 0;
		mIsTimerWorking = false;
	}
	
	/**
	 * Collects the file paths of every checked item into one list and hands it to the service's
	 * clean call. Returns false when there is no adapter, no checked item or no proxy; otherwise
	 * returns what clean reports. Paths are appended in item order, and duplicates are kept.
	 */
	public boolean del() {
		LogUtils.d("tms-RubbishCleanView", "del (mAdapter != null) = " + (mAdapter != null));
		
		boolean ret = false;
		if (null != mAdapter) {
			ArrayList<RubbishItem> delItems = mAdapter.getCheckedItems();
			if (null == delItems || delItems.size() == 0) {
				LogUtils.d("tms-RubbishCleanView", "delItems false");
				return false;
			}
			ArrayList<String> delPaths = new ArrayList<String>();
			for (int i = 0; i < delItems.size(); i++) {
				RubbishItem delItem = delItems.get(i);
				if (null != delItem) {
					ArrayList<String> paths = delItem.getPaths();
					if (null != paths) {
						delPaths.addAll(paths);
					}
				}
			}
			if (null != mRubbishCleanServiceProxy) {
				ret = mRubbishCleanServiceProxy.clean(delPaths);
			}else {
				LogUtils.d("tms-RubbishCleanView", "mRubbishCleanServiceProxy false");
			}
		}
		return ret;
	}
	
	// true-累加，false-扣减
	void changeCleanSize(long size, boolean addOrMinus) {
		// Adds size to mCleanSize or subtracts it, clamping at 0: subtracting 500 from 300 leaves
		// 0, not -200. The button label follows only in the SCANNED state.
		LogUtils.d("tms-RubbishCleanView", "changeCloseSizeNCount addOrMinus = " + addOrMinus);
		
		if (addOrMinus) {
			mRubbishHolder.mCleanSize += size;
		}else {
			mRubbishHolder.mCleanSize -= size;
			if (mRubbishHolder.mCleanSize < 0) {
				mRubbishHolder.mCleanSize = 0;
			}
		}
		LogUtils.d("tms-RubbishCleanView", "changeCloseSizeNCount mRubbishHolder.mCleanSize = " + mRubbishHolder.mCleanSize);
		
		if (null != mBtnAct && UI_TYPE_SCANNED == mUiType) {
			mBtnAct.updateDescSize();
		}
	}
	
	/**
	 * Re-reads the package status while in the foreground. Uninstalled moves any working state to
	 * the install view; a known installed status forces a fresh scan unless the cleaned screen is
	 * showing; INSTALL_UNKNOWN changes nothing.
	 */
	void updateStatus() {
		LogUtils.d("tms-RubbishCleanView", "updateStatus()");
		
		if (mIsInForeground) {
			SafetyPerceptionUtils.QQSecureStatus qqSecureStatus = SafetyPerceptionUtils.getQQSecureStatus();
			if (SafetyPerceptionUtils.QQSecureStatus.UNINSTALL == qqSecureStatus) {
				if (UI_TYPE_SCANNING == mUiType ||
						UI_TYPE_SCANNED == mUiType ||
						UI_TYPE_CLEANING == mUiType ||
						UI_TYPE_CLEANED == mUiType ||
						UI_TYPE_NO_RUBBISH == mUiType) {
					// 已卸载，切到下载或安装界面
					mIsScanning = false;
					switchUI(UI_TYPE_DL_OR_INST, false);
				}
			}else if (SafetyPerceptionUtils.QQSecureStatus.INSTALL_UNKNOWN != qqSecureStatus && UI_TYPE_CLEANED != mUiType) {	
				switchUI(UI_TYPE_SCANNING, true);
			}
		}
	}
	
	/**
	 * On resume, when isEmuiHeighSystem is true only the install view is refreshed. Otherwise the
	 * status decides: uninstalled shows or refreshes the install view, INSTALL_OFF forces a rescan
	 * unless cleaned, and INSTALL_ON or unknown start scanning only from the install or invalid
	 * state.
	 */
	public void onStart() {
		mIsInForeground = true;
		if (DeviceUtils.isEmuiHeighSystem()) {
			if (UI_TYPE_DL_OR_INST == mUiType && null != mVDlOrInst) {
				mVDlOrInst.updateStatus();
			}
		}else {
			SafetyPerceptionUtils.QQSecureStatus qqSecureStatus = SafetyPerceptionUtils.getQQSecureStatus();
			switch (qqSecureStatus) {
			case UNINSTALL:
				// 显示下载或安装界面
				if (UI_TYPE_DL_OR_INST == mUiType) {
					// 刷新
					if (null != mVDlOrInst) {
						mVDlOrInst.updateStatus();
					}
				}else {
					// 重置当前扫描状态
					mIsScanning = false;
					switchUI(UI_TYPE_DL_OR_INST, false);
				}
				break;
			case INSTALL_OFF:
				// 重新扫描
				if (UI_TYPE_CLEANED != mUiType) {
					// Forced, so a scan restarts even when the scanning state is already showing.
					switchUI(UI_TYPE_SCANNING, true);
				}
				break;
			case INSTALL_UNKNOWN:
			case INSTALL_ON:
				// 显示扫描动画界面
				if (UI_TYPE_DL_OR_INST == mUiType ||
						UI_TYPE_INVALID == mUiType) {
					switchUI(UI_TYPE_SCANNING, false);
				}
				break;
			}
		}
	}
	
	public void onStop() {
		mIsInForeground = false;
	}
	
	/**
	 * Teardown order: scanning is disabled and the retry stopped first so no queued begin starts a
	 * new scan; exception handling is switched off before unbind so onUnbind stays quiet; a
	 * running scan is canceled before unbinding; the item cache is cleared last.
	 */
	public void onDestroy() {
		mDisableScan = true;
		mNeedScan = false;
		mHandler.removeMessages(MSG_BEGIN_SCAN);
		stopRescanTimer();
		
		SafetyPerceptionManager.getInstance().removeQQSecurePkgListener(this);
		mList = null;
		mAdapter = null;
		mNeedHandleException = false;
		if (null != mRubbishCleanServiceProxy) {
			if (mIsScanning) {
				mRubbishCleanServiceProxy.cancelScan();
			}
			mRubbishCleanServiceProxy.unbind();
		}
		RubbishItemManager.getInstance().clearCacheData();
	}

	@Override
	public void onBind() {
		LogUtils.d("tms-RubbishCleanView", "onBind()");
		
		// Marks the service bound. If the scanning state is still waiting, the begin is posted at
		// once instead of waiting for the next timer tick.
		mHasBoundService = true;
		
		// tms:服务绑定成功
		StatManager2.getInstance().reportUserBehavior("ALNLJ4");
		
		if (mNeedScan) {
			mHandler.removeMessages(MSG_BEGIN_SCAN);
			// 绑定成功,第一时间发扫描
			mHandler.sendEmptyMessage(MSG_BEGIN_SCAN);
		}
	}

	@Override
	public void onUnbind() {
		LogUtils.d("tms-RubbishCleanView", "onUnbind()");
		
		// Losing the service stops retries and clears the counters. Outside onDestroy it is then
		// treated as an error, which shows the install view or re-checks the status after 512 ms.
		mHandler.removeMessages(MSG_BEGIN_SCAN);
		stopRescanTimer();
		mHasBoundService = false;
		mRubbishHolder.clear();
		if (mNeedHandleException) {
			onExceptionCaught();	
		}
	}

	@Override
	public void onUpdateTmsConfig() {
		LogUtils.d("tms-RubbishCleanView", "onUpdateTmsConfig()");
		
		// Records the update and rebinds the service; mDisableRebind makes this happen only on the
		// first update.
		mHasUpdatedTmsConfig = true;
		if (null != mRubbishCleanServiceProxy && !mDisableRebind) {
			mDisableRebind = true;
			mRubbishCleanServiceProxy.bind();
		}
	}

	@Override
	public void onScanStarted() {
		LogUtils.d("tms-RubbishCleanView", "onScanStarted()");
		
		// The service confirmed the start, so the retry loop ends here: mNeedScan off, pending
		// begin removed, timer stopped. The item cache and counters are then cleared so the new
		// results start from zero.
		mNeedScan = false;
		mHandler.removeMessages(MSG_BEGIN_SCAN);
		stopRescanTimer();
		
		mIsScanning = true;
		mHasRubbishFound = false;
		
		RubbishItemManager itemManager = RubbishItemManager.getInstance();
		// 清缓存
		itemManager.clearCacheData();
		
		mRubbishHolder.clear();	
	}

	Handler mScanDataHandler;
	AgentRunnable mScanAgentRunnable;
	
	@Override
	public synchronized void onRubbishFound(Bundle data) {
		// One runnable per item: reusing one and replacing its data lost items that were found
		// before the data thread ran.
		mScanAgentRunnable = new AgentRunnable(data);
		// The data handler is created on the short-task looper on first use and dropped when a
		// scan ends, so the items of one scan are processed in arrival order on that looper.
		if (mScanDataHandler == null){
			mScanDataHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime());
		}
		mScanDataHandler.post(mScanAgentRunnable);
	}

	@Override
	public void onScanCanceled() {
		LogUtils.d("tms-RubbishCleanView", "onScanCanceled()");
		
		// Cancel and finish take the same path; the MSG_FINISH_SCAN handler chooses between the
		// result list and no-rubbish from mHasRubbishFound.
		mIsScanning = false;
		mScanAgentRunnable = null;
		mScanDataHandler = null;
		
		recordNNotify();
	}

	@Override
	public void onScanFinished() {
		LogUtils.d("tms-RubbishCleanView", "onScanFinished()");
		
		mIsScanning = false;
		mScanAgentRunnable = null;
		mScanDataHandler = null;
		
		recordNNotify();
	}
	
	private void recordNNotify() {
		// Sent from the scan data thread, so the items still queued there are recorded first.
		new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()).post(new Runnable() {
			@Override
			public void run() {
				// An earlier finish still queued is removed, so one finish is handled per post;
				// arg1 carries whether any item was recorded.
				mHandler.removeMessages(MSG_FINISH_SCAN);
				Message msg = Message.obtain(mHandler);
				msg.what = MSG_FINISH_SCAN;
				msg.arg1 = (mHasRubbishFound? 1: 0);
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void onCleanFinished() {
		LogUtils.d("tms-RubbishCleanView", "onCleanFinished()");
		
		// Only posts the end; the state switch happens on the main looper and is accepted only
		// from CLEANING.
		mHandler.sendEmptyMessage(MSG_FINISH_CLEAN);
	}

	@Override
	public void onExceptionCaught() {
		LogUtils.d("tms-RubbishCleanView", "onExceptionCaught()");
		
		// Errors are acted on only in the foreground. An uninstalled package sends any working
		// state to the install view; otherwise updateStatus runs 512 ms later on the main looper.
		if (mIsInForeground) {
			SafetyPerceptionUtils.QQSecureStatus qqSecureStatus = SafetyPerceptionUtils.getQQSecureStatus();
			if (SafetyPerceptionUtils.QQSecureStatus.UNINSTALL == qqSecureStatus) {
				if (UI_TYPE_SCANNING == mUiType || 
						UI_TYPE_SCANNED == mUiType ||
						UI_TYPE_CLEANING == mUiType ||
						UI_TYPE_CLEANED == mUiType ||
						UI_TYPE_NO_RUBBISH == mUiType) {
					// 显示包未安装的信息
					mIsScanning = false;
					switchUI(UI_TYPE_DL_OR_INST, false);
				}
			}else {
				// 延时刷新状态
				mHandler.postDelayed(new Runnable() {	
					@Override
					public void run() {
						updateStatus();
					}
				}, 512);
			}
		}
	}
	
	/**
	 * Does nothing when isEmuiHeighSystem is true. Otherwise the service is bound and, in the
	 * foreground and not on the cleaned screen, a scan is forced.
	 */
	public void onQQSecureInstall() {
		if (!DeviceUtils.isEmuiHeighSystem()) {
			if (null != mRubbishCleanServiceProxy) {
				mRubbishCleanServiceProxy.bind();
			}
			if (mIsInForeground && UI_TYPE_CLEANED != mUiType) {
				switchUI(UI_TYPE_SCANNING, true);
			}
		}
	}
	
	/**
	 * Does nothing when isEmuiHeighSystem is true. Otherwise the bound flag, counters and list
	 * data are dropped, and a foreground working state moves to the install view.
	 */
	public void onQQSecureUninstall() {
		if (!DeviceUtils.isEmuiHeighSystem()) {
			mHasBoundService = false;
			mRubbishHolder.clear();
			if (null != mAdapter) {
				mAdapter.setItemData(null);
				mAdapter.setCheckedData(null);
			}
			if (mIsInForeground && (UI_TYPE_SCANNING == mUiType ||
					UI_TYPE_SCANNED == mUiType ||
					UI_TYPE_CLEANING == mUiType ||
					UI_TYPE_CLEANED == mUiType ||
					UI_TYPE_NO_RUBBISH == mUiType)) {
				mIsScanning = false;
				switchUI(UI_TYPE_DL_OR_INST, false);
			}
		}
	}
	
	/**
	 * Runs on the short-task looper and turns one found-item Bundle into cache entries and counter
	 * updates, then posts the matching FOUND code to mHandler. It reads the keys type, suggest,
	 * size, pkgName, appName, desc and path.
	 */
	class AgentRunnable implements Runnable {
		
		Bundle mData;

		public AgentRunnable(Bundle data) {
			mData = data;
		}

		@Override
		public void run() {
			final int type = mData.getInt("type");
			boolean isSuggest = mData.getBoolean("suggest");
			// Only suggested items and all installation packages are recorded. So types 0, 2 and 3
			// reach their branch only with isSuggest true and always add to mCleanSize, while type
			// 1 adds to it only when suggested.
			if(isSuggest || type==1) { // 建议清理项或安装包才处理
				final long size = mData.getLong("size");
				final String pkgName = mData.getString("pkgName");
				final String appName = mData.getString("appName");
				String desc = mData.getString("desc");
				final String path = mData.getString("path");
				
				final RubbishItemManager itemManager = RubbishItemManager.getInstance();
				String name = null;
				switch (type) {
				// App cache and uninstall leftovers are grouped by package name, one result item
				// per name with each new path appended to it; the app name is stored for display
				// when one is given.
				case 0:
					// app-cache
					name = pkgName;
					if (!TextUtils.isEmpty(appName)) {
						itemManager.saveAppName(pkgName, appName);
					}
					itemManager.appendResultItemByCategoryNName(RubbishItem.CATEGORY_SND_APP_CACHE, name, true, null, size, isSuggest);
					itemManager.appendPathByCategoryNName(RubbishItem.CATEGORY_SND_APP_CACHE, name, path);
					mRubbishHolder.mAppCacheSize += size;
					if (isSuggest) {
						mRubbishHolder.mCleanSize += size;
					}
					mHasRubbishFound = true;
					mHandler.sendEmptyMessage(MSG_APP_CACHE_FOUND);
					break;
				case 1:
					// apk
					name = pkgName;
					if (!TextUtils.isEmpty(appName)) {
						itemManager.saveAppName(pkgName, appName);
					}
					// Example: a desc of /sdcard/dl/a.apk becomes sdcard/dl/a.apk; only the first
					// slash is removed.
					if (!TextUtils.isEmpty(desc) && desc.startsWith("/")) {
						// 去掉desc开头的"/"
						desc = desc.replaceFirst("/", "");
					}
					// Each installation package becomes its own cached item holding its own path,
					// unlike the grouped categories.
					itemManager.cacheSingleResultItem(name, true, desc, 6, size, isSuggest, path);
					// 扫描阶段累加
					mRubbishHolder.mApkSize += size;
					if (isSuggest) {
						mRubbishHolder.mCleanSize += size;
					}
					mHasRubbishFound = true;
					mHandler.sendEmptyMessage(MSG_APK_FOUND);
					break;
				case 2:
					// uninremain
					name = pkgName;
					if (!TextUtils.isEmpty(appName)) {
						itemManager.saveAppName(pkgName, appName);
					}
					itemManager.appendResultItemByCategoryNName(RubbishItem.CATEGORY_SND_UNIN_REMAIN, name, true, null, size, isSuggest);
					itemManager.appendPathByCategoryNName(RubbishItem.CATEGORY_SND_UNIN_REMAIN, name, path);
					mRubbishHolder.mUninRemainSize += size;
					if (isSuggest) {
						mRubbishHolder.mCleanSize += size;
					}
					mHasRubbishFound = true;
					mHandler.sendEmptyMessage(MSG_UNIN_REMAIN_FOUND);
					break;
				case 3:
					// trash
					name = desc;
					// Trash is grouped by its description rather than a package name, and no app
					// name is stored.
					itemManager.appendResultItemByCategoryNName(RubbishItem.CATEGORY_SND_TRASH, name, false, null, size, isSuggest);
					itemManager.appendPathByCategoryNName(RubbishItem.CATEGORY_SND_TRASH, name, path);
					mRubbishHolder.mTrashSize += size;
					if (isSuggest) {
						mRubbishHolder.mCleanSize += size;
					}
					mHasRubbishFound = true;
					mHandler.sendEmptyMessage(MSG_TRASH_FOUND);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Top banner with an animated center view and one description line. Its layout type mirrors
	 * the outer UI state, and its text comes from mRubbishHolder and mStrCleanSize.
	 */
	class BannerView extends ThemeLinearLayout {
		static final byte LAYOUT_TYPE_INVALID = -1;
		static final byte LAYOUT_TYPE_SCANNING = 0;
		static final byte LAYOUT_TYPE_SCANNED = 1;
		static final byte LAYOUT_TYPE_CLEANING = 2;
		static final byte LAYOUT_TYPE_CLEANNED = 3;
		static final byte LAYOUT_TYPE_NO_RUBBISH = 4;
		
		byte mLayoutType = LAYOUT_TYPE_INVALID;
		int mHeight;
		float mVerRatio;
		TmsliteBannerCenterView mVCenter;
		QBTextView mTvDesc;
		String mScanDescPrefix = ResourceUtils.getString(R.string.tmslite_clean_scan_desc_prefix);

		public BannerView(Context context, byte layoutType) {
			super(context);
			
			boolean needConvert = false;
			int screenWidth1 = GdiMeasureImpl.getScreenWidth(MttApplication.sContext);
			int screenHeight1 = GdiMeasureImpl.getScreenHeight(MttApplication.sContext);
			// The short side over the long side is truncated to four digits. For 1080 by 1920 it
			// is 0.5625, giving 5625 and the fixed dimension height. For 720 by 1440 it is 0.5,
			// giving 5000, so the height becomes 1440 times 0.3875, about 558 after truncation,
			// and mVerRatio is that over the dimension height. A zero or negative screen size
			// keeps the fixed height.
			if (screenWidth1 > 0 && screenHeight1 > 0) {
				// 短边/长边 折算成正整数的四位小数（截断）
				int ratio_1_10000 = (int)(10000 * ((screenWidth1>screenHeight1?(float)screenHeight1/screenWidth1:(float)screenWidth1/screenHeight1)));
				if (5625 != ratio_1_10000) {
					// 非16:9屏幕需要按屏幕高度换算
					needConvert = true;
				}
			}
			if (!needConvert) {
				// mVerRatio scales the center view, the description margin and the text size, so
				// 1.0 leaves the dimension values unchanged.
				mHeight = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_big_banner_view_height);
				mVerRatio = 1.0f;
			}else {
				int screenHeight = Math.max(screenWidth1, screenHeight1);
				mHeight = (int) (screenHeight * 0.3875f);
				mVerRatio = ((float) mHeight / ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_big_banner_view_height));
			}
			
			setId(VIEW_ID_BANNER_VIEW);
			initBaseUI();
			switchLayout(layoutType);
		}
		
		void initBaseUI() {
			ViewGroup.LayoutParams bannerLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
			setLayoutParams(bannerLP);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setBackgroundIds(BackgroundBase.NONE, R.color.theme_color_setting_item_bg);
		}
		
		/**
		 * Children are rebuilt only when the type changes. Calling it with the current type does
		 * nothing, so text set since then, such as live sizes from setSize, is kept.
		 */
		public void switchLayout(byte layoutType) {
			if (mLayoutType != layoutType) {
				mLayoutType = layoutType;
				switch (mLayoutType) {
				case LAYOUT_TYPE_SCANNING:
					removeAllViews();
					
					// The center view is built once and reused; only its inner mark flag changes,
					// on for the cleaned and no-rubbish layouts and off for the others.
					if (null == mVCenter) {
						mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_RUBBISH_CLEAN, mVerRatio, false);
					}else {
						mVCenter.setNeedInnerMark(false);
					}
					addView(mVCenter);
					
					if (null == mTvDesc) {
						mTvDesc = initTvDesc();
					}
					LinearLayout.LayoutParams tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
					tvDescLP.weight = 1;
					tvDescLP.bottomMargin = 0;
					mTvDesc.setLayoutParams(tvDescLP);
					mTvDesc.setText(mScanDescPrefix + ResourceUtils.getString(R.string.tmslite_def_size));
					addView(mTvDesc);
					break;
				case LAYOUT_TYPE_SCANNED:
					removeAllViews();
					
					if (null == mVCenter) {
						mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_RUBBISH_CLEAN, mVerRatio, false);
					}else {
						mVCenter.setNeedInnerMark(false);
					}
					addView(mVCenter);
					
					if (null == mTvDesc) {
						mTvDesc = initTvDesc();
					}
					tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
					tvDescLP.weight = 1;
					tvDescLP.bottomMargin = 0;
					mTvDesc.setLayoutParams(tvDescLP);
					// The scanned text shows the sum of all four category totals, or the default
					// size text when that sum is 0.
					if (mRubbishHolder.getTotalSize() > 0) {
						mTvDesc.setText(mScanDescPrefix + TmsliteUtils.transformShortType(mRubbishHolder.getTotalSize(), true));
					}else {
						mTvDesc.setText(mScanDescPrefix + ResourceUtils.getString(R.string.tmslite_def_size));
					}
					addView(mTvDesc);
					break;
				case LAYOUT_TYPE_CLEANING:
					removeAllViews();
					
					if (null == mVCenter) {
						mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_RUBBISH_CLEAN, mVerRatio, false);
					}else {
						mVCenter.setNeedInnerMark(false);
					}
					addView(mVCenter);
					
					if (null == mTvDesc) {
						mTvDesc = initTvDesc();
					}
					tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
					tvDescLP.weight = 1;
					tvDescLP.bottomMargin = 0;
					mTvDesc.setLayoutParams(tvDescLP);
					mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_clean_cleaning_desc));
					addView(mTvDesc);
					break;
				case LAYOUT_TYPE_CLEANNED:
					removeAllViews();
					
					if (null == mVCenter) {
						mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_RUBBISH_CLEAN, mVerRatio, true);
					}else {
						mVCenter.setNeedInnerMark(true);
					}
					addView(mVCenter);
					
					if (null == mTvDesc) {
						mTvDesc = initTvDesc();
					}
					tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
					// The cleaned layout drops the weight and mirrors the top margin below, so the
					// text sits just under the center view instead of filling the remaining
					// height.
					tvDescLP.weight = 0;
					tvDescLP.bottomMargin = tvDescLP.topMargin;
					mTvDesc.setLayoutParams(tvDescLP);
					// Preference order: the size cut from the button label, shown once and then
					// consumed; else mCleanSize; else the default size text.
					if (!TextUtils.isEmpty(mStrCleanSize)) {
						mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_clean_cleaned_desc), mStrCleanSize));
						mStrCleanSize = null;
					}else if (mRubbishHolder.mCleanSize > 0) {
						mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_clean_cleaned_desc), TmsliteUtils.transformShortType(mRubbishHolder.mCleanSize, true)));
					}else {
						mTvDesc.setText(String.format(ResourceUtils.getString(R.string.tmslite_clean_cleaned_desc), ResourceUtils.getString(R.string.tmslite_def_size)));
					}
					
					addView(mTvDesc);
					break;
				case LAYOUT_TYPE_NO_RUBBISH:
					removeAllViews();
					
					if (null == mVCenter) {
						mVCenter = new TmsliteBannerCenterView(getContext(), TmsliteBannerCenterView.TYPE_RUBBISH_CLEAN, mVerRatio, true);
					}else {
						mVCenter.setNeedInnerMark(true);
					}
					addView(mVCenter);
					
					if (null == mTvDesc) {
						mTvDesc = initTvDesc();
					}
					tvDescLP = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
					tvDescLP.weight = 1;
					tvDescLP.bottomMargin = 0;
					mTvDesc.setLayoutParams(tvDescLP);
					mTvDesc.setText(ResourceUtils.getString(R.string.tmslite_clean_no_rubbish_desc));
					addView(mTvDesc);
					break;
				case LAYOUT_TYPE_INVALID:
				default:
					mLayoutType = LAYOUT_TYPE_INVALID;
					return;
				}
				
				if (LAYOUT_TYPE_INVALID != mLayoutType) {
					// 低版本系统主动刷新
					if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
						mHandler.sendEmptyMessage(MSG_INVALIDATE);
					}
				}
			}
		}
		
		private QBTextView initTvDesc() {
			// While mIsScanning is true, setText calls from the FOUND messages change the text
			// without a layout pass; layout resumes with the next request after scanning stops.
			final QBTextView textView = new QBTextView(getContext()) {
				@Override
				public void requestLayout() {
					// 扫描期间跳过重新布局
					if (!mIsScanning) {
						super.requestLayout();
					}
				}
			};
			LinearLayout.LayoutParams tvDescLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvDescLP.topMargin = (int) (ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_clean_banner_view_desc_top_margin) * mVerRatio);
			textView.setLayoutParams(tvDescLP);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			textView.setIncludeFontPadding(false);
			textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4) * mVerRatio);
			textView.setTextColorId(R.color.theme_common_color_b7);
			return textView;
		}
		
		/**
		 * Only the scanning layout takes live sizes; a size of 0 or less shows the default text.
		 */
		public void setSize(long size) {
			if ((null != mTvDesc) && (LAYOUT_TYPE_SCANNING == mLayoutType)) {
				if (size > 0) {
					mTvDesc.setText(mScanDescPrefix + TmsliteUtils.transformShortType(size, true));
				}else {
					mTvDesc.setText(mScanDescPrefix + ResourceUtils.getString(R.string.tmslite_def_size));
				}
			}
		}
		
		/**
		 * Acts only for the scanning or cleaning layout. The first call across all banners plays
		 * the inner scale and starts the outer rotation when it ends; later calls start the
		 * rotation directly.
		 */
		public void startScaleNRotate() {
			if ((null != mVCenter) && 
					(LAYOUT_TYPE_SCANNING == mLayoutType || LAYOUT_TYPE_CLEANING == mLayoutType)) {
				if (!mHasScaled) {
					mHasScaled = true;
					mVCenter.startScaleInner(new Animator.AnimatorListener() {	
						@Override
						public void onAnimationStart(Animator animation) {	
							// 无操作							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {	
							// 无操作							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							mVCenter.startRotateOuter();
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {	
							// 无操作							
						}
					});
				}else {
					mVCenter.startRotateOuter();
				}
			}
		}
		
		/**
		 * Stops both animations whatever the layout type.
		 */
		public void stopScaleNRotateAnim() {
			if (null != mVCenter) {
				mVCenter.stopScaleInner();
				mVCenter.stopRotateOuter();
			}
		}
	}

	/**
	 * Four fixed rows in the order app cache, trash, uninstall leftovers, installation packages.
	 * Its ITEM_TYPE values differ from ScanItem's RUBBISH_TYPE values (trash is 1 here, apk is 1
	 * there), so setItemSize maps each value to its own field.
	 */
	class ScanItemPanel extends ThemeLinearLayout {
		static final byte ITEM_TYPE_APP_CACHE = 0;
		static final byte ITEM_TYPE_TRASH = 1;
		static final byte ITEM_TYPE_UNIN_REMAIN = 2;
		static final byte ITEM_TYPE_APK = 3;
		
		ScanItem mVScanAppCache;
		ScanItem mVScanTrash;
		ScanItem mVScanUninRemain;
		ScanItem mVScanApk;
		
		public ScanItemPanel(Context context) {
			super(context);
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_clean_scan_container_top_margin);
			setLayoutParams(lp);
			setOrientation(VERTICAL);
			setBackgroundIds(BackgroundBase.NONE, R.color.theme_color_setting_item_bg);
			
			initUI();
		}
		
		void initUI() {
			Context context = getContext();
			mVScanAppCache = new ScanItem(context, ScanItem.RUBBISH_TYPE_APP_CACHE);
			addView(mVScanAppCache);
			mVScanTrash = new ScanItem(context, ScanItem.RUBBISH_TYPE_TRASH);
			addView(mVScanTrash);
			mVScanUninRemain = new ScanItem(context, ScanItem.RUBBISH_TYPE_UNIN_REMAIN);
			addView(mVScanUninRemain);
			mVScanApk = new ScanItem(context, ScanItem.RUBBISH_TYPE_APK);
			addView(mVScanApk);
		}
		
		public void setItemSize(byte itemType, long size) {
			// An unknown item type changes no row.
			switch (itemType) {
			case ITEM_TYPE_APP_CACHE:
				mVScanAppCache.setSize(size);
				break;
			case ITEM_TYPE_TRASH:
				mVScanTrash.setSize(size);
				break;
			case ITEM_TYPE_UNIN_REMAIN:
				mVScanUninRemain.setSize(size);
				break;
			case ITEM_TYPE_APK:
				mVScanApk.setSize(size);
				break;
			}
		}
	}
	
	/**
	 * One scan row: a fixed label on the left and a right-aligned size text that takes the rest of
	 * the width.
	 */
	class ScanItem extends ThemeLinearLayout {
		static final byte RUBBISH_TYPE_APP_CACHE = 0;
		static final byte RUBBISH_TYPE_APK = 1;
		static final byte RUBBISH_TYPE_UNIN_REMAIN = 2;
		static final byte RUBBISH_TYPE_TRASH = 3;
		
		QBTextView mTvRubbishName;
		QBTextView mTvRubbishSize;
		
		public ScanItem(Context context, byte rubbishType) {
			super(context);
			
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_clean_scan_item_height)));
			setOrientation(HORIZONTAL);
			int horPadding = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_clean_scan_item_hor_padding);
			setPadding(horPadding, 0, horPadding, 0);
			
			initUI(rubbishType);
		}
		
		private void initUI(byte rubbishType) {	
			int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3);
			
			mTvRubbishName = new QBTextView(getContext());
			LinearLayout.LayoutParams tvRubbishNameLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mTvRubbishName.setLayoutParams(tvRubbishNameLP);
			mTvRubbishName.setGravity(Gravity.CENTER_VERTICAL);
			mTvRubbishName.setTextColorId(R.color.tmslite_list_snd_item_line_one_text_color);
			mTvRubbishName.setTextSize(textSize);
			switch (rubbishType) {
			case RUBBISH_TYPE_APP_CACHE:
				mTvRubbishName.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_app_cache));
				break;
			case RUBBISH_TYPE_APK:
				mTvRubbishName.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_apk));
				break;
			case RUBBISH_TYPE_UNIN_REMAIN:
				mTvRubbishName.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_unin_remain));
				break;
			case RUBBISH_TYPE_TRASH:
				mTvRubbishName.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_trash));
				break;
			}
			addView(mTvRubbishName);

			// Same layout skip as the banner text, since this text changes on every FOUND message
			// during a scan.
			mTvRubbishSize = new QBTextView(getContext()) {
				@Override
				public void requestLayout() {
					// 扫描期间跳过重新布局
					if (!mIsScanning) {
						super.requestLayout();
					}
				}
			};
			LinearLayout.LayoutParams tvRubbishSizeLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			mTvRubbishSize.setLayoutParams(tvRubbishSizeLP);
			mTvRubbishSize.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mTvRubbishSize.setTextSize(textSize);
			mTvRubbishSize.setTextColorId(R.color.theme_common_color_a3);
			addView(mTvRubbishSize);
			
			// A new row starts with the default size text.
			setSize(0);
		}
		
		public void setSize(long size) {
			// Sizes of 0 or below show the default text; positive sizes are formatted by
			// TmsliteUtils.transformShortType.
			if (size > 0) {
				mTvRubbishSize.setText(TmsliteUtils.transformShortType(size, true));
			}else {
				mTvRubbishSize.setText(ResourceUtils.getString(R.string.tmslite_def_size));
			}
		}
	}
	
	
	/**
	 * One button whose label, enabled state, layout and click action follow its type; the outer
	 * builders change its type rather than creating new buttons.
	 */
	class ActionButton extends QBTextView implements View.OnClickListener {
		static final byte BUTTON_TYPE_INVALID = -1;
		static final byte BUTTON_TYPE_RESCAN = 1;
		static final byte BUTTON_TYPE_STOP_SCAN = 2;
		static final byte BUTTON_TYPE_CLEAN = 3;
		static final byte BUTTON_TYPE_CLEANING = 4;
		static final byte BUTTON_TYPE_DEEP_CLEAN = 5;
		
		byte mButtonType = BUTTON_TYPE_INVALID;
		
		public ActionButton(Context context, byte buttonType) {
			super(context);
			setId(VIEW_ID_ACTION_BUTTON);
			setGravity(Gravity.CENTER);
			setBackgroundIds(BackgroundBase.NONE, R.color.theme_color_setting_item_bg);
			setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
			setButtonType(buttonType);	
			setOnClickListener(this);
		}

		/**
		 * Acts only when the type changes, so setting the current type again leaves the label as
		 * it is; updateDescSize refreshes the clean label instead.
		 */
		public void setButtonType(byte buttonType) {
			if (mButtonType != buttonType) {
				mButtonType = buttonType;
				switch (mButtonType) {
				case BUTTON_TYPE_RESCAN:
					if (null == mBtnLP) {
						mBtnLP = initLayoutParams();
					}
					setLayoutParams(mBtnLP);
					setTextColorId(R.color.theme_common_color_b1);
					setText(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_rescan));
					setEnabled(true);
					break;
				case BUTTON_TYPE_STOP_SCAN:
					if (null == mBtnLP) {
						mBtnLP = initLayoutParams();
					}
					setLayoutParams(mBtnLP);
					setTextColorId(R.color.theme_common_color_push_text_normal);
					setText(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_stop_scan));
					setEnabled(true);
					break;
				case BUTTON_TYPE_CLEAN:
					if (null == mBtnLP) {
						mBtnLP = initLayoutParams();
					}
					setLayoutParams(mBtnLP);
					setTextColorId(R.color.theme_common_color_b1);
					setText(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean));
					// Clean is enabled only when something suggested was found; an mCleanSize of 0
					// shows the plain label and disables the button.
					if (mRubbishHolder.mCleanSize > 0) {
						setText(String.format(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean_with_placeholder), TmsliteUtils.transformShortType(mRubbishHolder.mCleanSize, true)));
						setEnabled(true);
					}else {
						setText(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean));
						setEnabled(false);
					}
					break;
				case BUTTON_TYPE_CLEANING:
					if (null == mBtnLP) {
						mBtnLP = initLayoutParams();
					}
					setLayoutParams(mBtnLP);
					setTextColorId(R.color.theme_common_color_b1);
					setText(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean));
					setEnabled(false);
					break;
				case BUTTON_TYPE_DEEP_CLEAN:
					// The deep-clean button uses its own layout with a top margin only and no
					// bottom gravity.
					if (null == mDeepBtnLP) {
						mDeepBtnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_height));
						mDeepBtnLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_ver_margin);
					}
					setLayoutParams(mDeepBtnLP);
					setTextColorId(R.color.theme_common_color_b1);
					setText(ResourceUtils.getString(R.string.tmslite_clean_deep_btn_txt));
					setEnabled(true);
					break;
				case BUTTON_TYPE_INVALID:
				default:
					mButtonType = BUTTON_TYPE_INVALID;
					return;
				}
				
				if (BUTTON_TYPE_INVALID != mButtonType) {
					// 低版本系统主动刷新
					if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
						mHandler.sendEmptyMessage(MSG_INVALIDATE);
					}
				}
			}
		}
		
		LinearLayout.LayoutParams mBtnLP;
		LinearLayout.LayoutParams mDeepBtnLP;
		/**
		 * Shared by every type except deep clean: action-button height, equal top and bottom
		 * margins and bottom gravity.
		 */
		LinearLayout.LayoutParams initLayoutParams() {
			LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_height));
			btnLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_act_btn_ver_margin);
			btnLP.bottomMargin = btnLP.topMargin;
			btnLP.gravity = Gravity.BOTTOM;
			return btnLP;
		}
		
		/**
		 * Refreshes the clean label after mCleanSize changes; any other button type ignores the
		 * call.
		 */
		void updateDescSize() {
			if (BUTTON_TYPE_CLEAN == mButtonType) {
				if (mRubbishHolder.mCleanSize > 0) {
					setText(String.format(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean_with_placeholder), TmsliteUtils.transformShortType(mRubbishHolder.mCleanSize, true)));
					setEnabled(true);
				}else {
					setText(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean));
					setEnabled(false);
				}

				// 低版本系统主动刷新
				if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
					mHandler.sendEmptyMessage(MSG_INVALIDATE);
				}
			}
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			// Focus and click follow the enabled state, so a disabled button takes no taps.
			super.setEnabled(enabled);
			setFocusable(enabled);
			setClickable(enabled);
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// The alpha is set on every draw: half for disabled, full otherwise.
			if (!isEnabled()) {
				ViewAnimUtils.setAlpha(this, .5f);
			}else {
				ViewAnimUtils.setAlpha(this, 1f);
			}
		}

		@Override
		public void onClick(View v) {
			// The action depends on the current type, so a press during cleaning or in the invalid
			// type does nothing.
			LogUtils.d("tms-RubbishCleanView", "onClick buttonType = " + mButtonType);
			
			switch (mButtonType) {
			// Rescan returns to SCANNING, which binds or posts a begin as needed.
			case BUTTON_TYPE_RESCAN:
				// tms:点击“重新体检”按钮
				switchUI(UI_TYPE_SCANNING, false);
				break;
			case BUTTON_TYPE_STOP_SCAN:
				// tms:点击“停止体检”按钮
				StatManager2.getInstance().reportUserBehavior("ALNLJ5");
				// During a running scan the service is asked to cancel, and the outcome arrives
				// through onScanCanceled and MSG_FINISH_SCAN. Before the scan has started, the
				// retry loop is stopped here and the no-rubbish UI is shown directly.
				if (mIsScanning && (null != mRubbishCleanServiceProxy)) {
					mRubbishCleanServiceProxy.cancelScan();
				}else {
					mNeedScan = false;
					mHandler.removeMessages(MSG_BEGIN_SCAN);
					stopRescanTimer();
					mIsScanning = false;
					
					if (null != mVBanner) {
						mVBanner.stopScaleNRotateAnim();
					}
					
					switchUI(UI_TYPE_NO_RUBBISH, false);
				}
				break;
			// The cleaning state is posted first and the clean request follows, so the UI shows
			// cleaning whatever del() returns.
			case BUTTON_TYPE_CLEAN:
				// tms:点击底栏"立即清理"按钮
				StatManager2.getInstance().reportUserBehavior("ALNLJ6");
				// The cleaning UI is shown whatever del() returns. The end of the clean arrives
				// through onCleanFinished, so the begin is posted before del() hands the work on.
				mHandler.sendEmptyMessage(MSG_BEGIN_CLEAN);
				del();
				// The cleaned banner later shows the text between the last left bracket and the
				// last right bracket strings of the label. With brackets ( and ), a label
				// Clean(12.3MB) yields 12.3MB. The cut assumes a one-character left bracket; an
				// empty span, a missing bracket or a label that is not a String leaves
				// mStrCleanSize unchanged.
				CharSequence text;
				if (v instanceof ActionButton
						&& (text = ((ActionButton) v).getText()) != null
						&& text instanceof String && !TextUtils.isEmpty(text)) {
					final String strButton = (String) text;
					final int startIdx = strButton.lastIndexOf(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean_left_bracket));
					final int endIdx = strButton.lastIndexOf(ResourceUtils.getString(R.string.tmslite_clean_act_btn_txt_clean_right_bracket));
					if (startIdx != -1 && endIdx != -1 && startIdx + 1 < endIdx) {
						mStrCleanSize = strButton.substring(startIdx + 1, endIdx);
					}
				}
				break;
			case BUTTON_TYPE_DEEP_CLEAN:
				// tms:点击QQ安全服务“深度清理”按钮
				StatManager2.getInstance().reportUserBehavior("ALNLJ7");
				SafetyPerceptionUtils.jumpToQQSecureView(MttApplication.sContext, 9502721);
				break;
			case BUTTON_TYPE_CLEANING:
			case BUTTON_TYPE_INVALID:
			default:
				break;
			}
		}
	}
	
}
