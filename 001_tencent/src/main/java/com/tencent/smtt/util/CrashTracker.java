/*
 * Builds the extra text added to a crash report: a native extra message, a summary of user actions
 * and the Flash version. Outside the main process it also appends game player statistics.
 */
package com.tencent.smtt.util;

import android.util.Log;

import com.tencent.smtt.gameplayer.GamePlayerStatistics;
import com.tencent.smtt.gameplayer.gamepay.ProcessUtils;
import com.tencent.smtt.webkit.PluginManager;

public class CrashTracker
{
    /** Specific hook to get extra message. */
    public static String getCrashExtraInfo() {
        Log.e("pb","enter CrashTracker.getCrashExtraInfo()");
        
        // The first two parts are joined with no separator between them. Only the Flash line
        // starts on a new line.
        String strCrashTrackExtraInfo = MttTimingLog.nativeGetCrashExtraMessage()
                + MttTimingLog.getUserActionsSummary()
                + "\nAdobe Flash ver: " + PluginManager.getAdobeFlashVersion();

        Boolean isMainProcess = ProcessUtils.isMainProcess();
        // get x5gameplayer statistics data only outside the main process
        if(!isMainProcess) {
            strCrashTrackExtraInfo += "\nX5GamePlayer:" + GamePlayerStatistics.getCrashExtraMsg();
        }
        return strCrashTrackExtraInfo;
    }
}
