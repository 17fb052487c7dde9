/*
 * Runs the settings function window. The constructor registers this object as the window's
 * page-change and state listener, then opens the pages named by the window's arguments. openPage
 * maps a numeric id to a settings view, pushes a container style with its caption, sets the view
 * as content and applies the animation flag. Id 1 builds the main SettingsPage, either at once or
 * deferred into pendingAction, which onPause runs. The lifecycle callbacks forward show, hide,
 * destroy and back-key handling to the current page when it implements SettingPageLifecycle.
 * Visibility changes and new intents on the default-browser page recheck the system default
 * browser and rebuild the page stack around that page.
 */
package com.tencent.mtt.browser.setting.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.browser.setting.AboutBrowserPage;
import com.tencent.mtt.browser.setting.ClearDataSettingPage;
import com.tencent.mtt.browser.setting.DefaultBrowserSettingView;
import com.tencent.mtt.browser.setting.FastPageSettingPage;
import com.tencent.mtt.browser.setting.FlowBlockSettingPage;
import com.tencent.mtt.browser.setting.FlowSettingView;
import com.tencent.mtt.browser.setting.FontSizeSettingPage;
import com.tencent.mtt.browser.setting.ImageQualitySetting;
import com.tencent.mtt.browser.setting.KeepReadingSetting;
import com.tencent.mtt.browser.setting.PluginSettingView;
import com.tencent.mtt.browser.setting.PreloadSettingItem;
import com.tencent.mtt.browser.setting.ScreenRotateSettingItem;
import com.tencent.mtt.browser.setting.SettingsPage;
import com.tencent.mtt.browser.setting.StorageSettingView;
import com.tencent.mtt.browser.setting.SwitchPadSettingItem;
import com.tencent.mtt.browser.setting.UserAgentSettingPage;
import com.tencent.mtt.browser.setting.search.SearchEngineSettingPage;
import com.tencent.mtt.browser.setting.update.UpdateDetailView;
import com.tencent.mtt.browser.setting.update.UpdateDialog;
import com.tencent.mtt.intl.R;

public class SettingPageController implements FunctionPage,
        FunctionWindow2.StateListener, FunctionWindow2.PageChangeListener, SettingActionHandler {

	Activity activity;

	FunctionWindow2 windowController;

	public SettingPageController(Activity activity, FunctionWindow2 wf) {
		this.activity = activity;
		windowController = wf;
		windowController.setPageChangeListener(this);
		wf.setStateListener(this);
		openInitialPage();
	}

	private void openInitialPage() {
		Bundle arg = windowController.getArguments();
		// With no arguments, the main page is opened deferred, so it is built only when onPause
		// runs pendingAction.
		if(arg == null) {
			arg = new Bundle();
			arg.putBoolean("delayed", true);
			openPage(1, arg);
		} else if (arg.getInt("ViewID") < 1 || arg.getInt("ViewID") >= 300) {
			arg.putBoolean("delayed", true);
			openPage(1, arg);
		} else {
			int second = arg.getInt("showSecondView");
			int third = arg.getInt("showthirdview");

			// Opening the default-browser page over the main page sets
			// skipNextDefaultBrowserCheck, so the first visibility change or new intent on that
			// page skips the default-browser recheck.
			if (second == 13) {
				// 直接在设置主页上打开默认浏览器页
				skipNextDefaultBrowserCheck = true;
				arg.putBoolean("needAnimation", false);
				openPage(1, arg);
				openPage(second, arg);
			} else {
				if (second > 1) {
					arg.putBoolean("needAnimation", false);
					// When the window already holds a second page, only the deepest requested page
					// is opened: the third view if given, otherwise the second.
					if (windowController.hasSecondPage()) {
						if (third > 1) {
							openPage(arg.getInt("showthirdview"), arg);
						} else if (second > 1) {
							openPage(second, arg);
						}
					} else {
						// Otherwise the stack is built from the bottom: e.g. ViewID 1,
						// showSecondView 7 and showthirdview 17 open the main page, the flow page,
						// then the image-quality page, which receives that flow page.
						if (arg.getInt("ViewID") > 0)
							openPage(arg.getInt("ViewID"), arg);
						else
							openPage(1, arg);

						openPage(second, arg);

						if (third > 1) {
							openPage(arg.getInt("showthirdview"), arg);
						}
					}
				} else {
					// With no second view, ViewID is opened on its own; e.g. ViewID 9 opens the
					// user-agent page.
					openPage(arg.getInt("ViewID"), arg);
				}
			}
		}
	}

	/**
	 * The main SettingsPage built by id 1; other ids leave it unchanged.
	 */
	SettingsPage currentPage = null;

    @Override
    public void openPage(int id, Bundle arg) {
		switch (id) {
			case 1:
			{
				FunctionContainer.ContainerStyle cs = new FunctionContainer.ContainerStyle();
				cs.showMenu = false;
				cs.caption = SkinUtils.getString2(R.string.menu_setting);
				// The main page uses addStyle, while every other id goes through pushStyle in
				// createPageItem or createColoredItem.
				windowController.addStyle(cs);
				// With "delayed", the page is built later by pendingAction, which also calls
				// show(); the immediate path does not call show().
				if(arg != null && arg.getBoolean("delayed")) {
					pendingAction = new Runnable() {
						@Override
						public void run() {
							currentPage = new SettingsPage(activity, arg, windowController);
							currentPage.setActionHandler(SettingPageController.this);
							windowController.addPage(currentPage);
							currentPage.show();
						}
					};
				} else {
					currentPage = new SettingsPage(activity, arg, windowController);
					currentPage.setActionHandler(this);
					windowController.addPage(currentPage);
				}
				break;
			}
			case 2:
			{
				StatReport.getInstance().recordCode(369);
				ClearDataSettingPage clearCache = new ClearDataSettingPage(activity, null);
				clearCache.setActionHandler(this);
				String capc = SkinUtils.getString2(R.string.setting_clear_title);;
				// Each sub-page follows the same steps: record a stat code for some ids, build the
				// view, set this object as its action handler for most ids, push a captioned style
				// with the view, then animate according to the bundle. Ids without a case do
				// nothing.
				createPageItem(capc, null, clearCache);
				openWithAnimation(arg);
				break;
			}
			case 3:
			{
				StatReport.getInstance().recordCode(332);
				FontSizeSettingPage fs = new FontSizeSettingPage(activity, arg);
				fs.setActionHandler(this);
				createPageItem(SkinUtils.getString2(R.string.dr_menu_changetextsize), null, fs);
				openWithAnimation(arg);
				break;
			}
			case 4:
			{
				StatReport.getInstance().recordCode(368);
				PluginSettingView ps = new PluginSettingView(activity, arg);
				ps.setActionHandler(this);
				String cap = SkinUtils.getString2(R.string.setting_plugin);
				createPageItem(cap, null, ps);
				StatManager2.getInstance().reportUserBehavior("N91");
				openWithAnimation(arg);
				break;
			}
			case 5:
			{
				StatReport.getInstance().recordCode(373);
				AboutBrowserPage about = new AboutBrowserPage(activity, windowController);
				about.setActionHandler(this);
				String title = SkinUtils.getString2(R.string.setting_about_title);
				createPageItem(title, null, about);
				openWithAnimation(arg);
				break;
			}
			case 6:
			{
				StatReport.getInstance().recordCode(337);
				SearchEngineSettingPage searchEngine = new SearchEngineSettingPage(activity, null);
				searchEngine.setActionHandler(this);
				String title = SkinUtils.getString2(R.string.setting_search_engine);
				createPageItem(title, null, searchEngine);
				openWithAnimation(arg);
				break;
			}
			case 13:
			{
				StatReport.getInstance().recordCode(371);
				String cap_stat = SkinUtils.getString2(R.string.setting_default_browser);
				// A showSecondView of 100 switches the caption to the clear-default title; the
				// view itself receives the same bundle.
				if(arg != null && arg.getInt("showSecondView") == 100) {
					cap_stat = SkinUtils.getString2(R.string.setting_default_item_clear_default);
				}

				DefaultBrowserSettingView defaultBrowser = new DefaultBrowserSettingView(activity, arg);
				defaultBrowser.setActionHandler(this);
				createPageItem(cap_stat, null , defaultBrowser);
				openWithAnimation(arg);
				break;
			}
			case 7:
			{
				FlowSettingView sflow = new FlowSettingView(activity, arg, windowController);
				sflow.setActionHandler(this);
				createColoredItem(SkinUtils.getString2(R.string.setting_flow_manage), null, sflow);
				// Remembered so that a later id 17 can hand the flow page to ImageQualitySetting;
				// before any id 7 opens, that argument is null.
				flowManagePage = sflow;
				openWithAnimation(arg);
				break;
			}
			case 17:
			{
				ImageQualitySetting imgQuality = new ImageQualitySetting(activity, flowManagePage);
				imgQuality.setActionHandler(this);
				createPageItem(SkinUtils.getString2(R.string.super_flow_image_quality), null, imgQuality);
				openWithAnimation(arg);
				break;
			}
			case 36:
			{
				SwitchPadSettingItem switchPad = new SwitchPadSettingItem(activity, arg);
            	createPageItem(SkinUtils.getString2(R.string.setting_switch_pad), null, switchPad);
            	switchPad.setActionHandler(this);
            	openWithAnimation(arg);
				break;
			}
			case 15:
			{
				UpdateDetailView updateDV = new UpdateDetailView(arg);
				createPageItem(SkinUtils.getString2(R.string.setting_about_new_version), null, updateDV);
				openWithAnimation(arg);
				break;
			}
			case 16:
			{
				UpdateDialog updateDialog = new UpdateDialog(arg);
				createPageItem(SkinUtils.getString2(R.string.setting_about_new_version), null, updateDialog);
				openWithAnimation(arg);
				break;
			}
			case 21:
			{
				FlowBlockSettingPage flowBlock = new FlowBlockSettingPage(activity, arg);
				createPageItem(SkinUtils.getString2(R.string.flow_block_ads_block), null, flowBlock);
				openWithAnimation(arg);
				break;
			}
			case 25:
			{
				StorageSettingView storage = new StorageSettingView(activity);
				storage.setActionHandler(this);
				createPageItem(SkinUtils.getString2(R.string.setting_download_title), null, storage);
				openWithAnimation(arg);
				break;
			}
			case 9:
			{
				StatReport.getInstance().recordCode(355);
				UserAgentSettingPage uaCombo = new UserAgentSettingPage(activity, null);
				uaCombo.setActionHandler(this);
				String title = SkinUtils.getString2(R.string.setting_UA_title);
				createPageItem(title, null, uaCombo);
				openWithAnimation(arg);
				break;
			}
			case 27:
			{
				ScreenRotateSettingItem rotateCombo = new ScreenRotateSettingItem(activity, arg);
				createPageItem(SkinUtils.getString2(R.string.setting_item_rotate_screen), null, rotateCombo);
				openWithAnimation(arg);
				break;
			}
			case 12:
			{
				StatReport.getInstance().recordCode(352);
				PreloadSettingItem preloadCombo = new PreloadSettingItem(activity);
				preloadCombo.setActionHandler(this);
				createPageItem(SkinUtils.getString2(R.string.setting_pre_load), null, preloadCombo);
				openWithAnimation(arg);
				break;
			}
			case 26:
			{
				StatReport.getInstance().recordCode(343);
				FastPageSettingPage fastpage = new FastPageSettingPage(activity, arg);
				createPageItem(SkinUtils.getString2(R.string.setting_fast_page), null, fastpage);
				openWithAnimation(arg);
				break;
			}
			case 40:
			{
				KeepReadingSetting keepReading = new KeepReadingSetting(activity, arg);
				createPageItem(SkinUtils.getString2(R.string.setting_item_keepreading), null, keepReading);
				keepReading.setActionHandler(this);
				openWithAnimation(arg);
				break;
			}
		}
    }

    /**
     * Pushes a plain style with the given caption and sets view as the window content; no
     * background or right button is set.
     */
    private FunctionContainer.ContainerStyle createPageItem(String title, Bundle arg, View view) {
		FunctionContainer.ContainerStyle cs = new FunctionContainer.ContainerStyle();
		cs.showMenu = false;
		cs.caption = title;
		windowController.pushStyle(cs);
		windowController.setContent(view);
		return cs;
    }

    /**
     * Style used for the flow page, with a themed background. titleBarAlpha 105 and iconAlphaA 100
     * are the title bar's left button kind and colour (FunctionButtonBar.createButton): a text
     * button showing titleText, which is left empty, so neither the caption nor the back icon
     * (kind 104) shows. The share button is wired only when the view is a FlowSettingView, with
     * its visibility taken from isShareVisible.
     */
    private FunctionContainer.ContainerStyle createColoredItem(String title, Bundle arg, View view) {
		FunctionContainer.ContainerStyle cs = new FunctionContainer.ContainerStyle();
		cs.showMenu = false;
		// The page background comes from the theme's setting item colour.
		cs.backgroundDrawable = new ColorDrawable(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_bg));
		cs.caption = title;
		cs.titleBarAlpha = 105;
		cs.iconAlphaA = 100;
		cs.rightButtonText = SkinUtils.getString2(R.string.sharepage_share);
		// Only a FlowSettingView gets the share button wired, and the button shows only once
		// isFlowDataReady reports true; other views keep the style's default showRight.
		if (view instanceof FlowSettingView) {
			cs.showRight = ((FlowSettingView)view).isFlowDataReady();
			cs.rightClickListener = (FlowSettingView) view;
		}
		windowController.pushStyle(cs);
		windowController.setContent(view);
		return cs;
    }

	private void openWithAnimation(Bundle arg) {
		// Animation defaults to on when the bundle is null or lacks the key, so only an explicit
		// false turns it off.
		boolean needAnimation = true;
		if (arg != null) {
			needAnimation = arg.getBoolean("needAnimation", true);
		}
		windowController.setPageAnimated(needAnimation, 0 );
	}

	@Override
	public boolean isTinted() {
		return true;
	}

	@Override
	public void onSizeChanged(int w, int h) {

	}

	/**
	 * Set when the initial arguments open the default-browser page directly; the next visibility
	 * change or new intent on that page clears it and returns early.
	 */
	private boolean skipNextDefaultBrowserCheck = false;
	/**
	 * The clear-default toasts show only while this is true; each full recheck resets it to false,
	 * but the early return leaves it untouched.
	 */
	private boolean hasPendingToast = false;

	@Override
	public void onFocusChanged(boolean isCurrent) {
		// Calls onDestroy on the current page whether focus is gained or lost.
		if(windowController.getCurrentPage() instanceof SettingPageLifecycle) ((SettingPageLifecycle)windowController.getCurrentPage()).onDestroy();
	}

	FlowSettingView flowManagePage = null;

	@Override
	public void onVisibilityChanged(boolean visible) {
		long start = System.currentTimeMillis();
		// The visible argument is not consulted, so this runs the same on show and on hide.
		if (windowController.getCurrentPage() instanceof FlowSettingView) {
			((FlowSettingView)windowController.getCurrentPage()).refreshFlowStats();
		} else if(windowController.getCurrentPage() instanceof DefaultBrowserSettingView){
			// new Handler() binds to the calling thread's looper, and releaseViews runs 300 ms
			// later there. It is posted before the early return, so it runs even when the recheck
			// is skipped.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DefaultBrowserSettingView.releaseViews();
				}
			}, 300);

			if (skipNextDefaultBrowserCheck) {
				skipNextDefaultBrowserCheck = false;
				return;
			}

			// An empty default-browser package at this point means the default was cleared, so the
			// success toast shows; a non-empty package shows the failure toast.
			if (StringUtils.isEmpty(IntentUtils2.getDefaultBrowserPackage()) && hasPendingToast) {
				ToastUtils.show(R.string.setting_default_browser_clear_succes, Toast.LENGTH_SHORT);
			}
			if (!StringUtils.isEmpty(IntentUtils2.getDefaultBrowserPackage()) && hasPendingToast) {
				ToastUtils.show(R.string.setting_default_browser_clear_failed, Toast.LENGTH_SHORT);
			}

			//只剩一个页面时，重新打开默认浏览器页
			if (windowController.getPageCount() == 1) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("needAnimation", false);
				// The page is popped before clearPages, and openPage(13) then pushes the
				// default-browser page as the only level.
				windowController.popPage();
				windowController.clearPages();
				openPage(13, bundle);
			}

			//仍未设置默认浏览器时，重置页面后重新打开默认浏览器页
			if (windowController.getPageCount() == 2 && StringUtils.isEmpty(IntentUtils2.getDefaultBrowserPackage())) {
				// Both levels are popped and the stack is cleared, so the reopened page does not
				// sit on top of the old ones.
				windowController.popPage();
				windowController.popPage();
				windowController.clearPages();
				Bundle bundle = new Bundle();
				bundle.putBoolean("needAnimation", false);
				openPage(13, bundle);
			}

			hasPendingToast = false;
		}
	}

	@Override
	public void onShow() {
		// The current page receives onShow when the window is shown, and onHide when it is
		// hidden.
		if (windowController.getCurrentPage() instanceof SettingPageLifecycle) ((SettingPageLifecycle)windowController.getCurrentPage()).onShow();
	}

	@Override
	public void onHide() {
		if (windowController.getCurrentPage() instanceof SettingPageLifecycle) ((SettingPageLifecycle)windowController.getCurrentPage()).onHide();
	}

	@Override
	public void onResume() {
		// Do nothing
	}

	@Override
	public void onPause() {
		// pendingAction is cleared after it runs, so it runs only once.
		if(pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	@Override
	public void onResultReceived(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPageSwitched(int idx, FunctionContainer oldPage, int prevIdx, FunctionContainer prevPage) {
		// The page given as oldPage receives onHide, and the page given as prevPage receives
		// onShow.
		if (oldPage.getContent() instanceof SettingPageLifecycle) ((SettingPageLifecycle)oldPage.getContent()).onHide();
		if (prevPage.getContent() instanceof SettingPageLifecycle) ((SettingPageLifecycle)prevPage.getContent()).onShow();
	}

	/**
	 * Set only by openPage(1) with "delayed"; a second such call before onPause replaces the
	 * first.
	 */
	Runnable pendingAction = null;

	@Override
	public void onDestroy() {

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Mirrors the default-browser branch of onVisibilityChanged step by step; a change to one
		// needs the same change in the other.
		if(windowController.getCurrentPage() instanceof DefaultBrowserSettingView){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DefaultBrowserSettingView.releaseViews();
				}
			}, 300);

			if (skipNextDefaultBrowserCheck) {
				skipNextDefaultBrowserCheck = false;
				return;
			}

			if (StringUtils.isEmpty(IntentUtils2.getDefaultBrowserPackage()) && hasPendingToast) {
				ToastUtils.show(R.string.setting_default_browser_clear_succes, Toast.LENGTH_SHORT);
			}
			if (!StringUtils.isEmpty(IntentUtils2.getDefaultBrowserPackage()) && hasPendingToast) {
				ToastUtils.show(R.string.setting_default_browser_clear_failed, Toast.LENGTH_SHORT);
			}

			//只剩一个页面时，重新打开默认浏览器页
			if (windowController.getPageCount() == 1) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("needAnimation", false);
				windowController.popPage();
				windowController.clearPages();
				openPage(13, bundle);
			}

			//仍未设置默认浏览器时，重置页面后重新打开默认浏览器页
			if (windowController.getPageCount() == 2 && StringUtils.isEmpty(IntentUtils2.getDefaultBrowserPackage())) {
				windowController.popPage();
				windowController.popPage();
				windowController.clearPages();
				Bundle bundle = new Bundle();
				bundle.putBoolean("needAnimation", false);
				openPage(13, bundle);
			}

			hasPendingToast = false;
		}
	}

	@Override
	public boolean isBackEnabled() {
		// Reports back as not enabled at the window level; onBackKey below defers to the current
		// page.
		return false;
	}

	@Override
	public boolean onBackKey(int keyCode) {
		// Returns the current page's own isBackEnabled when that page implements
		// SettingPageLifecycle, and false for any other page.
		if (windowController.getCurrentPage() instanceof SettingPageLifecycle) return ((SettingPageLifecycle)windowController.getCurrentPage()).isBackEnabled();

		return false;
	}

	private boolean isClick = false;
	private int lastViewId = -1;
}
