/*
 * Holds the properties of one download request, from URLs, headers and size to display,
 * notification and install options, and carries them from the message handler's dialogs to the
 * download manager. Most fields are public and written directly. A few private ones go through
 * get/set pairs, and reportKey and startTime have only setters. TaskListener tells the requester
 * whether the confirm dialog created a task or was cancelled.
 */
package com.tencent.mtt.browser.download.task;

import java.util.ArrayList;

public class DownloadTaskInfo2
{
  public String pageUrl;
  
  public String refererUrl;
  
  public String userAgent;
  
  public byte priority;
  
  public int threadCount;
  
  /**
   * The handler reads this: only a non-empty path lets a request be checked for dispatch.
   */
  private String path;
  
  private String name;
  
  private String type;
  
  private String cookie;
  
  private String reportKey;
  
  public ArrayList<String> urlList;
  
  public String mimeType;
  
  public int category;
  
  public long createTime;
  
  public int taskId;
  
  public DownloadManager2.RequestCallback requestCallback;
  
  public String displayName;
  
  /**
   * Called from showDownloadConfirm; it may be null, and then the dialog just closes.
   */
  public TaskListener listener;
  
  public com.tencent.mtt.base.task.DownloadExtraInfo extraInfo;
  
  private int progress = 0;
  
  private int state = 0;
  
  /**
   * The handler reads this when picking the chooser hint: 1 or 2 select one secure-app text, and
   * any other value selects the other.
   */
  private int retryTime = 0;
  
  private long startTime = 0L;
  
  public String fileFolderPath = "";
  
  public String iconUrl = "";
  
  public boolean isPrivate = false;
  
  public String channel = null;
  
  public String versionName = null;
  
  public boolean forceDownload = false;
  
  public int netType = 0;
  
  public boolean fromWebPage = false;
  
  /**
   * The value 1 reaches the chooser dialog as true; every other value as false.
   */
  public int showType = 0;
  
  public String downloadUrl = null;

  /** The window whose page started the download (Integer.MIN_VALUE: none). */
  public int windowId = Integer.MIN_VALUE;
  
  /**
   * The handler may replace this with the local file path, for videos or when it equals the
   * package name string.
   */
  public String url = null;
  
  /**
   * The chooser treats 0 as unknown; the handler sets -1 for video streams.
   */
  public long fileSize = 0L;
  
  public String postData = null;
  
  public String contentDisposition = null;
  
  public boolean showNotification = true;
  
  public boolean showToast = true;
  
  public boolean hidden = false;
  
  public boolean supportResume = true;
  
  public boolean autoInstall = false;
  
  public long downloadedSize = 0L;
  
  // 99 is the default mode; other values mark video downloads
  public int mode = 99;
  
  /**
   * Compared with 5 when the chooser dialog is built.
   */
  public byte source = 0;
  
  /**
   * The handler clears this for videos, APKs and some dispatched apps. If it is still set after
   * the chooser opens, a task is created at once.
   */
  public boolean confirmRequired = false;
  
  public boolean allowMobileNetwork = true;
  
  public boolean wifiOnly = false;
  
  public boolean silentInstall = false;
  
  public String fileName;
  
  public String referer;
  
  public String originalUrl;
  
  public String urlBeforeRedirect;
  
  public String sourceUrl;
  
  public String saveName;
  
  public String title;
  
  public String description;
  
  public String charset;
  
  public String md5;
  
  public String annotation;
  
  public String annotationExt;
  
  public String packageName;
  
  public String clientId;
  
  /** Bits copied onto DownloadTask.setFlags (0x20 quiet, 0x20000 post/online, 0x800 update...). */
  public int flags;
  
  /** The security check level asked for the file (an update package asks 3). */
  public int securityLevel;
  
  public int threadNum = 1;
  
  public int requestType;
  
  public int taskType;
  
  public long extendSize;
  
  public boolean noticeFlag;
  
  /** false: the request only fetches information (a task started at once, not listed). */
  public boolean addAsTask = true;
  
  public boolean startDirectly;
  
  public boolean silent;
  
  public boolean showNotice = true;
  
  public boolean forceRestart;
  
  public boolean continueDownload;
  
  public boolean skipAutoStart;
  
  public boolean notifyEnabled = true;
  
  public boolean completed;
  
  public boolean paused;
  
  public boolean isUserRequested;
  
  public Object extra;
  
  public String getPath()
  {
    return path;
  }
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getType()
  {
    return type;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public int getProgress()
  {
    return progress;
  }
  
  public void setProgress(int progress)
  {
    this.progress = progress;
  }
  
  public int getState()
  {
    return state;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }
  
  public void setRetryTime(int retryTime)
  {
    this.retryTime = retryTime;
  }
  
  public int getRetryTime()
  {
    return retryTime;
  }
  
  public String getCookie()
  {
    return cookie;
  }
  
  public void setCookie(String cookie)
  {
    this.cookie = cookie;
  }
  
  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }
  
  public void setReportKey(String reportKey)
  {
    this.reportKey = reportKey;
  }
  
  /**
   * Called on the confirm dialog's click: with the new task on confirm, or with this request on
   * cancel.
   */
  public static interface TaskListener
  {
    public void onTaskCreated(DownloadTask task);
    
    public void onTaskCancelled(DownloadTaskInfo2 info);
  }
}
