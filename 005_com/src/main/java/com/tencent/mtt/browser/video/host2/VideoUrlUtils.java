/*
 * Static helpers that check a URL's host against server-supplied host lists and hand a video URL
 * to an external player. isInWhiteList and isInBackupWhiteList share matchesHostList, and both
 * allow the URL outright when no config is loaded. isHostInCloudList is stricter: an empty URL,
 * empty list or missing host all count as not listed. playVideo forwards a video's URL to
 * openInExternalPlayer, which sends a VIEW intent.
 */
package com.tencent.mtt.browser.video.host2;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.wup.WupListManager;
import com.tencent.mtt.base.wup.WupRequester;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.shortcut.ShortcutInstaller;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.net.URL;
import java.util.ArrayList;

public class VideoUrlUtils
{
  public static boolean isInWhiteList(String url)
  {
    // Without a loaded config the URL is allowed, not checked.
    if (BrowserEngineManager.getInstance().getWupConfig() == null) {
      return true;
    }
    return matchesHostList(url, WupRequester.getInstance().getWhiteList());
  }
  
  public static boolean isInBackupWhiteList(String url)
  {
    if (BrowserEngineManager.getInstance().getWupConfig() == null) {
      return true;
    }
    return matchesHostList(url, WupRequester.getInstance().getBackupWhiteList());
  }
  
  // Empty or unparsable urls count as matching; "*" matches every host and a leading "*." is cut to ".".
  private static boolean matchesHostList(String url, ArrayList<String> hostList)
  {
    if (TextUtils.isEmpty(url)) {
      return true;
    }
    String host;
    try
    {
      host = new URL(url).getHost();
    }
    catch (Exception e)
    {
      return true;
    }
    if (TextUtils.isEmpty(host)) {
      return true;
    }
    String lowerHost = host.toLowerCase();
    int size = hostList.size();
    for (int i = 0; i < size; i++)
    {
      String entry = hostList.get(i);
      if (entry == null) {
        continue;
      }
      if (TextUtils.equals(entry, "*")) {
        return true;
      }
      entry = entry.toLowerCase();
      // For example, "*.example.com" becomes ".example.com", which matches "v.example.com" by
      // suffix and bare "example.com" through substring(1).
      if (entry.startsWith("*.")) {
        entry = entry.substring(1);
      }
      if (entry.startsWith("."))
      {
        if (lowerHost.endsWith(entry) || lowerHost.equals(entry.substring(1))) {
          return true;
        }
      }
      else if (lowerHost.equals(entry)) {
        return true;
      }
    }
    return false;
  }
  
  // Only an explicit negative result for the "my video" shortcut disables it.
  public static boolean isMyVideoEnabled()
  {
    boolean[] results = ShortcutInstaller.matchShortcutIntents(new String[] { "qb://video/myvideo" });
    // A null or empty result array also leaves the shortcut enabled.
    if ((results != null) && (results.length > 0) && (!results[0])) {
      return results[0];
    }
    return true;
  }
  
  public static void openInExternalPlayer(String path)
  {
    try
    {
      String url = path;
      if (path.startsWith("/")) {
        url = "file://" + path;
      }
      Uri uri = Uri.parse(url);
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setDataAndType(uri, "video/mp4");
      // NEW_TASK lets the activity start from a context that is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      BrowserEngineManager.getInstance().getContext().startActivity(intent);
    }
    catch (Exception e) {}
  }
  
  public static synchronized boolean isHostInCloudList(String url)
  {
    System.currentTimeMillis();
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    ArrayList<String> hostList = WupListManager.getInstance().getList(90);
    if (hostList.size() <= 0) {
      return false;
    }
    String host = UrlUtils.getHost(url);
    if (TextUtils.isEmpty(host)) {
      return false;
    }
    String lowerHost = host.toLowerCase();
    for (String entry : hostList)
    {
      if (TextUtils.isEmpty(entry)) {
        continue;
      }
      // Here "*.example.com" matches "v.example.com" but not bare "example.com". Entries are not
      // lowercased, so only lowercase entries can match.
      if (entry.startsWith("*"))
      {
        if (lowerHost.endsWith(entry.substring(1))) {
          return true;
        }
      }
      else if (lowerHost.equals(entry)) {
        return true;
      }
    }
    return false;
  }
  
  public static void playVideo(H5VideoInfo videoInfo)
  {
    // A null info does nothing.
    if (videoInfo != null) {
      openInExternalPlayer(videoInfo.mVideoUrl);
    }
  }
}
