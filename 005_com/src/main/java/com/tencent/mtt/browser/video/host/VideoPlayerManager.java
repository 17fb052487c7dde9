/*
 * A process-wide bridge between the browser and the video engine. The constructor initialises
 * VideoEngine with a shared and a private dex directory, installs the dex through VideoDexLoader,
 * obtains QbVideoEngine, gives it a BrowserVideoHost proxy, caches the data manager and registers
 * for screen and app-state changes. Nearly every other method fetches IQbVideoManager afresh on
 * each call and returns a neutral value (false, 0 or null) when none is available. In player
 * creation with no manager, the video url is instead handed to an external player.
 */
package com.tencent.mtt.browser.video.host;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.setting.multiproc.LocalSharedPreferences;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.video.VideoDexLoader;
import com.tencent.mtt.browser.video.host2.VideoUrlUtils;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.engine.QbVideoEngine;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

import java.io.File;

public class VideoPlayerManager implements FunctionWindowManager.AppStateListener,
		StartupCallback, RotateScreenManager.OnScreenChangeListener,
		IH5VideoPlayerManager {

	public static boolean enabled = false;

	private static VideoPlayerManager sInstance = null;
	/**
	 * Supplied by callers; reloadVideoDex only invokes it and does nothing when it is null.
	 */
	public Callback dexLoader;

	QbVideoEngine videoEngine = null;
	private IVideoDataManager dataManager;

	/**
	 * The web engine's entry point goes through createPlayerSimple, so no FeatureSupport is passed
	 * and the default one is used.
	 */
	@Override
	public IH5VideoPlayer getVideoPlayer(Context context,
			IH5VideoProxy videoPoxyApi, H5VideoInfo h5VideoInfo) {
		return this.createPlayerSimple(context, videoPoxyApi, h5VideoInfo);
	}

	private VideoPlayerManager() {
		Context context = BrowserEngineManager.getInstance().getContext();

		// Init video engine with the shared dex output directory and the
		// app's private dex output directory.
		VideoEngine.init(context, context, new File(
				context.getDir("x5_share", 0), "videoDexOutput")
				.getAbsolutePath(), context.getDir("videoDexOutput", 0)
				.getAbsolutePath());

		// Copies the implementation jar into the shared directory just given to VideoEngine.init,
		// synchronously and before QbVideoEngine is fetched.
		VideoDexLoader.getInstance(context).load();

		videoEngine = QbVideoEngine.getInstance(context);
		this.engineProxy = new BrowserVideoHost(MttApplication.sContext);
		videoEngine.setVideoEngineProxy(engineProxy);

		// This may leave dataManager null if no manager exists yet; getDataManager tries again
		// later.
		initDataManager();
		RotateScreenManager.getInstance().addScreenChangeListener(this);

		// if QQBrowserProcess
		if (ThreadUtils.isQQBrowserProcess(BrowserEngineManager.getInstance()
				.getContext())) {
			BrowserEngineManager.getInstance().getPluginFactory()
					.setLocalPluginServiceImpl(PluginService.getInstance());
		}
		FunctionWindowManager.getInstance().addAppStateListener(this);
	}

	public void reloadVideoDex() {
		if (dexLoader != null) {
			dexLoader.onFinished();
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; construction also
	 * installs the dex.
	 */
	public static synchronized VideoPlayerManager getInstance() {
		if (sInstance == null) {
			sInstance = new VideoPlayerManager();
		}

		return sInstance;
	}

	/**
	 * Static, so it needs no manager instance. commit writes the setting synchronously.
	 */
	public static void setDanmuConfig(int danmuConfig) {
		SharedPreferences setting = new LocalSharedPreferences(
				BrowserEngineManager.getInstance().getContext(),
				"qb_video_settings", Context.MODE_PRIVATE);

		if (setting != null) {
			setting.edit().putInt("video_qb_danmu_config", danmuConfig)
					.commit();

		}

	}

	public IMTTVideoPlayer createPlayer(Context context,
			IH5VideoProxy videoPoxyApi, H5VideoInfo h5VideoInfo,
			FeatureSupport featureSupport) {

		IQbVideoManager manager = videoEngine.getQbVideoManager();
		IMTTVideoPlayer def = null;

		if (manager == null) {
			// Every call without a manager returns null. The url opens externally only when it is
			// non-empty and the proxy type is not 1.
			if (videoPoxyApi.getProxyType() != 1
					&& (h5VideoInfo != null && !TextUtils
							.isEmpty(h5VideoInfo.mVideoUrl))) {
				VideoUrlUtils.openInExternalPlayer(h5VideoInfo.mVideoUrl);

			}

		} else {
			// The context falls back from the given one to the current activity, then to the
			// engine context.
			if (context == null) {
				context = FunctionWindowManager.getInstance()
						.getCurrentActivity();
			}

			if (context == null) {
				context = BrowserEngineManager.getInstance().getContext();
			}

			BrowserPlayerEnv env = new BrowserPlayerEnv(context);
			if (featureSupport == null) {
				featureSupport = new FeatureSupport();
			}
			def = (IMTTVideoPlayer) manager.createVideoPlayer(context,
					videoPoxyApi, h5VideoInfo, featureSupport, env);
		}

		return def;
	}

	/**
	 * Unlike getInstance, this never triggers construction and its side effects.
	 */
	public static synchronized boolean isCreated() {
		return sInstance != null;
	}

	public void exitFullScreen(byte fullScreenMode) {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			manager.exitFullScreenPlayers(fullScreenMode);
		}
	}

	public boolean isVideoInFullScreen() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager == null) {
			return false;
		}
		return manager.isVideoInFullScreen();
	}

	@Override
	public void requestActive(IH5VideoPlayer player) {
	}

	public void destroyPlayers() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			manager.destroyPlayers();
		}
	}

	public IMTTVideoPlayer getActivePlayer(String parentObj) {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			return manager.getActiveVideoPlayer(parentObj);
		}
		return null;
	}

	public int getPlayerCount() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			return manager.getVideoPlayerList().size();
		}
		return 0;
	}

	public int getBarrageStatus() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			// The status is read by setting name under key "value", defaulting to 0 when there is
			// no manager, no bundle or no such key.
			Bundle bundle = manager.getSettingValues("getCurrentBarrageStatus");
			if (bundle != null) {
				return bundle.getInt("value", 0);
			}
		}

		return 0;
	}

	public String getCurrentVideoUrl() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		String url = null;

		if (manager != null) {

			// The active tab's url is passed as a hint, or null when there is no active tab.
			if (BrowserEngineManager.getInstance().getActiveTab() != null) {
				url = BrowserEngineManager.getInstance().getActiveTab()
						.getUrl();
			}

			return manager.getCurrentVideoUrl(url);
		}
		return null;
	}

	public void stopApplication() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			manager.onApplicationStop();
		}
	}

	/**
	 * On app exit the manager is shut down and the app config timestamp reset to 0, but
	 * only if a manager exists.
	 */
	@Override
	public void onAppExit() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			manager.shutdown();
			BrowserEngineManager.getInstance().getAppConfig()
					.setVideoCache2g3gConfirmTime(0L);
		}

	}

	/**
	 * Unlike onAppExit, this only forwards the exit notice; it neither shuts the manager down nor
	 * resets the confirm time.
	 */
	public void notifyAppExit() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			manager.onAppExit();
		}
	}

	public void onStart() {
	}

	@Override
	public void onScreenChange(Activity activity, int screenState) {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager != null) {
			// The activity and screenState arguments are not forwarded; the current screen mode
			// and multi-window visibility are sent instead.
			manager.onScreenChange(DeviceUtils.getScreenMode(),
					MultiWindowManager.isShown());
		}
	}

	/**
	 * Initialisation is retried on each call until a manager exists.
	 */
	public IVideoDataManager getDataManager() {
		if (this.dataManager == null) {
			initDataManager();
		}

		return this.dataManager;
	}

	public IQbVideoManager getQbVideoManager() {
		return videoEngine.getQbVideoManager();
	}

	protected void initDataManager() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();

		// Set only once; a later manager does not replace a cached data manager.
		if ((manager != null) && (this.dataManager == null)) {
			this.dataManager = manager.getDataManager();
		}
	}

	public boolean hasActivePlayer() {
		IQbVideoManager manager = videoEngine.getQbVideoManager();
		if (manager == null) {
			return false;
		}
		return manager.hasPlayerActive();
	}

	public IMTTVideoPlayer createPlayerSimple(Context context,
			IH5VideoProxy videoPoxyApi, H5VideoInfo h5VideoInfo) {
		return this.createPlayer(context, videoPoxyApi, h5VideoInfo, null);
	}

	@Override
	public void onApplicationState(FunctionWindowManager.AppState state) {
		// Every state change, including a return to the foreground, records the state and notifies
		// the manager via onApplicationStop.
		windowState = state;
		stopApplication();
	}

	/**
	 * Returns 1 only when the state is background. Both foreground and null (before any callback)
	 * give 0: for null, the second test null != background is true, so 0 is returned.
	 */
	public int isInBackground() {
		return (windowState == FunctionWindowManager.AppState.foreground
				|| windowState != FunctionWindowManager.AppState.background) ? 0
				: 1;
	}

	private FunctionWindowManager.AppState windowState;

	private Activity activity = null;

	private BrowserVideoHost engineProxy;

	public interface Callback {
		void onFinished();
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Opens the given url in the browser's current view.
	 */
	public void openInCurrentView(String url) {
		try {

			// The action and explicit package direct the intent to that package. NEW_TASK is
			// needed because it starts from the application context. If nothing handles it, the
			// exception is swallowed and nothing opens.
			Intent intent = new Intent("com.tencent.mtt.intl.action.VIEW_IN_CURRENT");
			intent.setData(Uri.parse(url));
			intent.setPackage("com.tencent.mtt.intl");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("self_request", true);
			MttApplication.sContext.startActivity(intent);

		} catch (ActivityNotFoundException e) {

		}
	}

	/** A video player is open (playing or paused in its window). */
	public boolean isPlaying() {
		// This is false whenever no manager exists, since the count is then 0.
		return getPlayerCount() > 0;
	}

	/** Where the shared video comes from: the url of the video being played, or "". */
	public String getShareSource() {
		// A null url, including the no-manager case, becomes "".
		String url = getCurrentVideoUrl();
		return url != null ? url : "";
	}
}
