/*
 * Loads a beacon reporter from a dynamically loaded jar, configures it, and drives the first
 * upload and later heartbeat uploads. load runs loadBeaconJar, initBeaconConfig and
 * scheduleFirstUpload in that order. The jar is copied from assets if it is absent (browser
 * process only), an IBeacon is created from it and then configured, and any failure during
 * configuration sets beacon back to null. Three seconds later, tryUpload waits for a valid user id
 * and sends an MBA event. On success, it hands the beacon to BeaconEventQueue, reports cached boot
 * statistics and flushes listeners and pending events. The counters feed buildStatInfo.
 */
package com.tencent.mtt.external.beacon;

import MTT.STCommonAppInfo;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.stat.BootStatRecord;
import com.tencent.mtt.base.stat.StatCache;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.DynamicJarLoader;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeaconManager implements Loadable, StartupCallback {
    private Context context = null;
    private static BeaconManager instance = null;
    private boolean isBrowserProcess = true;
    /**
     * Null until the jar loads and configuration succeeds; every use checks it first.
     */
    private IBeacon beacon = null;
    private ArrayList<BeaconFlushListener> listeners = null;
    private Object lock = new byte[0];
    /**
     * Counts tryUpload rounds spent waiting for a valid user id, capped at 5.
     */
    private int userIdWaitCount = 0;
    /**
     * loadAttemptCount, loadSuccessCount, uploadCount and uploadSuccessCount are reported by
     * buildStatInfo; both uploadMbaEvent and reportEvent bump the upload pair.
     */
    private int loadAttemptCount = 0;
    private int loadSuccessCount = 0;
    private int uploadCount = 0;
    private int uploadSuccessCount = 0;
    /**
     * Sent as the ChannelID entry in initBeaconConfig; reportEvent switches it to "stat" before a
     * late load.
     */
    private String channelId = "qb";
    /**
     * Limits reposted tryUpload attempts after a failed MBA upload to 3 in total, since it is
     * static and is not reset here.
     */
    private static int retryCount = 0;

    private BeaconManager() {
        this.context = BrowserEngineManager.getInstance().getContext();
        // Decides both whether the jar may be copied from assets and the flag passed to
        // initUserAction.
        this.isBrowserProcess = ThreadUtils.isQQBrowserProcess(this.context);
    }

    /**
     * Creates the single instance on first call, taking the context from BrowserEngineManager.
     */
    public static BeaconManager getInstance() {
        if (instance == null)
            instance = new BeaconManager();
        return instance;
    }

    @Override
    public void load() {
        loadBeacon();
    }

    private void loadBeacon() {
        loadBeaconJar();
        initBeaconConfig();
        scheduleFirstUpload();
    }

    private void loadBeaconJar() {
        if (this.context != null) {
            // Counted before any check, so a call that returns early in another process still
            // counts as an attempt.
            this.loadAttemptCount += 1;
            // Mode 0 is Context.MODE_PRIVATE.
            File outputPath = this.context.getDir("dynamic_jar_output", 0);
            if (outputPath != null) {
                File jarFile = new File(outputPath, "beacon_dynamic.jar");
                if (!jarFile.exists()) {
                    // Only the browser process copies the jar out of the assets
                    if (this.isBrowserProcess) {
                        try {
                            FileUtils.copyAssetsFileTo(BrowserEngineManager.getInstance().getContext(), "dex/beacon_dynamic.jar", jarFile);
                        } catch (IOException e) {
                            // After a failed copy the user sees a storage-space toast, and loading
                            // still falls through to createInstance.
                            ToastUtils.show(R.string.no_data_space_note, 0);
                        }
                    } else {
                        // A non-browser process gives up if the jar has not been copied yet,
                        // leaving beacon null.
                        return;
                    }
                }
                // Instantiates the reporter class by name from the jar; the result is kept only if
                // it implements IBeacon.
                Object obj = DynamicJarLoader.createInstance("beacon_dynamic.jar", "com.tencent.mtt.external.beacon.Beacon", "155");
                if ((obj != null) && (obj instanceof IBeacon)) {
                    this.beacon = (IBeacon) obj;
                    this.loadSuccessCount += 1;
                }
            }
        }
    }

    private void initBeaconConfig() {
        // The setters run in order; if any of them throws, even an Error, beacon is reset to null,
        // so later reports go to the BeaconEventQueue list instead.
        if (this.beacon != null)
            try {
                this.beacon.setBeaconLogable(false);
                // Additional info carries the LC, the first channel and the current channelId.
                Map<String, String> additional = new HashMap();
                additional.put("lc", AppInfoUtils.getLC());
                additional.put("sFirstChannel", AppInfoUtils.getChannelInfo().getFirstChannel());
                additional.put("ChannelID", this.channelId);
                this.beacon.setMttAdditionalInfo(additional);
                this.beacon.initUserAction(this.context, this.isBrowserProcess);
                this.beacon.setNetSpeedMonitorUsable(false);
                this.beacon.closeUseInfoEvent();
                this.beacon.setChannelID(AppInfoUtils.getChannel());
                this.beacon.setUserID(BrowserEngineManager.getInstance().getWupNetworking().getUserId());
            } catch (Exception|Error e) {
                this.beacon = null;
            }
    }

    private void scheduleFirstUpload() {
        // The first tryUpload runs 3000 ms after load, on RoutineDaemon.
        RoutineDaemon.getInstance().postDelayed(this.uploadRunnable, 3000L);
    }

    private void flushListeners() {
        // Null entries are skipped, and each onFlush runs while the lock is held.
        synchronized (this.lock) {
            if (this.listeners != null) {
                Iterator iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    BeaconFlushListener listener = (BeaconFlushListener) iterator.next();
                    if (listener != null)
                        listener.onFlush();
                }
            }
        }
    }

    /**
     * Only counts an upload when a beacon exists, and counts a success only when reportUserAction
     * returns true; without a beacon it returns false.
     */
    public boolean uploadMbaEvent() {
        boolean succ = false;
        if (this.beacon != null) {
            this.uploadCount += 1;
            Map<String, String> extraInfo = new HashMap();
            // Keys A8, A60 and A61 carry the user id, LC and build id.
            extraInfo.put("A8", BrowserEngineManager.getInstance().getWupNetworking().getUserId());
            extraInfo.put("A60", AppInfoUtils.getLC());
            extraInfo.put("A61", AppInfoUtils.getBuildId());
            succ = this.beacon.reportUserAction("MTT_UPLOAD_MBA", true, -1L, -1L, extraInfo, true);
            if (succ)
                this.uploadSuccessCount += 1;
        }
        return succ;
    }

    /**
     * The same Runnable is reposted for every retry and every wait round.
     */
    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            BeaconManager.this.tryUpload();
        }
    };

    /**
     * Example with the id staying invalid: calls run at 3 s, 8 s, 13 s, 18 s and 23 s, raising the
     * count from 0 to 5. The sixth call, at about 28 s, finds the count at 5 and uploads.
     */
    private void tryUpload() {
        // Each call made while the user id is invalid increments userIdWaitCount and schedules
        // another attempt. Once 5 such
        // calls have been counted, the upload goes ahead with whatever id is current.
        if (this.beacon != null)
            // Waits a few rounds for a valid user id before uploading anyway
            if ((!BrowserEngineManager.getInstance().getWupNetworking().isUserIdValid()) && (this.userIdWaitCount < 5)) {
                this.userIdWaitCount += 1;
                RoutineDaemon.getInstance().postDelayed(this.uploadRunnable, 5000L);
            } else {
                // Refreshes the user id right before uploading, because it may have become valid
                // since initBeaconConfig.
                this.beacon.setUserID(BrowserEngineManager.getInstance().getWupNetworking().getUserId());
                boolean succ = uploadMbaEvent();
                if (succ) {
                    // Only after a successful MBA upload does the event queue get the beacon;
                    // until then, events reported through it stay queued.
                    BeaconEventQueue.getInstance().setBeacon(this.beacon);
                    // Each boot record becomes one mtt_upload_boot_consume event, with elapsed
                    // time, flag, type and every item value as strings; the cache is reset
                    // afterwards so records are sent once.
                    if (StatCache.getInstance().isLoaded()) {
                        Iterator iterator = StatCache.getInstance().getRecords().iterator();
                        while (iterator.hasNext()) {
                            Map<String, String> params = new HashMap();
                            BootStatRecord record = (BootStatRecord) iterator.next();
                            if (record != null) {
                                params.put("key_boot_time", Long.valueOf(record.elapsed).toString());
                                params.put("key_boot_login", Boolean.valueOf(record.recordFlag).toString());
                                params.put("key_boot_type", Integer.valueOf(record.type).toString());
                                HashMap<String, Float> hash = record.items;
                                if (hash != null) {
                                    Iterator entryIterator = hash.entrySet().iterator();
                                    while (entryIterator.hasNext()) {
                                        Map.Entry<String, Float> entry = (Map.Entry) entryIterator.next();
                                        params.put(entry.getKey(), entry.getValue().toString());
                                    }
                                }
                                // Goes through this class's reportEvent, which counts the event
                                // and passes it to the queue that now holds the beacon.
                                reportEvent("mtt_upload_boot_consume", true, 0L, 0L, params, true);
                            }
                        }
                        StatCache.getInstance().reset();
                    }
                    flushListeners();
                    StatManager.getInstance().flushProtocolZero();
                    BeaconEventQueue.getInstance().flushPending();
                } else if (retryCount < 3) {
                    retryCount += 1;
                    RoutineDaemon.getInstance().postDelayed(this.uploadRunnable, 5000L);
                }
            }
    }

    /**
     * Heartbeat and forced upload need a beacon; uploadMbaEvent returns false without one, and
     * listeners are flushed either way.
     */
    public void onHeartBeat() {
        if (this.beacon != null) {
            this.beacon.doHeartBeat();
            this.beacon.forceUploadRecords();
        }
        uploadMbaEvent();
        flushListeners();
    }

    @Override
    public void onAppExit() {
        try {
            if (this.beacon != null) {
                // Pending events are flushed before onMttExit so they reach the reporter before it
                // shuts down; exceptions are swallowed.
                BeaconEventQueue.getInstance().flushPending();
                this.beacon.onMttExit();
            }
        } catch (Exception e) {
        }
    }

    public boolean reportEvent(String tag, Map<String, String> moreInfo) {
        // Defaults to non-real-time.
        return reportEvent(tag, moreInfo, false);
    }

    public boolean reportEvent(String tag, Map<String, String> moreInfo, boolean rightNow) {
        // Defaults to success, with -1 for cost and size.
        return reportEvent(tag, true, -1L, -1L, moreInfo, rightNow);
    }

    /**
     * Every call is counted. With no beacon, a call outside the browser process or when
     * isNetworkUnavailable is true triggers a late load with channel "stat". If that load fails
     * again, the next call tries again and schedules another upload.
     */
    public boolean reportEvent(String tag, boolean succ, long costTime, long size, Map<String, String> moreInfo, boolean realTime) {
        this.uploadCount += 1;
        if ((this.beacon == null) && ((!this.isBrowserProcess) || (isNetworkUnavailable()))) {
            setChannelId("stat");
            loadBeacon();
        }
        // Returns true also for events that were only queued.
        boolean reported = BeaconEventQueue.getInstance().reportEvent(tag, succ, costTime, size, moreInfo, realTime);
        if (reported)
            this.uploadSuccessCount += 1;
        return reported;
    }

    private boolean isNetworkUnavailable() {
        return BrowserEngineManager.getInstance().getWindowState() == -1;
    }

    public STCommonAppInfo buildStatInfo() {
        // Reports the four counters as strings under the BeaconStat app name.
        STCommonAppInfo info = new STCommonAppInfo();
        info.appName = "BeaconStat";
        info.addParam("loadDexCount", String.valueOf(this.loadAttemptCount));
        info.addParam("loadDexSuccCount", String.valueOf(this.loadSuccessCount));
        info.addParam("uploadCount", String.valueOf(this.uploadCount));
        info.addParam("uploadSuccCount", String.valueOf(this.uploadSuccessCount));
        return info;
    }

    public void setChannelId(String cid) {
        this.channelId = cid;
    }
}
