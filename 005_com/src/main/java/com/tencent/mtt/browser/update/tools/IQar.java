package com.tencent.mtt.browser.update.tools;

import java.util.List;

/**
 * The packer of the incremental update, loaded from a downloaded jar: turns an APK into a
 * patchable archive (qar) and back.
 */
public interface IQar {
    /** Files left out of the archive (channel file, signature folder...). */
    void setExceptFiles(List<String> paths);

    boolean createQar(String apkPath, String qarPath);

    boolean restoreQar(String qarPath, String apkPath);
}
