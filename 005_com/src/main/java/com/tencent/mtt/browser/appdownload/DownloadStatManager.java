/*
 * Queues download statistics entries and reports them as Beacon events under one event name. As a
 * task listener it adds an entry when a stat-enabled download task is created (action 1) and when
 * one completes (action 3), tagging each with a source code from getTaskSource. addStat stamps the
 * time and appends under the list's lock; flushStats reports each queued entry under the same lock
 * and removes only those the report accepts, so failed ones wait for the next flush.
 * launchTargetIntent starts the intent stored under a bundle's targetIntent key.
 */
package com.tencent.mtt.browser.appdownload;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadStatManager extends TaskListenerAdapter {
    private static DownloadStatManager sInstance = null;
    private final String beaconEventName = "MTT_STAT_APP_DOWNLOAD";
    /**
     * Shared between listener callbacks and flushStats; every access in this class locks on the
     * list itself.
     */
    ArrayList<StatEntry> pendingStats = new ArrayList<StatEntry>();

    public static class StatEntry {
        public String action = "-1";
        String actionTime = "-1";//这个数值自动获取并且管理
        public String source = "-1";
        public String packageName = "";
        public String url = "";
        public String ext = "-1";
        public String taskType = "-1";
        public String appId = "";
    }

    /**
     * Lazily created; the class-level lock keeps two threads from creating separate instances with
     * separate queues.
     */
    public static synchronized DownloadStatManager getInstance() {
        if (null == sInstance) {
            sInstance = new DownloadStatManager();
        }
        return sInstance;
    }

    public void launchTargetIntent(Bundle values) {
        if (values != null) {
            try {
                Intent intent = (Intent) values.getParcelable("targetIntent");
                // Any exception from reading or starting the intent is ignored.
                BrowserEngineManager.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    // 添加一条上报用的数据
    public void addStat(StatEntry entry) {
        // Entries still holding the default action -1 are dropped; actionTime is set here,
        // replacing whatever the caller put there.
        if (entry != null && !TextUtils.equals(entry.action, "-1")) {
            entry.actionTime = "" + System.currentTimeMillis();
            synchronized (pendingStats) {
                pendingStats.add(entry);
            }
        }
    }

    // 上报数据
    public boolean flushStats() {
        synchronized (pendingStats) {
            if (!pendingStats.isEmpty()) {
                Iterator<StatEntry> iter = pendingStats.iterator();
                while (iter.hasNext()) {
                    StatEntry entry = iter.next();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Action", entry.action);
                    map.put("ActionTime", entry.actionTime);
                    map.put("Ext", entry.ext);
                    map.put("PackageName", entry.packageName);
                    map.put("Source", entry.source);
                    map.put("Url", entry.url);
                    map.put("TaskType", entry.taskType);
                    map.put("AppId", entry.appId);

                    // Only a true return removes the entry; flushStats itself returns true even
                    // when entries stay queued.
                    if (BeaconManager.getInstance().reportEvent(beaconEventName, map))
                        iter.remove();
                }
            }
        }
        return true;
    }

    @Override
    public void onTaskCreated(BaseTask task) {
        super.onTaskCreated(task);
        if (task instanceof DownloadTask) {
            DownloadTask dTask = (DownloadTask) task;
            if (dTask.isStatEnabled()) {
                StatEntry entry = new StatEntry();
                entry.action = "1";
                // Creation entries set ext to 0, while completion entries keep the default -1.
                entry.ext = "0";
                entry.url = dTask.getUrl();
                entry.packageName = dTask.getPackageName();
                entry.source = getTaskSource(dTask);
                addStat(entry);
            }
        }
    }

    @Override
    public void onTaskCompleted(BaseTask task) {
        super.onTaskCompleted(task);
        if (task instanceof DownloadTask) {
            DownloadTask dTask = (DownloadTask) task;
            if (dTask.isStatEnabled()) {
                StatEntry entry = new StatEntry();
                entry.action = "3";
                entry.url = dTask.getUrl();
                entry.packageName = dTask.getPackageName();
                entry.source = getTaskSource(dTask);
                addStat(entry);

            }
        }
    }

    public static String getTaskSource(DownloadTask task) {
        String source = "-1";
        // Checks run in this order, so a desktop task reports 2 even if it is also a reservation;
        // null, stat-disabled tasks and tasks matching none keep -1.
        if (task != null && task.isStatEnabled()) {
            if (task.isDesktopTask())
                source = "2";
            else if (task.isGameReservation())
                source = "9";
            else if (task.isPluginTask())
                source = "6";
            else if (task.isWifiReservation())
                source = "13";
        }
        return source;
    }
}
