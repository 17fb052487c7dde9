/*
 * Declares the reporter contract that BeaconManager loads from a jar and BeaconEventQueue reports
 * through. BeaconManager calls the setters and initUserAction while configuring, doHeartBeat and
 * forceUploadRecords on heartbeat, and onMttExit on exit; reportUserAction carries every event.
 */
package com.tencent.mtt.external.beacon;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IBeacon {
    public abstract void setMttAdditionalInfo(Map<String, String> info);

    public abstract void onMttExit();

    public abstract void initUserAction(Context context, boolean isMain);

    public abstract void doHeartBeat();

    /**
     * Returns whether the event was accepted; BeaconEventQueue keeps an event queued while this
     * returns false.
     */
    public abstract boolean reportUserAction(String eventName, boolean isSucceed, long elapse, long size, Map<String, String> params, boolean isRealTime);

    public abstract void setUserID(String userId);

    public abstract void setChannelID(String channelId);

    public abstract void setBeaconLogable(boolean logable);

    public abstract void initHeatMap(Activity activity, String appKey);

    public abstract void closeUseInfoEvent();

    public abstract void setNetSpeedMonitorUsable(boolean usable);

    public abstract String getGatewayIP();

    public abstract void forceUploadRecords();

    public abstract void reportUserStaticAction(final String tag, final boolean isSucc, final long costTime, final long size, final boolean isRealtime, final String content, final int eventType);
}
