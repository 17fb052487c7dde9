package com.tencent.mtt.debug;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.AppFileHelper;

/** Debug page: removes the installed web engine core, so the next start uses the fallback. */
public class CoreCleaner {
    public static void deleteCore() {
        FileUtils.deleteQuietly(AppFileHelper.getCoreDir());
    }
}
