/*
 * Provides the SDK's video host as a process-wide singleton bound to SdkVideoEngine. createPlayer
 * turns the full-screen and lite-window options into a FeatureSupport bit set and asks the
 * engine's video manager for a player. The cookie methods delegate to SMTTCookieManager, choosing
 * the private or the normal cookie store.
 */
package com.tencent.smtt.webkit.h5video;

import android.content.Context;

import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IVideoManager;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.SdkVideoEngine;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoHost;
import com.tencent.smtt.webkit.SMTTCookieManager;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class SdkVideoHost extends VideoHost {
    private static SdkVideoHost sInstance = null;
    private VideoEngine videoEngine = null;

    public SdkVideoHost(Context context) {
        super(context);
        videoEngine = SdkVideoEngine.getInstance(context);
        // Registers this host as the engine's proxy while it is still being constructed.
        videoEngine.setVideoEngineProxy(this);
    }
    
	public int getVideoHostType() {
		return 3;
	}

 	/**
 	 * Only the first caller's context is used. Later contexts are ignored once the instance
 	 * exists.
 	 */
 	public static synchronized SdkVideoHost getInstance(Context context) {
         if (sInstance == null) {
        	 sInstance = new SdkVideoHost(context);
         }
         return sInstance;
    }
     
	/**
	 * For example, supportLiteWnd true with no full screen gives flags 256|16, while full screen
	 * together with lite window gives 2048|16, because full screen suppresses 256. The result is
	 * null unless a video manager exists and the engine version is exactly 57.
	 */
	public IH5VideoPlayer createPlayer(Context context,IH5VideoProxy proxy, H5VideoInfo videoInfo, boolean supportLiteWnd,  boolean isStandardFullScreen,
			PlayerEnv playerEnv) {
		IH5VideoPlayer player = null;
		
        FeatureSupport support = new FeatureSupport();
        // 2048: standard full screen mode
        if (playerEnv.isStandardFullScreen() || isStandardFullScreen) {
        	support.addFeatureFlag(2048L);
        }
        
        // 256: lite window mode, only when not in standard full screen
        if (supportLiteWnd) {
        	if (!support.support(2048L)) {
        		support.addFeatureFlag(256L);
        	}
        }
        support.addFeatureFlag(16L);

        IVideoManager videoManager = videoEngine.getVideoManager();
        if (videoManager != null && videoEngine.getVersion() == 57) {
			player = videoManager.createVideoPlayer(context, proxy, videoInfo, support,playerEnv);
		}
        return player;
	}

	public String getCookie(String url, boolean mPrivateBrowsingEnabled)
	{
		// The boolean selects which SMTTCookieManager instance, private or normal, serves the
		// lookup.
		return SMTTCookieManager.getInstance(mPrivateBrowsingEnabled).getCookie(url);
	}

	public void setCookie(URL url,
			Map<String, List<String>> respHeaders, boolean privateBrowsingEnabled) 
	{
		SMTTCookieManager.getInstance(privateBrowsingEnabled).setCookie(url, respHeaders);
	}
}
