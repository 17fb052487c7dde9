package com.tencent.common.plugin;

/**
 * One plugin of the server's plugin list, with its local download and install state. Sizes,
 * versions and flags are kept as the list gives them.
 */
public class QBPluginItemInfo {
    public String mPackageName;
    public String mTitle;
    public String mUrl;
    public String mIconUrl;
    public String mVersion;
    /** Size in bytes, as decimal text. */
    public String mPackageSize;
    public String mDetailSumary;
    /** Extra tags, e.g. whether hardware decoding is supported. */
    public String mExt;
    public int mUpdateType;
    /** 1 when an update comes as a zip of changed files. */
    public int mIsZipFileUpdate;
    /** 1 when installed. */
    public int mIsInstall;
    public String mDownloadDir;
    public String mInstallDir;
}
