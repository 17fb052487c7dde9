/*
 * Builds a settings page with two plugin row containers, one for enabled items and one for plugins
 * that are not ready yet, and keeps both in step with plugin download and install callbacks and
 * with package add and remove broadcasts. The constructor binds the plugin service, reads the
 * plugin list through the bound proxy, then builds rows; a plugin row goes to the enabled
 * container only when its package file exists and it is installed. Button clicks on a row disable
 * it, start the install flow, or start an update download. Download and install callbacks find
 * their row by URL or package name, looking in the disabled container before the enabled one.
 * Moving a row fades it out, re-parents it after a short delay and fades it back in, and plugin
 * listeners stay registered after detach while pendingDownloads is above zero.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own listener for all four implemented interfaces, so every callback below works on
 * the same two containers and counters.
 */
public class PluginSettingView extends SettingPage implements IPluginDownInstallCallback,QBPluginFactory.IBindPluginCallback,BroadcastListener,PluginSettingItemView.ItemClickListener {
	public static final String TAG = PluginSettingView.class.getSimpleName();
	Context context;
	QBPluginProxy pluginProxy;
	ThemeLinearLayout enabledContainer;
	ThemeLinearLayout disabledContainer;
	ArrayList<QBPluginItemInfo> pluginItems;
	ArrayList<String> readyPackages;
	/**
	 * Resolved once at construction; both initViews and moveToDisabled use it to build the
	 * placeholder row shown when nothing usable is listed.
	 */
	String emptyHint = SkinUtils.getString2(R.string.plugin_not_have);
	/**
	 * Set only when the device is not restricted, so handleLaunchBundle checks it for null before
	 * pulsing it.
	 */
	PluginSettingItemView compareItem;
	PluginSettingItemView notificationItem;
	PluginSettingItemView screenshotItem;
	/**
	 * While true, onItemClick ignores every click; onPluginInstallSuccessed sets it back to false.
	 */
	boolean clickBlocked;
	/**
	 * Incremented in onPluginDownloadCreated and decremented in the failure and install-success
	 * callbacks; while above zero, detaching does not release plugin listeners.
	 */
	int pendingDownloads;   // download task count
	/**
	 * Set by onDetachedFromWindow so that later callbacks can release listeners once
	 * pendingDownloads falls below 1.
	 */
	boolean detached;       // flag of uninit or not
	/**
	 * Duration in milliseconds for both the ViewAnimator path and the AlphaAnimation path.
	 */
	final int ANIM_DURATION = 200;

	public PluginSettingView(Context context, Bundle launchIntent) {
		super(context);
		this.context = context;

		// The local service implementation is set on the factory before binding so that the bind
		// can use it.
		BrowserEngineManager.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());
		BrowserEngineManager.getInstance().getPluginFactory().bindPluginService(this);
		// Registered here and removed in onDetachedFromWindow; broadcasts drive the Alipay row
		// moves in onBroadcastReceiver.
		BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);

		// pluginProxy is assigned only in onBindPluginSuccess, so if binding has not called back
		// by this point, pluginItems stays null and initViews builds no plugin rows.
		loadPluginList();

		initViews();
		// Runs after initViews because it pulses compareItem, which initViews creates.
		handleLaunchBundle(launchIntent);
	}

	void loadPluginList() {
		if (pluginProxy != null) {
			try {
				// Position 2 selects which plugin list is fetched; any exception is swallowed and
				// pluginItems keeps its prior value, null on first load.
				pluginItems = pluginProxy.getPluginListByPos(2);
			}
			catch (Exception e) {
			}
			if (pluginItems != null && pluginItems.size() > 0) {
				// Created only when the list is non-empty; isReadyPackage treats a null list as
				// "not ready".
				readyPackages = new ArrayList();
				QBPluginItemInfo item;
				for (int i = 0; i < pluginItems.size(); i++) {
					item = pluginItems.get(i);
					if (item == null || TextUtils.isEmpty(item.mPackageName))
						continue;
					// Each named package gets this view as listener; removeAllListeners later
					// walks the same list with the same skip rule to undo it.
					pluginProxy.addPluginListener(item.mPackageName, this);

					boolean fileExist = PluginManager2.getInstance().isPluginFileExists(item.mPackageName);
					boolean installed = PluginManager2.getInstance().isInstalled(item.mPackageName);
					// Both checks must pass; a downloaded file that is not installed, or the
					// reverse, leaves the row in the disabled container.
					if (fileExist && installed)
						readyPackages.add(item.mPackageName);
				}
			}
		}
	}

	void initViews() {
		// Index 0 builds the enabled container and index 1 the disabled one; every row search
		// below relies on these two fields.
		enabledContainer = createItemContainer(0);
		addView(enabledContainer);
		disabledContainer = createItemContainer(1);
		addView(disabledContainer);

		if (false == DeviceUtils.isRestrictedDevice()) {
			compareItem = createComparePriceItem();
			enabledContainer.addView(compareItem);

			// The notification toggle also needs Honeycomb or later, so a restricted device gets
			// neither the compare toggle nor this one.
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				notificationItem = createNotificationItem();
				enabledContainer.addView(notificationItem);
			}
		}

		// Same conditions as the notification toggle, so the two are shown or hidden together.
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB && false == DeviceUtils.isRestrictedDevice()) {
			screenshotItem = createScreenshotItem();
			enabledContainer.addView(screenshotItem);
		}

		if (pluginItems != null) {
			// The Alipay row counts as enabled whenever that system package is installed, even if
			// the plugin manager does not report it ready.
			final boolean hasAlipay = IntentUtils2.isPackageInstalled("com.alipay.android.app", context);
			PluginSettingItemView itemView;
			QBPluginItemInfo info;
			for (int i = 0; i < pluginItems.size(); i++) {
				boolean placeholder = false;
				info = pluginItems.get(i);
				if (info == null)
					continue;
				String pkg = info.mPackageName;
				if (TextUtils.isEmpty(pkg))
					continue;

				boolean alipayItem = "com.alipay.android.app".equals(pkg);
				if (isReadyPackage(pkg) || (hasAlipay && alipayItem)) {
					itemView = createPluginItem(pkg);
					enabledContainer.addView(itemView);
				}
				else {
					itemView = createPlaceholderItem();
					disabledContainer.addView(itemView);
					placeholder = true;
				}
				// Plugin info and the click listener are attached after placement; click handling
				// and every callback locate a row through this info.
				itemView.setPluginInfo(info);
				itemView.setItemClickListener(this);

				DownloadManager2 manager = BrowserEngineManager.getInstance().getDownloadManager();
				if (manager != null && TextUtils.isEmpty(info.mUrl) == false) {
					DownloadTask task = manager.findTaskInLists(info.mUrl);
					// Restores a download already in progress: a task with status 2 gives mode 2
					// on a placeholder row or mode 4 on an enabled row, with its current progress.
					if (task != null && task.status == 2) {
						if (placeholder)
							itemView.setMode(2);
						else
							itemView.setMode(4);
						itemView.setProgress(task.getProgress());
					}
				}
			}
		}

		// Only rows whose mode is valid are counted, so the toggle rows alone decide whether the
		// empty hint is added.
		if (enabledContainer != null && hasInstalledItems(enabledContainer) == false) {
			PluginSettingItemView emptyView = createEmptyItem(emptyHint);
			enabledContainer.addView(emptyView);
		}
	}

	PluginSettingItemView createComparePriceItem() {
		// Type 1 row with id 1; handleLaunchBundle can pulse this row when the launch bundle asks
		// for it.
		PluginSettingItemView itemView = new PluginSettingItemView(context, 1);
		itemView.setId(1);
		itemView.setIcon(com.tencent.mtt.R.drawable.theme_compare_pirce_icon);
		itemView.setTitle(SkinUtils.getString2(R.string.compareprice_name));

		final StyledButton button = itemView.getButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag and then reads it back, so the label, the window refresh
				// and the stat report all reflect the saved value.
				boolean open = settingStore.isComparePriceEnabled();
				settingStore.setComparePriceEnabled(!open);
				updateCompareText(button, settingStore.isComparePriceEnabled());
				BrowserWindowManager.getInstance().refreshWindows(0, true, true);
				if (settingStore.isComparePriceEnabled()) {
					// Stat H82 is reported with 0 after turning the feature on and 1 after turning
					// it off.
					StatManager2.getInstance().reportUserBehaviorWithType("H82", 0);
				} else {
					StatManager2.getInstance().reportUserBehaviorWithType("H82", 1);
				}
			}
		});
		updateCompareText(button, settingStore.isComparePriceEnabled());
		return itemView;
	}

	//# 截屏分享
	PluginSettingItemView createScreenshotItem() {
		PluginSettingItemView itemView = new PluginSettingItemView(context, 1);
		itemView.setId(4);
		itemView.setIcon(com.tencent.mtt.R.drawable.theme_screen_shot_icon);
		itemView.setTitle(SkinUtils.getString2(R.string.screenshot_setting_title));

		final StyledButton button = itemView.getButton();
		// Loads the stored value before the initial label at the end of this method reads
		// isScreenShot.
		settingStore.loadScreenshotSetting();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = settingStore.isScreenShot();
				settingStore.setScreenshotEnabled(!open);
				updateCompareText(button, settingStore.isScreenShot());
				// Records that the value changed, so other code reading this flag can notice the
				// toggle.
				settingStore.setScreenshotSettingChanged(true);
			}
		});
		updateCompareText(button, settingStore.isScreenShot());
		return itemView;
	}

	//# 开启通知
	PluginSettingItemView createNotificationItem() {
		PluginSettingItemView itemView = new PluginSettingItemView(context, 1);
		itemView.setId(3);
		itemView.setIcon(com.tencent.mtt.R.drawable.notification_url_setting);
		itemView.setTitle(SkinUtils.getString2(R.string.notification_goto_qqbrowser));

		final StyledButton button = itemView.getButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = AppSettings.getInstance().isCopyUrlEnabled();
				AppSettings.getInstance().setCopyUrlEnabled(!open);
				// Uses the negated old value instead of reading the setting back.
				updateCompareText(button, !open);
			}
		});
		updateCompareText(button, AppSettings.getInstance().isCopyUrlEnabled());
		return itemView;
	}

	/**
	 * Shared by all three toggles: open true gives style 8 and the compareprice_close text, open
	 * false gives style 10 and the compareprice_open text.
	 */
	void updateCompareText(StyledButton button, boolean open) {
		if (open) {
			button.setStyle(8);
			button.setTextSize(PluginSettingItemView.btnTextSize);
			button.setText(SkinUtils.getString2(R.string.compareprice_close));
		} else {
			button.setStyle(10);
			button.setTextSize(PluginSettingItemView.btnTextSize);
			button.setText(SkinUtils.getString2(R.string.compareprice_open));
		}
	}

	PluginSettingItemView createPluginItem(String packageName) {
		PluginSettingItemView item = new PluginSettingItemView(context, 1);
		// The update badge appears only when the plugin manager reports a newer version; clicking
		// it is handled in onItemClick.
		item.getUpdateIcon().setVisibility((PluginManager2.getInstance().hasNewVersion(packageName)) ? View.VISIBLE : View.GONE);
		return item;
	}

	PluginSettingItemView createPlaceholderItem() {
		// Type 2 rows stand in for plugins not yet ready, and they never show the update badge.
		PluginSettingItemView item = new PluginSettingItemView(context, 2);
		item.getUpdateIcon().setVisibility(View.GONE);
		return item;
	}

	PluginSettingItemView createEmptyItem(String hint) {
		// Type 0 row holding only a hint title; moveToEnabled and moveToDisabled remove it by
		// clearing a container without valid rows.
		PluginSettingItemView empty = new PluginSettingItemView(context, 0);
		empty.setTitle(hint);
		return empty;
	}

	//region ANIMATOR

	void enablePlugin(final PluginSettingItemView itemView) {
		// Returns early when the disabled container holds no valid-mode row, since then there is
		// nothing to move.
		if (itemView == null || itemView.getPluginInfo() == null || disabledContainer == null || hasInstalledItems(disabledContainer) == false)
			return;
		String pkg = itemView.getPluginInfo().mPackageName;
		if (TextUtils.isEmpty(pkg) == false) {
			// The flag and the manager message go out at once; only the visual move waits for the
			// fade-out.
			PluginService.getInstance().updatePluginFlag(pkg, true);
			PluginManager2.getInstance().sendRemoveMessage(pkg);

			// fade-out item ui and remove it
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				animateAlpha(itemView, false, new Runnable() {
					@Override
					public void run() {
						// The Handler is created on the thread running the end action, and the 32
						// ms delay runs the move after the fade-out callback has returned.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								moveToEnabled(itemView);
								// The row is re-parented before the fade-in, so it fades in inside
								// the enabled container.
								animateAlpha(itemView, true, null).start();
							}
						}, 32);
					}
				}).start();
			} else {
				createFadeAnimation(itemView, false, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								moveToEnabled(itemView);
								createFadeAnimation(itemView, true, null).startNow();
							}
						}, 32);
					}
				}).startNow();
			}
		}
	}

	void moveToEnabled(final PluginSettingItemView itemView) {
		// A view can have only one parent, so it is detached before being added to the other
		// container.
		if (itemView.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) itemView.getParent();
			parent.removeView(itemView);
		}
		// When no valid row is left, the container holds only the empty hint, which is cleared
		// before the real row goes in.
		if (enabledContainer != null && hasInstalledItems(enabledContainer) == false)
			enabledContainer.removeAllViews();
		itemView.setMode(1);
		enabledContainer.addView(itemView);
	}

	void disablePlugin(final PluginSettingItemView itemView) {
		// Returns early when the enabled container has no valid row.
		if (itemView == null || hasInstalledItems(enabledContainer) == false)
			return;
		String pkg = itemView.getPluginInfo().mPackageName;
		if (TextUtils.isEmpty(pkg) == false) {
			// The stat key is "N21_" plus the package name, for example
			// "N21_com.alipay.android.app".
			StatManager2.getInstance().reportUserBehavior("N21_" + pkg);
			PluginService.getInstance().updatePluginFlag(pkg, false);
			PluginManager2.getInstance().sendUpdateMessage(pkg);

			// fade-out item ui and remove it
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				animateAlpha(itemView, false, new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								moveToDisabled(itemView);
								animateAlpha(itemView, true, null).start();
							}
						}, 32);
					}
				}).start();
			} else {
				createFadeAnimation(itemView, false, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								moveToDisabled(itemView);
								createFadeAnimation(itemView, true, null).startNow();
							}
						}, 32);
					}
				}).startNow();
			}
		}
	}

	void moveToDisabled(final PluginSettingItemView itemView) {
		if (itemView.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) itemView.getParent();
			parent.removeView(itemView);
		}

		// Tests the raw child count, not the valid count, so the hint is added only when the
		// container is completely empty.
		if (enabledContainer.getChildCount() == 0) {
			PluginSettingItemView emptyView = createEmptyItem(emptyHint);
			enabledContainer.addView(emptyView);
		}

		// Drops the placeholder content from the disabled container before the first real row
		// moves in; the row then takes mode 0.
		if (disabledContainer != null && hasInstalledItems(disabledContainer) == false)
			disabledContainer.removeAllViews();
		itemView.setMode(0);
		if (disabledContainer != null)
			disabledContainer.addView(itemView);
	}

	/**
	 * Returns an animator that has not started; each caller calls start(). For example, show false
	 * animates alpha to 0 over 200 ms and then runs the callback.
	 */
	ViewAnimator animateAlpha(final View view, final boolean show, Runnable callback) {
		final float to = show ? 1f : 0f;
		ViewAnimator animator = ViewAnimator.animate(view).alpha(to).setDuration(ANIM_DURATION).setStartDelay(0);
		return (callback != null) ? animator.withEndAction(callback) : animator;
	}

	/**
	 * Used below Honeycomb; setFillAfter keeps the final alpha after the animation ends.
	 */
	AlphaAnimation createFadeAnimation(final View view, final boolean show, Animation.AnimationListener l) {
		AlphaAnimation ani;
		if (show)
			ani = new AlphaAnimation(0, 1);
		else
			ani = new AlphaAnimation(1, 0);
		ani.setDuration(ANIM_DURATION);
		ani.setFillAfter(true);
		view.setAnimation(ani);
		if (l != null) {
			ani.setAnimationListener(l);
		} else {
			// Without a caller listener, the end handler also writes the final alpha through
			// ViewAnimUtils, so the view keeps it after the animation.
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					float to = show ? 1f : 0f;
					ViewAnimUtils.setAlpha(view, to);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		return ani;
	}
	//endregion

	//region UTILITIES

	boolean hasInstalledItems(ThemeLinearLayout container) {
		// True when at least one child reports a valid mode; placeholder hint rows do not count.
		return countInstalledItems(container) != 0;
	}

	int countInstalledItems(ThemeLinearLayout container) {
		int num = 0;
		PluginSettingItemView itemView;
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				// Casts every child, so the containers must hold only PluginSettingItemView
				// instances.
				itemView = (PluginSettingItemView) container.getChildAt(i);
				if (itemView.isModeValid())
					num++;
			}
		}
		return num;
	}

	boolean isReadyPackage(String packageName) {
		// Null, empty or missing input returns false; otherwise a linear search by exact package
		// name.
		if (TextUtils.isEmpty(packageName) || readyPackages == null || readyPackages.size() <= 0)
			return false;
		for (int i = 0; i < readyPackages.size(); i++) {
			if (packageName.equals(readyPackages.get(i)))
				return true;
		}
		return false;
	}

	void handleLaunchBundle(Bundle bundle) {
		if (bundle == null)
			return;
		// A Bundle returns 0 for a missing key, so only an explicit "button" value of 1 triggers
		// the pulse.
		int button = bundle.getInt("button");
		if (button == 1) {
			if (compareItem != null)
				super.playPulseAnimation(compareItem);
		}
	}

	/**
	 * Plugin listeners are kept while downloads are pending; the install and failure callbacks
	 * release them once pendingDownloads drops below 1 after detach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BrowserEngineManager.getInstance().getEngineHelper().removeBroadcastListener(this);
		detached = true;

		// if some downloads are in pending, wait them recover
		// from background and progress callback instead.
		if (pendingDownloads <= 0)
			removeAllListeners();
	}

	/**
	 * Releases all plugin listeners.
	 */
	void removeAllListeners() {
		// Skips the same null or empty-name entries that loadPluginList skipped, and does nothing
		// while no proxy is bound.
		if (pluginItems != null) {
			QBPluginItemInfo info;
			for (int i = 0; i < pluginItems.size(); i++) {
				info = pluginItems.get(i);
				if (info == null || TextUtils.isEmpty(info.mPackageName))
					continue;
				if (pluginProxy != null)
					pluginProxy.removePluginListener(info.mPackageName, this);
			}
		}
	}
	//endregion

	//region ItemClickListener

	@Override
	public void onItemClick(View item) {
		// Clicks come either from a row's StyledButton or from its DrawableHost badge; in both
		// cases the row is the parent view.
		if (clickBlocked)
			return;

		if (item instanceof StyledButton) {
			final StyledButton button = (StyledButton) item;
			ViewParent parent = button.getParent();
			if (parent instanceof PluginSettingItemView) {
				PluginSettingItemView itemView = (PluginSettingItemView) parent;
				QBPluginItemInfo info = itemView.getPluginInfo();
				if (info != null) {
					String pkg = info.mPackageName;
					if (TextUtils.isEmpty(pkg))
						return;
					// The row's state is read from its button label: the uninstall label means an
					// enabled plugin and the install label means one not yet ready.
					String text = button.getText().toString();
					if (PluginSettingItemView.uninstallText.equals(text)) {
						// Alipay is uninstalled through the system; if the package is removed,
						// onBroadcastReceiver later disables its row.
						if (pkg.equals("com.alipay.android.app"))
							IntentUtils2.uninstallPackage(MttApplication.sContext, "com.alipay.android.app");
						else
							disablePlugin(itemView);
					} else if (PluginSettingItemView.installText.equals(text)) {
						showInstallDialog(itemView);
					}
				}
			}
		} else if (item instanceof DrawableHost) {
			DrawableHost host = (DrawableHost) item;
			ViewParent parent = host.getParent();
			if (parent instanceof PluginSettingItemView) {
				PluginSettingItemView itemView = (PluginSettingItemView) parent;
				QBPluginItemInfo info = itemView.getPluginInfo();
				if (info != null) {
					String pkg = info.mPackageName;
					if (TextUtils.isEmpty(pkg))
						return;
					StyledButton button = itemView.getButton();
					String text = button.getText().toString();
					// only an installed item can have a new version.
					if (PluginSettingItemView.uninstallText.equals(text) && PluginManager2.getInstance().hasNewVersion(pkg)) {
						startDownload(itemView, true);
					}
				}
			}
		}
	}

	// show dialog for confirmation to install or enable the plugin.
	void showInstallDialog(final PluginSettingItemView itemView) {
		// A row that is already loading is ignored, so repeated taps cannot stack dialogs or
		// downloads.
		if (itemView == null || itemView.getPluginInfo() == null || itemView.isLoading())
			return;
		String pkg = itemView.getPluginInfo().mPackageName;
		DownloadTask task = PluginManager2.getInstance().findPluginTask(itemView.getPluginInfo().mUrl);
		// For Alipay with an existing download task, the downloaded file is opened with type 3
		// instead of showing the dialog.
		if (task != null && "com.alipay.android.app".equals(pkg)) {
			FileUtils2.openFile(task.getFileDir(), task.getFileName(), 3);
		} else if (PluginManager2.getInstance().isPluginFileExists(pkg) || IntentUtils2.isPackageInstalled(pkg, context)) {
			enablePlugin(itemView);
		} else {
			DialogBuilder builder = new DialogBuilder();
			builder.setPositiveButton(SkinUtils.getString2(R.string.install), 1);
			builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
			final ConfigurableAlertDialog dialog = builder.create();
			// A missing or unparseable size becomes 0 before StringUtils formats it.
			int size = StringUtils.parseInt(itemView.getPluginInfo().mPackageSize, 0);
			String itemSize = StringUtils.getSizeString(size);
			String name = itemView.getPluginInfo().mTitle;
			String hint = SkinUtils.getString2(R.string.plugin_firstinstall)
					+ "\u201c" + name + "\u201d"
					+ SkinUtils.getString2(R.string.plugin_needdown)
					+ itemSize + SkinUtils.getString2(R.string.mtt_app_need_download4);
			dialog.addTextLine(hint);
			dialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Id 100 starts a fresh download and closes the dialog; id 101 only closes it.
					switch (v.getId()) {
						case 100:
							startDownload(itemView, false);
							dialog.dismiss();
							break;
						case 101:
							dialog.dismiss();
							break;
					}
				}
			});
			dialog.show();
		}
	}

	boolean startDownload(PluginSettingItemView itemView, boolean isUpdate) {
		// Returns true only when a proxy is bound and startDownloadPlugin returns without
		// throwing.
		boolean result = false;
		if (itemView == null)
			return result;
			QBPluginItemInfo itemInfo = itemView.getPluginInfo();
		if (itemInfo == null || TextUtils.isEmpty(itemInfo.mPackageName))
			return result;

		try {
			if (pluginProxy != null) {
				// Progress and completion arrive later through the download callbacks, which find
				// the row by URL.
				pluginProxy.startDownloadPlugin(itemInfo.mPackageName, true);
				result = true;
			}
		}
		catch (Exception e) {}
		return result;
	}
	//endregion

	//# 广播监听安装与卸载情况
	@Override
	public void onBroadcastReceiver(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)
				|| action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// The data string carries the scheme prefix; for "package:com.alipay.android.app" with
			// scheme "package" (7 chars), substring(8) leaves the package name.
			String packagename = intent.getDataString();
			String scheme = intent.getScheme();
			if (scheme != null) {
				packagename = packagename.substring(scheme.length() + 1);
			}
			// Only the Alipay package is acted on; other packages are ignored.
			if (packagename.equals("com.alipay.android.app")) {
				if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
					if (disabledContainer != null)
					{
						View parent;
						PluginSettingItemView alipayItemView = null;
						// On install, the Alipay row is searched in the disabled container and
						// moved to the enabled one.
						for(int i = 0; i < disabledContainer.getChildCount(); i++)
						{
							parent = disabledContainer.getChildAt(i);
							PluginSettingItemView item = (PluginSettingItemView)parent;
							if(item != null && item.getPluginInfo() != null && item.getButton() != null &&"com.alipay.android.app".equals(item.getPluginInfo().mPackageName))
							{
								alipayItemView = item;
								break;
							}
						}
						if(alipayItemView != null)
			            {
			            	enablePlugin(alipayItemView);
			            }
					}
				}
				else
				{
					if(enabledContainer != null)
					{
						View parent;
						PluginSettingItemView alipayItemView = null;
						// On removal, the Alipay row is searched in the enabled container and
						// moved to the disabled one.
						for (int i = 0; i < enabledContainer.getChildCount(); i++) {
							parent = enabledContainer.getChildAt(i);
							PluginSettingItemView item = (PluginSettingItemView) parent;
							if (item != null && item.getPluginInfo() != null
									&& item.getButton() != null
									&& "com.alipay.android.app".equals(item.getPluginInfo().mPackageName)) {
								alipayItemView = item;
								break;
							}
						}
						if(alipayItemView != null)
			            {
			            	disablePlugin(alipayItemView);
			            }
					}
				}
			}
		}
	}

	//region PLUGIN CALLBACKS

	@Override
	public void onGetPluginListSucc() {
	}

	@Override
	public void onGetPluginListFailed() {
	}

	/**
	 * The counter goes up before the search, even if no row matches the URL.
	 */
	@Override
	public void onPluginDownloadCreated(String pluginName, String url, int status) {
		PluginSettingItemView itemView;
		pendingDownloads++;

		if (disabledContainer != null) {
			for (int i = 0; i < disabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) disabledContainer.getChildAt(i);
				// Disabled rows are tried first with update false, so they get the open label;
				// enabled rows get the updating label.
				if (applyDownloadState(itemView, false, url))
					return;
			}
		}

		if (enabledContainer != null) {
			for (int i = 0; i < enabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) enabledContainer.getChildAt(i);
				if (applyDownloadState(itemView, true, url))
					return;
			}
		}
	}

	/**
	 * Matches by download URL, sets style 11 and a label, and returns true so that the caller
	 * stops searching.
	 */
	boolean applyDownloadState(PluginSettingItemView itemView, boolean update, String url) {
		boolean result = false;
		QBPluginItemInfo info = itemView.getPluginInfo();
		if (info != null && TextUtils.isEmpty(info.mUrl) == false && info.mUrl.equals(url)) {
			StyledButton button = itemView.getButton();
			if (button != null) {
				button.setStyle(11);
				button.setTextSize(PluginSettingItemView.btnTextSize);
				button.setText(update ? PluginSettingItemView.updatingText : PluginSettingItemView.openText);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onPluginDownloadStarted(String pluginName, String url, int status, int progress, int taskState) {

	}

	@Override
	public void onPluginDownloadProgress(String pluginName, String url, int status, int progress, int taskState) {
		PluginSettingItemView itemView;
		if (disabledContainer != null) {
			for (int i = 0; i < disabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) disabledContainer.getChildAt(i);
				if (updateDownloadProgress(itemView, url, taskState, progress))
					return;
			}
		}

		if (enabledContainer != null) {
			for (int i = 0; i < enabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) enabledContainer.getChildAt(i);
				if (updateDownloadProgress(itemView, url, taskState, progress))
					return;
			}
		}
	}

	/**
	 * The bar moves only when taskState is 2, but a URL match still returns true so the search
	 * stops either way.
	 */
	boolean updateDownloadProgress(PluginSettingItemView itemView, String url, int taskState, int progress) {
		boolean result = false;
		QBPluginItemInfo info = itemView.getPluginInfo();
		if (info != null && TextUtils.isEmpty(info.mUrl) == false && info.mUrl.equals(url)) {
			final int percent = progress;
			if (taskState == 2) {
				itemView.setProgress(percent);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onPluginDownloadSuccessed(String fullPath, String fileDir, String fileName, String url, int downtype, int taskId, int installType) {
		// Only disabled rows are handled, and every matching row is processed, not just the first
		// one.
		PluginSettingItemView itemView;
		if (disabledContainer != null) {
			for (int i = 0; i < disabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) disabledContainer.getChildAt(i);
				if (itemView.isModeValid() == false)
					continue;
				QBPluginItemInfo info = itemView.getPluginInfo();
				if (info != null && TextUtils.isEmpty(info.mUrl) == false && info.mUrl.equals(url)) {
					// Install type 2 fills the bar to 100; type 3 shows a spinner, except for
					// Alipay.
					if(installType == 2){
						itemView.setProgress(100);
					}else if (installType == 3) {
						if (false == "com.alipay.android.app".equals(info.mPackageName)) {
							itemView.showLoading();
						}
					}
					try {
						if (pluginProxy != null) {
							// Path is dir plus separator plus name, for example "/d" and "p.apk"
							// giving "/d/p.apk"; errors are swallowed, leaving the row as it is.
							pluginProxy.installPlugin(info.mPackageName, fileDir + File.separatorChar + fileName, 2);
						}
					} catch (Exception e) {
					}

					// The download task is removed after the install request, whether or not that
					// request threw.
					BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(taskId, false);
				}
			}
		}
	}

	@Override
	public void onPluginDownloadFailed(String pluginName, String url, int downloadType, int failedCode) {
		PluginSettingItemView itemView;
		if (disabledContainer != null) {
			for (int i = 0; i < disabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) disabledContainer.getChildAt(i);
				// Disabled rows are searched first, then enabled ones; matching is by URL.
				if (resetDownloadState(itemView, url, false))
					return;
			}
		}

		if (enabledContainer != null) {
			for (int i = 0; i < enabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) enabledContainer.getChildAt(i);
				if (resetDownloadState(itemView, url, true))
					return;
			}
		}

		// Counts down pendingDownloads; after detach, reaching 0 releases the plugin listeners.
		pendingDownloads--;
		if (detached && pendingDownloads < 1)
			removeAllListeners();
	}

	/**
	 * Rows with an invalid mode never match. A disabled row gets style 10 and the install label,
	 * an enabled row style 8 and the uninstall label, the same pairs updateCompareText uses.
	 */
	boolean resetDownloadState(PluginSettingItemView itemView, String url, boolean enabled) {
		if (itemView.isModeValid() == false)
			return false;
		boolean result = false;
		QBPluginItemInfo info = itemView.getPluginInfo();
		if (info != null && TextUtils.isEmpty(info.mUrl) == false && info.mUrl.equals(url)) {
			StyledButton button = itemView.getButton();
			if (false == enabled) {
				button.setStyle(10);
				button.setTextSize(PluginSettingItemView.btnTextSize);
				button.setText(PluginSettingItemView.installText);
			} else {
				button.setStyle(8);
				button.setTextSize(PluginSettingItemView.btnTextSize);
				button.setText(PluginSettingItemView.uninstallText);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onPluginInstallSuccessed(String packageName, int type) {
		PluginSettingItemView itemView;
		if (disabledContainer != null) {
			for (int i = 0; i < disabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) disabledContainer.getChildAt(i);
				if (itemView.isModeValid() == false)
					continue;
				QBPluginItemInfo info = itemView.getPluginInfo();
				if (info != null && TextUtils.isEmpty(info.mPackageName) == false && info.mPackageName.equals(packageName)) {
					// Re-enables clicks, stops the spinner and starts the animated move; the row
					// leaves this container only after the fade-out and delay.
					clickBlocked = false;
					itemView.hideLoading();
					enablePlugin(itemView);
				}
			}
		}

		if (enabledContainer != null) {
			for (int i = 0; i < enabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) enabledContainer.getChildAt(i);
				if (itemView.isModeValid() == false)
					continue;
				QBPluginItemInfo info = itemView.getPluginInfo();
				if (info != null && TextUtils.isEmpty(info.mPackageName) == false && info.mPackageName.equals(packageName)) {
					// After an update, the badge is hidden once no newer version remains.
					if (PluginManager2.getInstance().hasNewVersion(packageName) == false)
						itemView.getUpdateIcon().setVisibility(View.GONE);
					StyledButton button = itemView.getButton();
					button.setStyle(8);
					button.setTextSize(PluginSettingItemView.btnTextSize);
					button.setText(PluginSettingItemView.uninstallText);
				}
			}
		}

		// Same countdown as the failure paths, releasing listeners after detach when the count
		// falls below 1.
		pendingDownloads--;
		if (detached && pendingDownloads < 1)
			removeAllListeners();
	}

	@Override
	public void onPluginInstallFailed(String packageName, int type) {
		PluginSettingItemView itemView;
		if (disabledContainer != null) {
			for (int i = 0; i < disabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) disabledContainer.getChildAt(i);
				if (resetInstallState(itemView, packageName, false))
					return;
			}
		}

		if (enabledContainer != null) {
			for (int i = 0; i < enabledContainer.getChildCount(); i++) {
				itemView = (PluginSettingItemView) enabledContainer.getChildAt(i);
				if (resetInstallState(itemView, packageName, true))
					return;
			}
		}

		pendingDownloads--;
		if (detached && pendingDownloads < 1)
			removeAllListeners();
	}

	/**
	 * Matches by package name. A disabled row loses its spinner and goes to mode 0, an enabled row
	 * goes back to mode 1.
	 */
	boolean resetInstallState(PluginSettingItemView itemView, String packageName, boolean enabled) {
		if (itemView.isModeValid() == false)
			return false;
		QBPluginItemInfo info = itemView.getPluginInfo();
		if (info == null || TextUtils.isEmpty(info.mPackageName))
			return false;

		if (info.mPackageName.equals(packageName)) {
			if (false == enabled) {
				if (itemView.isLoading())
					itemView.hideLoading();
				itemView.setMode(0);
			} else {
				itemView.setMode(1);
			}
			return true;
		}

		return false;
	}

	@Override
	public void onPackageAdd(String packageName, int pos) {

	}

	@Override
	public void onPackageRemove(String packageName, int pos) {

	}
	//endregion

	//region BIND CALLBACK

	@Override
	public void onBindPluginSuccess(QBPluginProxy proxy) {
		// Stored for list loading, listener removal, downloads and installs; the plugin list is
		// not reloaded here.
		pluginProxy = proxy;
	}

	@Override
	public void onBindPluignFailed() {
	}

	//endregion

}
