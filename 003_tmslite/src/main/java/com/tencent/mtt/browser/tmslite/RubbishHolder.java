/*
 * Holds the sizes of four rubbish categories plus an amount cleaned, with a sum and a reset.
 */
package com.tencent.mtt.browser.tmslite;

public class RubbishHolder {
    public long mAppCacheSize;  //应用缓存
    public long mApkSize;       //安装残留
    public long mTrashSize;     //垃圾残留
    public long mUninRemainSize;//卸载残留
    public long mCleanSize;

    /**
     * The total leaves out mCleanSize.
     */
    public long getTotalSize() {
        return (mAppCacheSize + mApkSize + mTrashSize + mUninRemainSize);
    }

    public void clear() {
        mAppCacheSize = 0;
        mApkSize = 0;
        mTrashSize = 0;
        mUninRemainSize = 0;
        mCleanSize = 0;
    }
}
