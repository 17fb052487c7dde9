/*
 * Returns a video player for a page: the SDK video host in SDK develop mode, otherwise the
 * webview's QQBrowser client's player manager, otherwise null.
 */
package com.tencent.smtt.webkit.h5video;

import android.content.Context;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.WebViewClassic;

public class H5VideoPlayerFactory {
	public static IX5VideoPlayer createVideoPlayer(WebViewClassic webview,IH5VideoProxy webviewProxy,Context context,H5VideoInfo videoInfo, boolean supportLiteWnd, boolean isStandardFullScreen,final PlayerEnv playEnv)
	{
		if(ContextHolder.getInstance().isSdkDevelopMode())
		{
			IH5VideoPlayer player = SdkVideoHost.getInstance(context).createPlayer(context,webviewProxy, videoInfo, supportLiteWnd, isStandardFullScreen,playEnv);
			if(player==null) return null;
			// The cast assumes the returned player also implements IX5VideoPlayer. If it does not,
			// a ClassCastException is thrown here.
			return (IX5VideoPlayer)player;
		}
		else if(webview!=null && webview.getQQBrowserClient() != null)
		{
			IH5VideoPlayer player = webview.getQQBrowserClient().getH5VideoPlayerManager(context).getVideoPlayer(context, webviewProxy, videoInfo);
			if(player==null) return null;
			return (IX5VideoPlayer)player;
		}
		return null;
	}
}
