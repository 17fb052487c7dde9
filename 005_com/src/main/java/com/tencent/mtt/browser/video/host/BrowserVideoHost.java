/*
 * Answers the video player's questions about its browser host, such as night mode, incognito
 * state, cookies, user agent, cache directory and database, by delegating to browser-wide
 * singletons. It also performs the navigation the player asks for: opening URLs, the my-video
 * window, the storage window and external handlers. Many answers fork on
 * VideoPlayerManager.enabled: in the separate player mode, browser features such as multi-window
 * checks, whitelist checks and episode matching are bypassed. The static helpers getMhtSourceUrl
 * and applyEpisodeInfo feed isUrlInBackList and matchEpisodeInfo. resolveFullscreenMode supplies
 * the default fullscreen mode.
 */
package com.tencent.mtt.browser.video.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.lbs.LocationManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.video.host2.VideoUrlUtils;
import com.tencent.mtt.browser.x5.QProxyService;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.VideoHost;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrowserVideoHost extends VideoHost
{
    public BrowserVideoHost(Context context)
    {
        super(context);
    }


	@Override
    public boolean isPlayerInMyVideo(View view)
    {
        // True only when a video dex is loaded and the given view is the current activity's decor
        // view itself; any other view, including a child of the decor view, gives false.
        if (VideoPlayerManager.getInstance().dexLoader != null)
        {
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            View decorView = activity.getWindow().getDecorView();
            View videoView = view;
            if (decorView != null && videoView == decorView)
                return true;
        }
        return false;
    }

			
    @Override
    public void onVideoCanNotSupport(String url)
    {
        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        IntentFilter homeIntentFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeIntentFilter.addCategory(Intent.CATEGORY_HOME);
        intentList.add(homeIntentFilter);
        Context currentActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        String packagename = currentActivity.getPackageName();
        List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
        // Fills the list with the app's own activities that are set as the preferred home handler;
        // when there are none, the unsupported URL is handed to an external app.
        currentActivity.getPackageManager().getPreferredActivities(intentList, preferredActivities, packagename);
        if (preferredActivities.size() <= 0)
        {
            FileUtils2.openUrlExternally(url, false);
        }
    }

    @Override
    public boolean isNightMode()
    {
    	// The separate player mode always reports day mode; only browser playback reads the
    	// browser's night-mode setting.
    	return VideoPlayerManager.enabled ? false : (BrowserEngineManager.getInstance().getSettingsStore().isNightMode());
    }

    @Override
    public int getVideoHostType()
    {
		return VideoPlayerManager.enabled ? 2 : 1;
    }

    @Override
    public void onPlayerFullScreen()
    {
    	if (!VideoPlayerManager.enabled)
    	{
			if (isStandardMode()) {
				//全屏播放时关闭多窗口
				try {
					// Failures while hiding multi-window or notifying the browser are swallowed so
					// that going fullscreen is never blocked. State 8 is sent only while a main
					// activity exists.
					if (MultiWindowManager.isShown()) {
						MultiWindowManager.getInstance().hideIfOnHandlerThread();
					}
				} catch (Exception e) {
				}
			}
			
			if (isStandardMode()) {
				try {
					if (FunctionWindowManager.getInstance().getMainActivity() != null)
					{
						BrowserEngineManager.getInstance().getStateListener().onStateChanged(8);
					}
				} catch (Exception e) {
				}
			}
		}
    }
    
    
    protected boolean isStandardMode() {
    	return VideoPlayerManager.enabled ? false : true;
	}


	@Override
    public boolean checkCanSwitchScreen()
    {
    	// Refuses the switch only in browser mode with multi-window content present; an exception
    	// during the check allows it.
    	if (isStandardMode()) {
			// 开启了多窗口的时候，如果发现是多窗口，就不进行全屏了。
			try {
				if (MultiWindowManager.getInstance().hasWindowContent()) {
					return false;
				}
			} catch (Exception e) {
			}
		}
        return true;
    }
 

    public static String getMhtSourceUrl(String url) {
		String ret = "";
		// Returns "" for empty input, for any name not ending in lowercase .mht, and on read
		// failure.
		if (TextUtils.isEmpty(url) || !url.endsWith(".mht")) {
			return ret;
		}
		
		if (url.startsWith("file:///")) {
			url = url.replace("file://", "");
		} else if (url.startsWith("FILE:///")) {
			url = url.replace("FILE://", "");
		}
		
		FileInputStream fin = null;
		try {
			fin = FileUtils.openInputStream(url);
			DataInputStream input = new DataInputStream(fin);
			// Only the first line is read. A header of the form From: <page-url> yields page-url
			// once the prefix and every > are removed and the rest is trimmed.
			String headerLine = input.readLine();
			if (!TextUtils.isEmpty(headerLine) && headerLine.startsWith("From: <")) { //"From: <http://www.sina.com.cn/>\r\n"
				headerLine = headerLine.replace("From: <", "");
				headerLine = headerLine.replace(">", "");
				headerLine = headerLine.trim();
				ret = headerLine;
			}
		} catch (IOException e) {
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}
    
    
	@Override
    public boolean isUrlInBackList(String url, String backUrl)
    {
		if (VideoPlayerManager.enabled)
			return true;
		
		if(FileUtils.isLocalFile(url))
        {
            url = getMhtSourceUrl(UrlUtils.decode(url));
        }
	    else if(TextUtils.isEmpty(url) || (url.toLowerCase().startsWith("qb://")))
	    {
            url = backUrl;
	    }
        
		if(VideoUrlUtils.isInBackupWhiteList(url) || VideoUrlUtils.isInWhiteList(url))
		{
			return true;
		}
		
		return false;
    }

    @Override
    public void openUrl(String url, boolean newTab)
    {
    	// newTab is not used. In browser mode the main fragments are restored first so that the
    	// URL loads in the main browser view rather than in a function window.
    	if (isStandardMode()) {
			//切换window数据，再重新加载视频
			FunctionWindowHost.getInstance().restoreMainFragments();
			VideoPlayerManager.getInstance().openInCurrentView(url);
		}
    }

    @Override
    public boolean isCanAttachVideoToWebView(IH5VideoProxy proxy)
    {
        // In browser mode, a proxy that belongs to the current activity reports its own active
        // state; every other case refuses.
        if (!VideoPlayerManager.enabled)
        {
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (proxy.getContext() == activity)
                return proxy.isActive();
        }
        return false;
    }
    
    @Override
    public boolean supportGoToMyVideo()
    {
    	return isStandardMode();
    }

	@Override
	public void goToMyVideo(boolean reloadDex, int screenMode)
	{
        if (reloadDex)
        {
        	VideoPlayerManager.getInstance().reloadVideoDex();
        } else
        {
            Bundle bundle = new Bundle();
            bundle.putString("subpath", "follow");
            // Player screen mode 102, which is also the non-light default from
            // resolveFullscreenMode, is passed to window 112 as screenmode 4; other modes add no
            // screen mode.
            if (screenMode == 102)
            {
                bundle.putInt("screenmode", 4);

            }
            FunctionWindowManager.getInstance().startWindowInternal(112, bundle, true, true);
        }
	}

    @Override
	public float getStatusBarHeight() {
		return DeviceUtils.getStatusBarHeight();
	}
    
    @Override
    public void onNoSpace(boolean directManager) {
    	if (directManager) {
    		// The storage window 104 opens only when the player asks for direct management;
    		// otherwise the no-space event is dropped.
    		FunctionWindowManager.getInstance().startWindow(104);
    	}
    	return;
    }
    

	@Override
	public boolean isIncognito() {
		return BrowserEngineManager.getInstance().getAppConfig().isIncognito();
	}

	@Override
	public String getCurrentUserName(String webUrl) {
		return null;
	}

	@Override
	public boolean isEnableLoadImage() {
		return BrowserEngineManager.getInstance().getUiSettings().isImageLoadEnabled();
	}

	@Override
	public String getUa() {
		return UserAgentUtils.getUserAgent();
	}

	@Override
	public String getVideoCacheDir() {
		return AppFileHelper.getVideoDirPath();
	}
    
	@Override
	public String getCookie(String url, boolean ignorePrivacy) {
		return EngineConfig.getInstance().getCookie(url, ignorePrivacy);
	}

	@Override
	public void setCookie(URL url, Map<String, List<String>> cookies, boolean ignorePrivacy) {
		EngineConfig.getInstance().setCookie(url, cookies, ignorePrivacy);
	}

	@Override
	public String getLocalIp() {
		// The separate player mode gets null instead of the local IP.
		return VideoPlayerManager.enabled ? null : LocationManager.getLocalIp();
	}
	/*
	 * mtt proxy
	 */

	@Override
	public boolean reqSwitchProxy(IMTTVideoPlayer player, H5VideoInfo info) {
		return true;
	}

	@Override
	public void switchMttProxy(H5VideoEpisodeInfo epInfo) {
	}

	@Override
	public void play(H5VideoInfo info) {
	}	
	
	@Override
	public void matchEpisodeInfo(H5VideoInfo info) {
		
		// info must be non-null, because its fields are read and written. The method stops early
		// in player mode or when a web URL is already known. Otherwise it looks up a download task
		// for the video URL: episode id -1 means no episode is linked, and the task's page URL
		// fills mWebUrl if it is still empty.
		if (VideoPlayerManager.enabled)
			return;
		
		if (!TextUtils.isEmpty(info.mWebUrl))
		{
			// we already got episode info, no need to fetch it by download task url
			return;
		}
		DownloadTask dlTask = BrowserEngineManager.getInstance().getDownloadManager().getTaskByUrl(info.mVideoUrl);
		if (dlTask != null) {
			if ((dlTask.getEpisodeId()) != -1)
			{
				IVideoDataManager vdm = BrowserEngineManager.getInstance().getVideoDataManager();
				if (vdm != null)
				{
					H5VideoEpisodeInfo matchedEp = vdm.getEpisodeInfo(dlTask.getEpisodeId());
					// info is non-null here, so applyEpisodeInfo updates it in place and the
					// returned reference can be ignored.
					applyEpisodeInfo(matchedEp, info);
				}
			}
			if (TextUtils.isEmpty(info.mWebUrl) && !TextUtils.isEmpty(dlTask.getPageUrl()) )
			{
				// 使用该下载任务所属页面作为webUrl
				info.mWebUrl = dlTask.getPageUrl();
			}
		}
		
	}
	
	public static H5VideoInfo applyEpisodeInfo(H5VideoEpisodeInfo matchedEp, H5VideoInfo info)
	{	if (matchedEp != null)
			{
				if (info == null)
					info = new H5VideoInfo();
				
				// apply to info
				info.mWebUrl = matchedEp.mWebUrl;
				info.mWebTitle = matchedEp.mTitle;
                if (((matchedEp.mVideoUrl != null) && matchedEp.mVideoUrl.startsWith("qvod://"))
                        || (6 == matchedEp.mDramaType))
                {
                    info.mMimeType = "application/qvod-plugin";
                }
                else if (((matchedEp.mVideoUrl != null) && matchedEp.mVideoUrl.startsWith(
                        "bdhd://")) || (7 == matchedEp.mDramaType))
                {
                    info.mMimeType = "application/player-activex";
                }
				if (matchedEp.mDramaType == 4 || matchedEp.mDramaType == 3 )
					info.mFromWhere = 2;
				if (matchedEp.mDramaType == 1 || matchedEp.mDramaType == 2)
					info.mFromWhere = 1;
			}

		return info;
	}


	@Override
	public void sniffHtml5Video(String url, int charset, ISnifferObserver observer)
	{
	}
    
    @Override
    public void showToast(String text, int duration)
    {
        ToastUtils.show(text, duration);
    }

    @Override
	public void onPlayerCountChanged(int playerCount) {
	}


	@Override
	public String getAccountInfo() {
		String ret = null;
		if(!TextUtils.isEmpty("default")&&
				!TextUtils.isEmpty(null)&&!TextUtils.isEmpty("default")){
			JSONObject user = new JSONObject();
			try {
				user.put("qbid", null);
				user.put("uin", "default");
				user.put("token", "default");
				user.put("nickname", null);
				user.put("head", null);
				user.put("type", 1);
				ret = user.toString();
			} catch (Throwable e) {
			}
		}	
		return ret;
	}
	
	@Override
	public boolean isCacheUsing(String url) {
		// A null URL gives false; otherwise the answer is true only while the download manager has
		// a running task for exactly that URL.
		return url != null
				&& BrowserEngineManager.getInstance()
						.getDownloadManager().getRunningTaskByUrl(url) != null;
	}

	@Override
	public DBHelper getDbHelper() {
		return MainDbHelper.getInstance();
	}

	
	@Override
	public void onSniffPlayFailed(String url)
	{
		// The URL's domain is added to the proxy service's list before the page is reopened;
		// openUrl only acts in browser mode.
		QProxyService.getInstance().addDomainToList(url);
        openUrl(url, false);
	}
	@Override
	public int getDefaultFullscreenMode() {
        return resolveFullscreenMode();
	}
	
	public static int resolveFullscreenMode()
	{
        // Light-window mode yields 105; every other configuration yields 102.
        return BrowserEngineManager.getInstance().getAppConfig().isLightWindowMode() ?
                105 : 102;
	}
    
}
