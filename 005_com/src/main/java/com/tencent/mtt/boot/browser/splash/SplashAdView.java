/*
 * Builds an ad splash that holds back reporting itself shown until the engine configuration is
 * ready. buildContent adds the items and overlay, makes sure a skip button control exists, starts
 * EngineConfig loading on a new thread, then asks SplashManager to unzip web resources with this
 * view as the SplashCallback. notifyShown passes straight to the parent if the engine is ready, or
 * registers as an engine listener so onEngineReady can finish the job later on the main thread.
 * releaseResources sets destroyed, which later callbacks check before acting.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButtonCtl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.browser.engine.EngineConfig;

public class SplashAdView extends SplashView implements SplashCallback, EngineConfig.EngineListener {

	boolean adReady = false;
	private View bottomView = null;
	private boolean destroyed = false;
	private boolean showButton = true;
	
	public SplashAdView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public boolean buildContent() {
		// If addItems fails, nothing else is built or started, and SplashManager2.createSplashView
		// discards this view.
		if( !addItems(splashData.items))
			return false;
		
		addOverlay();
	
		// A default control with type 1 is filled in when the data carries none, so applyButtons
		// has a control to apply.
		if( splashData.skipButtonCtl == null ) {
			splashData.skipButtonCtl = new SplashButtonCtl();
			splashData.skipButtonCtl.type = 1;
		}
		
		applyButtons();
		
		// Loading runs off the UI thread; if notifyShown has already registered this view, its
		// result arrives through onEngineReady.
		Thread th = new Thread(){
			@Override
			public void run() {
				EngineConfig.getInstance().load();
			};
		};
		th.start();

		SplashManager.getInstance().unzipWebResource(this);
		
		return true;
	}

	@Override
	public void onDataReady() {
		// Posting to the main looper makes onLoadResult run on the UI thread whichever thread
		// reported the result.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post( new Runnable() {
			@Override
			public void run() {
				onLoadResult( true );
			}
		});
	}
	
	void onLoadResult(boolean successed) {
		if( destroyed )
			return;
		if( successed ) {
		}		
	}

	@Override
	public void onDataFailed() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post( new Runnable() {
			@Override
			public void run() {
				onLoadResult( false );
			}
		});
	}
	
	@Override
	public void notifyShown() {
		if( EngineConfig.getInstance().isReady() ) {
			super.notifyShown();
		} else {
			EngineConfig.getInstance().addListener(this);
		}
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		// Unregistering stops a released view from receiving onEngineReady after it is gone.
		EngineConfig.getInstance().removeListener(this);
		destroyed = true;
	}

	@Override
	public boolean isSpecialType() {
		return false;
	}

	@Override
	public void onEngineReady() {
		if( !destroyed ) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post( new Runnable() {
				@Override
				public void run() {
					EngineConfig.getInstance().removeListener(SplashAdView.this);
					// SplashAdView.super reaches the parent notifyShown directly, skipping this
					// class's override and its readiness check.
					SplashAdView.super.notifyShown();
				}
			});
		}
	}
	
	public boolean saveImage() {
		return adReady;
	}
	
	@Override
	public void fadeOutOverlay() {
		// The overlay fades only when adReady is true; otherwise the call does nothing.
		if( adReady ) {
			super.fadeOutOverlay();
		}
	}	
}
