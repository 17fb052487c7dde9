/*
 * Reads the manifest meta-data once and caches it for the process: getLcid calls readMetaData on
 * first use and returns the cached string afterwards.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mtt.MttApplication;

/**
 * The local channel id (LCID) the package was built for: the "LCID" meta-data of the
 * application, "0" when absent.
 */
public class LcidUtils {
    private static String sLcid;

    public static synchronized String getLcid() {
        // If the context is still null on first call, the default "0" is cached and never read
        // again.
        if (sLcid == null) {
            sLcid = readMetaData("LCID", "0");
        }
        return sLcid;
    }

    static String readMetaData(String key, String def) {
        Context c = MttApplication.sContext;
        if (c == null) {
            return def;
        }
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = ai.metaData;
            Object v = md == null ? null : md.get(key);
            // String.valueOf turns numeric meta-data, such as the integer 1024, into "1024".
            return v == null ? def : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }
}
