/*
 * Launch activity that records startup times, starts the boot sequence, and either shows a splash
 * ad or routes the launch intent onward right away. When the splash view builds, its ready
 * callback waits 250 ms, routes the intent, and then destroys the ad on the same handler. Without
 * a splash view, routing happens at the end of onCreate. The activity finishes itself at the first
 * idle moment after pausing, and onDestroy drops pending handler work and the ad.
 */
package com.tencent.mtt;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.startup2.StartupTimer;
import com.tencent.mtt.boot.browser.splash.SplashBaseView;
import com.tencent.mtt.boot.browser.splash.SplashData;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.boot.browser.splash.SplashView;

public class SplashActivity extends Activity {
	public static long sCreateTime = 0;
	SplashView mSplashAd = null;
	Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sCreateTime = System.currentTimeMillis();
		StartupTimer.recordStart("show_splash");
		StartupTimer.recordStart("show_browser_window");

		ThreadUtils.setIsMainProcess(true);

		// Extras are sanitized before super.onCreate and before the intent is handed to boot and
		// routing.
		IntentRouter.sanitizeExtras(this.getIntent());

		super.onCreate(savedInstanceState);

		// During shutdown, the process is killed and setup stops here.
		if (handleAlreadyRunning()) {
			return;
		}

		StatManager.getInstance().setLoginTime(System.currentTimeMillis());
		BootController bootManager = BootController.getInstance();
		bootManager.launchState.intent = getIntent();
		bootManager.start();

		// The ad shows only when boot is not yet running, the splash type is 7, the screen is
		// portrait, and isAdBlocked returns false.
		if (this.isSplashAdEligible() && !this.isAdBlocked()) {
			SplashData splashInfo = SplashManager.getInstance().getSplashInfo();
			mSplashAd = new SplashView(this);
			mSplashAd.setSplashData(splashInfo);
			// If buildContent fails, the ad is dropped and the launch falls through to immediate
			// routing below.
			if (mSplashAd.buildContent()) {
				mSplashAd.setViewListener(new SplashBaseView.ViewListener() {
					@Override
					public void onReady(View view) {
						mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finishSplash();
							}
						}, 250);
					}
				});

				StatusBarController.applyStatusBarTint(
						this, (ViewGroup) getRootContentView(), splashInfo);

				setContentView(mSplashAd);
			} else {
				mSplashAd = null;
			}
		}

		if (mSplashAd == null) {
			IntentRouter.dispatchIntent(this, getIntent());
			overridePendingTransition(0, 0);
		}
	}

	private boolean isAdBlocked() {
		// Launches with from_bdtips set are never blocked. Otherwise the ad is blocked only on a
		// first launch that is not an upgrade launch.
		if (getIntent().getBooleanExtra("from_bdtips", false)) {
			return false;
		}

		return BrowserSettings.getInstance().isFirstLaunch() && !BrowserSettings.getInstance().isUpgradeLaunch();
	}

	public View getRootContentView() {
		getWindow().getDecorView();
		return findViewById(android.R.id.content);
	}

	boolean isSplashAdEligible() {
		if (!BootController.getInstance().isRunning()
				&& SplashManager.getInstance().getSplashType() == 7
				&& getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}
		return false;
	}

	/**
	 * Relies on mHandler having been created in onReady. Destroying the ad is posted, so it runs
	 * after routing and the transition override.
	 */
	void finishSplash() {
		IntentRouter.dispatchIntent(this, getIntent());
		overridePendingTransition(0, 0);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSplashAd.destroy();
				mSplashAd = null;
			}
		}, 0);
	}

	protected boolean handleAlreadyRunning() {
		// A shut state of 0 or above means shutdown is under way. Subclasses may override this
		// check.
		if (AppShutManager.getShutState() >= 0) {
			AppShutManager.killSelf();
			return true;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending finishSplash or ad-destroy callback; the ad is then destroyed directly
		// below.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mSplashAd != null) {
			mSplashAd.destroy();
			mSplashAd = null;
		}

		FunctionWindowManager
				.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishes at the next idle of this thread's queue. Returning false removes the idle
		// handler after its single run.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				SplashActivity.this.finish();
				return false;
			}
		});
	}
}
