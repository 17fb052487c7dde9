/*
 * Every hook the video engine calls on its host has a default here. Most do nothing or return
 * false, null or a fixed value, so a subclass overrides only what it supports. Only the cache
 * directory, the status bar height and the toast defaults read the stored context. The user agent
 * comes from the system properties.
 */
package com.tencent.mtt.video.export;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The app around the video engine, as the engine asks it for pages, cookies, settings and
 * storage. The browser (BrowserVideoHost) and the web core (SdkVideoHost) extend it; these
 * defaults serve a host without those services.
 */
public abstract class VideoHost
{
    /**
     * Held for the host's lifetime and read by getVideoCacheDir, getStatusBarHeight and showToast,
     * so a null context makes those three throw.
     */
    private final Context context;

    public VideoHost(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    /** 1: browser, 3: web core SDK. */
    public int getVideoHostType()
    {
        // 0 is neither documented type (1 or 3), so an engine branching on the host type treats
        // this default host as neither a browser nor the SDK.
        return 0;
    }

    public boolean isPlayerInMyVideo(View view)
    {
        return false;
    }

    public boolean supportGoToMyVideo()
    {
        return false;
    }

    public void goToMyVideo(boolean reloadDex, int screenMode)
    {
    }

    public void onVideoCanNotSupport(String url)
    {
    }

    public void onSniffPlayFailed(String url)
    {
    }

    public void onPlayerFullScreen()
    {
    }

    public boolean checkCanSwitchScreen()
    {
        return true;
    }

    public int getDefaultFullscreenMode()
    {
        return 102;
    }

    public void onPlayerCountChanged(int playerCount)
    {
    }

    public boolean isCanAttachVideoToWebView(IH5VideoProxy proxy)
    {
        return true;
    }

    public boolean isUrlInBackList(String url, String backUrl)
    {
        return false;
    }

    public void openUrl(String url, boolean newTab)
    {
    }

    public void play(H5VideoInfo info)
    {
    }

    public void matchEpisodeInfo(H5VideoInfo info)
    {
    }

    public boolean reqSwitchProxy(IMTTVideoPlayer player, H5VideoInfo info)
    {
        return false;
    }

    public void switchMttProxy(H5VideoEpisodeInfo episode)
    {
    }

    /** Looks for videos in the page at url and tells the observer. */
    public void sniffHtml5Video(String url, int charset, ISnifferObserver observer)
    {
    }

    public boolean isCacheUsing(String url)
    {
        return false;
    }

    public void onNoSpace(boolean directManager)
    {
    }

    public String getVideoCacheDir()
    {
        // Only builds the path and does not create the directory. For a cache dir of /data/x/cache
        // the result is /data/x/cache/video.
        return new File(context.getCacheDir(), "video").getAbsolutePath();
    }

    public DBHelper getDbHelper()
    {
        // Null means no database, so any caller must check for null before use.
        return null;
    }

    public boolean isNightMode()
    {
        return false;
    }

    public boolean isIncognito()
    {
        return false;
    }

    public boolean isEnableLoadImage()
    {
        return true;
    }

    public float getStatusBarHeight()
    {
        // getIdentifier returns 0 when the platform has no such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Then the height falls back to 0. Otherwise the int pixel size is widened to float.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public String getUa()
    {
        // System.getProperty returns null when the property is unset, so callers may get a null
        // agent.
        return System.getProperty("http.agent");
    }

    public String getCookie(String url, boolean ignorePrivacy)
    {
        // Null means no cookie is known for the url.
        return null;
    }

    public void setCookie(URL url, Map<String, List<String>> cookies, boolean ignorePrivacy)
    {
    }

    public String getLocalIp()
    {
        return null;
    }

    public String getAccountInfo()
    {
        return null;
    }

    public String getCurrentUserName(String webUrl)
    {
        return null;
    }

    public void showToast(String text, int duration)
    {
        // Toast.makeText needs a thread with a Looper, usually the main thread, so this default
        // should be called from there.
        Toast.makeText(context, text, duration).show();
    }
}
