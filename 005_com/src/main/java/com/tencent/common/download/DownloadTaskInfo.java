package com.tencent.common.download;

/**
 * A snapshot of one download task as the download service reports it.
 */
public class DownloadTaskInfo {
    public int mTaskId = -1;
    public String mDownloadUrl;
    public String mFileName;
    public String mFilePath;
    public long mDownloadSize;
    public int mProgress;
    /** Task state: 0 waiting, 1 connecting, 2 receiving, 3 done, ... as the task defines it. */
    public byte mStatus;
    public int mErrorCode;
    public int mFlag;
}
