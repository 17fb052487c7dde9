/*
 * Owns the current splash view and its whole life: it builds a view from the SplashData type,
 * attaches it over the browser window with orientation and fullscreen settings applied, and
 * removes it after a timed or forced hide. setSplashConfig must come before show, since without a
 * config no view is built. The hide timer is message 1 on a main-looper HideHandler, and its delay
 * is splashConfig.timestamp minus the elapsed milliseconds kept in remainingTime and
 * showStartTime. closeSplash fades the view out over 300 ms and then calls hideSplash, which
 * detaches and releases the view, resets the timing and posts restoreSettings to undo the window
 * changes.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.page.OverlayManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;

public class SplashManager2 {
	/**
	 * Null whenever no splash is built or after hideSplash has run.
	 */
	SplashBaseView splashView = null;
	SplashData splashConfig = null;
	/**
	 * True from the start of closeSplash's fade until its delayed hide; scheduleHide and forceHide
	 * do nothing meanwhile.
	 */
	boolean fadingOut = false;
	long showStartTime = System.currentTimeMillis();
	/**
	 * Milliseconds already counted against splashConfig.timestamp; startHideTimer subtracts it
	 * from timestamp to get the delay.
	 */
	long remainingTime = -1;
	/**
	 * Created lazily by the first startHideTimer call.
	 */
	Handler hideHandler = null;
	
	/**
	 * Bound to the main looper, so closeSplash runs on the UI thread whichever thread sends the
	 * message. The timer methods below only send and cancel message 1.
	 */
	class HideHandler extends Handler {
		public HideHandler() {
			super(Looper.getMainLooper());
		}
		
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 if (msg.what == 1 || msg.what == 2) { // hide
				 closeSplash();
			 }
		 }
	}
	
	public SplashBaseView getSplashView() {
		return splashView;
	}
	
	public int getSplashType() {
		// Type 0 means no splash; createSplashView returns null for it.
		return splashConfig != null ? splashConfig.type : 0;
	}

	public void setSplashConfig(SplashData config) {
		splashConfig = config;
	}
	
	private SplashBaseView createSplashView(Context context, SplashListener listener) {
		SplashBaseView view = null;
		if( splashConfig == null || splashConfig.type == 0 ) {
			return null;
		}
		
		// Type 3 yields no view, so show returns false; type 8 builds an ad view; any other
		// non-zero type builds a plain SplashView.
		switch (splashConfig.type) {
			case 3:
				view = null;
				break;
			case 8:
				view = new SplashAdView(context);
				break;
			default:
				view = new SplashView(context);
				break;
		}
		if (view != null) {
			view.addListener(listener);
			view.setSplashData(splashConfig);
			// The listener and data are set first because buildContent reads the splash data; a
			// failed build returns null and the view is dropped.
			if (!view.buildContent()) {
				return null;
			}
		}
		
		return view;
	}
	
	public boolean show(Context context, SplashListener listener) {
		// A view kept from an earlier call is reused, not rebuilt.
		if (splashView == null) {
			splashView = createSplashView(context, listener);
		}
		
		if (splashView != null) {
			addToWindow();
			return true;
		} else {
			return false;
		}
	}
	
	private void addToWindow() {
		applySplashSettings();
		
		OverlayManager overlayManager = BrowserEngineManager.getInstance().getInputHandler();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if (splashConfig.type != 7) {
			// put behind status bar
			params.topMargin = -SplashManager.getTopBarHeight();
		}
		overlayManager.attachView(splashView, params);

		MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
		if( activity != null ) {
			activity.tintDefaultSkin(QbActivityBase.UiType.MAIN);
		}
	}
	
	private void applySplashSettings() {
		RotateScreenManager rotateManager = BrowserEngineManager.getInstance().getFeatureSettings();
		
		// lock orientation unless the browser is already running
		if( !BootController.getInstance().isRunning() ) {
			rotateManager.setOrientationLocked(true);
		}
		
		// restoreSettings passes the same 3 and 2 to releaseOrientation.
		rotateManager.applyOrientation(null, 3, 2);
		
		FullscreenManager fullscreenManager = BrowserEngineManager.getInstance().getWidgetManager();
		// Every type except 7 adds flag 64; type 7 clears it instead and adds 16 only when the
		// hide-bottom setting is on. restoreSettings removes flag 64.
		if( splashConfig.type != 7 ) {
			fullscreenManager.addFlag(null, 64);
		} else {
			fullscreenManager.removeFlag(null, 64);
			if( BrowserSettings.getInstance().isHideBottom() ) {
				fullscreenManager.addFlag(null, 16);
			}
		}
		
		// Dialogs stay hidden while the splash shows; restoreSettings calls showAll.
		DialogManager.getInstance().hideAll();
	}
	
	void restoreSettings(){
		RotateScreenManager rotateManager = BrowserEngineManager.getInstance().getFeatureSettings();
		rotateManager.setOrientationLocked(false);
		rotateManager.releaseOrientation(FunctionWindowManager.getInstance().getMainActivity(), 3, 2);
		
		BrowserEngineManager.getInstance().getWidgetManager().removeFlag(null, 64);
		
		DialogManager.getInstance().showAll();
	}
	
	public boolean isSplashPlaying() {
		// A special-type view handles its own ending, so onSplashEvent fades its overlay instead
		// of starting a timer.
		return splashView != null && splashView.isSpecialType();
	}	
	
	public boolean isShowing() {
		return splashView != null && splashView.getParent() != null;
	}
	
	public boolean isSplashReady() {
		return splashView != null && splashView.isShownToUser();
	}
	
	public void onSplashEvent() {
		if( !isSplashPlaying() )
			scheduleHide();
		else
			splashView.fadeOutOverlay();
	}
	
	public void resetShowTime() {
		showStartTime = System.currentTimeMillis();
	}
	
	public long getShowStartTime() {
		return showStartTime;
	}

	public void scheduleHide() {
		if( fadingOut || splashConfig == null || splashView == null )
			return;
		
		// Types 7 and 1 hide at once with no fade. An ad view starts a timer only when saveImage
		// returns true; otherwise remainingTime is zeroed and no timer runs. For other views, with
		// timestamp 3000 and the splash shown 1200 ms ago, remainingTime becomes 1200 and the
		// timer waits 1800 ms.
		if( splashConfig.type == 7 ||
			splashConfig.type == 1 ) {
			hideSplash();
		} else if( splashView instanceof SplashAdView ){
			if( ((SplashAdView) splashView).saveImage() ) {
				remainingTime = Math.abs( System.currentTimeMillis() - showStartTime );
				startHideTimer();
			}else{
				remainingTime = 0;
			}
		} else {
			remainingTime = Math.abs( System.currentTimeMillis() - showStartTime );
			startHideTimer();
		}
	}
	
	public void forceHide() {
		if( fadingOut ) {
			return;
		}
		hideSplash();
	}
	
	public void closeSplash() {
		if( splashView == null )
			return;
		
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animationSet.addAnimation(animation);
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}				
		});

		// Set before the animation starts so hide requests arriving during the 300 ms fade are
		// ignored.
		fadingOut = true;
		splashView.startAnimation(animationSet);

		// The actual hide runs from this delayed post, matching the 300 ms fade length, not from
		// onAnimationEnd; the null check skips it if the view was already removed.
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				if( splashView != null ) {
					splashView.clearAnimation();
					hideSplash();
					fadingOut = false;
				}
			}
		}, 300);
	}
	
	void hideSplash() {
		if( splashView == null ) {
			return;
		}
		
		// The pending hide message is cancelled before the view is released and cleared, so it
		// cannot fire after the view is gone.
		BrowserEngineManager.getInstance().getInputHandler().detachView();
		cancelHideTimer();
		splashView.releaseResources();
		splashView = null;
		// remainingTime becomes the full timestamp, or -1 with no config, and the show clock
		// restarts.
		remainingTime =  splashConfig != null ? splashConfig.timestamp : -1;
		resetShowTime();
		byte type = splashConfig != null ? splashConfig.type : 0;
		// Only types 2, 3 and 8 ask SplashManager for cleanup.
		if (type == 2 || type == 3 || type == 8) {
			SplashManager.getInstance().scheduleCleanup();
		}
		// restoreSettings is posted, so it runs on the UI thread after the current message
		// finishes.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post( new Runnable() {
			@Override
			public void run() {
				restoreSettings();
			}
		});		
	}
	
	void pauseHideTimer() {
		// Acts only while message 1 is pending. startHideTimer reset showStartTime, so this adds
		// the time the timer has run: with remainingTime 1200 and a pause 800 ms later it becomes
		// 2000, and a restart with timestamp 3000 waits 1000 ms.
		if( hideHandler != null && hideHandler.hasMessages(1) ) {
			remainingTime += Math.abs( System.currentTimeMillis() - showStartTime );
			cancelHideTimer();
		}
	}
	
	/**
	 * The user shares the splash image: it must outlive the splash (so it is not recycled on
	 * dismiss), and the splash stays until the share screen returns.
	 */
	public void onShare() {
		if( splashConfig != null ) {
			splashConfig.clicked = true;
		}
		pauseHideTimer();
	}

	public void cancelHideTimer() {
		if( hideHandler != null )
			hideHandler.removeMessages(1);
	}

	void startHideTimer() {
		// No timer runs for special-type views, and a pending message 1 makes repeat calls do
		// nothing rather than stack timers.
		if( splashView == null || splashView.isSpecialType() || (hideHandler != null && hideHandler.hasMessages(1)) ) {
			return;
		}
		
		long delay = 0;
		// A timestamp of 0 or less leaves delay at 0, so the hide runs on the next loop. The cap
		// matters when remainingTime is -1: timestamp 3000 would give 3001, which is cut to 3000.
		if( splashConfig.timestamp > 0 ) {
			if( remainingTime < splashConfig.timestamp ) {
				delay = splashConfig.timestamp - remainingTime;
			}
			if( delay > splashConfig.timestamp ) {
				delay = splashConfig.timestamp;
			}
		}		
		
		if( hideHandler == null )
			hideHandler = new HideHandler();
		hideHandler.sendEmptyMessageDelayed(1, delay );
		// Restarting the clock here lets pauseHideTimer measure from the moment the timer started.
		resetShowTime();
	}
}
