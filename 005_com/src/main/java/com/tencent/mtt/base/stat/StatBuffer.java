/*
 * Keeps statistics in memory between uploads; every recording method and take() lock the one
 * shared instance, so calls from many threads land in a single buffer. Keyed maps merge repeats:
 * user actions and content page views add up their counts, while ETPV and stage records with the
 * same key replace the earlier one. Video plays, stat events and text lines are appended. take()
 * moves everything into a Snapshot and empties the buffer, whereas flush() copies only the keyed
 * records and video plays and leaves the buffer as it was.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import com.tencent.mtt.base.utils.AppFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the statistics sent to the statistics service until they are uploaded: counters,
 * user actions, entry and content page views, content stages, video plays, network events and
 * metrics. flush() saves a snapshot (StatStore) to the data files; StatScheduler takes the
 * collected items for upload.
 */
public class StatBuffer {
    /**
     * Indexed by the event type byte: type 6 gives "click", while -1 or 8 fall back to index 0.
     */
    private static final String[] EVENT_NAMES = {"unknown", "start", "stop", "pause", "resume", "error", "click", "show"};
    private static StatBuffer sInstance;

    /**
     * Event id mapped to a running sum; take() copies it into a HashMap, so the insertion order of
     * this map does not reach the upload.
     */
    final Map<Long, Long> counters = new LinkedHashMap<Long, Long>();
    /**
     * Maps a key to "value|extra", or to just the value when extra is null; a later call for the
     * same key replaces the string.
     */
    final Map<String, String> keyValues = new LinkedHashMap<String, String>();
    /**
     * Keyed by url; values() keeps the insertion order in the Snapshot list.
     */
    final Map<String, UserBehaviorPV> behaviors = new LinkedHashMap<String, UserBehaviorPV>();
    /**
     * Keyed by "url|appId"; a second record with that key replaces the first, and no counts are
     * added.
     */
    final Map<String, ETPV> etpvs = new LinkedHashMap<String, ETPV>();
    final Map<String, CommContentPV> contentPvs = new LinkedHashMap<String, CommContentPV>();
    final Map<String, CommStatData> commStats = new LinkedHashMap<String, CommStatData>();
    final List<VideoStatPlayInfo> videoStats = new ArrayList<VideoStatPlayInfo>();
    final List<StatEvent> events = new ArrayList<StatEvent>();
    final List<String> lines = new ArrayList<String>();
    /**
     * Set by updateTimestamp; 0 means unset and makes flush use the current time.
     */
    private long timestamp = 0;
    /**
     * The session fields are copied into each Snapshot and are not reset by take().
     */
    private long sessionTime = 0;
    private int sessionId = 0;
    private int statMode = 0;
    private boolean realtime = false;
    /**
     * Starts at 0 and rises by one per flush, giving each saved snapshot the next index.
     */
    private int saveIndex = 0;

    public static synchronized StatBuffer getInstance() {
        if (sInstance == null) {
            sInstance = new StatBuffer();
        }
        return sInstance;
    }

    /** Adds value to counter eventId. */
    public synchronized void recordEvent(long eventId, long value) {
        Long old = counters.get(eventId);
        // A missing counter counts as 0: recordEvent(7, 3) followed by recordEvent(7, 2) leaves 5
        // under id 7.
        counters.put(eventId, (old == null ? 0 : old) + value);
    }

    public synchronized void recordKeyValue(String key, int value, String extra) {
        // ("k", 3, "x") stores "3|x"; ("k", 3, null) stores "3".
        keyValues.put(key, value + (extra == null ? "" : "|" + extra));
    }

    /** Same action: counts add up. */
    public synchronized void addUserBehavior(UserBehaviorPV pv) {
        // A record without a url is dropped, because the url is the merge key.
        if (pv == null || pv.url == null) {
            return;
        }
        UserBehaviorPV old = behaviors.get(pv.url);
        if (old == null) {
            behaviors.put(pv.url, pv);
        } else {
            // The first object stays in the map and absorbs later counts: counts 2 then 3 leave
            // that object at 5, and the second object is not kept.
            old.count += pv.count;
        }
        // Fires for merged actions too, so in real-time mode every call asks for an upload.
        triggerIfRealtime();
    }

    public synchronized void addEtpv(ETPV pv) {
        if (pv != null) {
            // String concatenation turns a null url or appId into "null" in the key.
            etpvs.put(pv.url + "|" + pv.appId, pv);
        }
    }

    public synchronized void addContentPv(CommContentPV pv) {
        if (pv == null) {
            return;
        }
        // Source s, content c and action a give the key "s|c|a"; counts merge only on an exact
        // match of all three.
        String key = pv.source + "|" + pv.contentId + "|" + pv.action;
        CommContentPV old = contentPvs.get(key);
        if (old == null) {
            contentPvs.put(key, pv);
        } else {
            old.count += pv.count;
        }
    }

    public synchronized void addCommStat(CommStatData data) {
        if (data != null) {
            // The stage byte is written in decimal, so stage 3 of content c uses the key "c|3".
            commStats.put(data.contentId + "|" + data.stage, data);
        }
    }

    public synchronized void addVideoStat(VideoStatPlayInfo info) {
        if (info != null) {
            videoStats.add(info);
        }
    }

    public synchronized void addStatEvent(StatEvent event, boolean merge) {
        if (event != null) {
            events.add(event);
        }
    }

    /** An event of a type and name with a note. */
    public synchronized void addEvent(int type, int eventName, String note, boolean realTime) {
        // Type 1, name 2 and note "x" give "E|1|2|x"; a null note leaves the last field empty.
        lines.add("E|" + type + "|" + eventName + "|" + (note == null ? "" : note));
        if (realTime) {
            // The line is already buffered when the upload is requested.
            StatScheduler.getInstance().triggerUpload(false, true);
        }
    }

    public synchronized void addFullEvent(String src, String appName, String eventName, byte eventType, boolean start, long duration,
                                          long flow, long mobileFlow, long wifiFlow, int mobileUsedTime, long directFlow, long directStart,
                                          long threeGFlow, long threeGStart, int wifiUsedTime, String extra, String productVersion, String building) {
        // The fields follow the parameter order after the "F" tag; null strings appear as "null".
        lines.add("F|" + src + "|" + appName + "|" + eventName + "|" + eventType + "|" + start + "|" + duration + "|" + flow + "|"
                + mobileFlow + "|" + wifiFlow + "|" + mobileUsedTime + "|" + directFlow + "|" + directStart + "|" + threeGFlow + "|"
                + threeGStart + "|" + wifiUsedTime + "|" + extra + "|" + productVersion + "|" + building);
    }

    public synchronized void addShortEvent(String appName, String eventName, byte eventType, long flow, long mobileFlow, long wifiFlow,
                                           long mobileUsedTime, String extra) {
        lines.add("S|" + appName + "|" + eventName + "|" + eventType + "|" + flow + "|" + mobileFlow + "|" + wifiFlow + "|"
                + mobileUsedTime + "|" + extra);
    }

    public synchronized void addMetrics(String module, long duration, long startTime, int rspLength, String action, boolean direct,
                                        int responseCode, String deviceInfo, boolean immediate, int errType, int httpMethod,
                                        int attachType, String attachExt, String dnsTime, String netStrength, String reqInfo) {
        // Every parameter except immediate is written, in parameter order after the "M" tag;
        // immediate only decides whether an upload is requested.
        lines.add("M|" + module + "|" + duration + "|" + startTime + "|" + rspLength + "|" + action + "|" + direct + "|" + responseCode
                + "|" + deviceInfo + "|" + errType + "|" + httpMethod + "|" + attachType + "|" + attachExt + "|" + dnsTime + "|"
                + netStrength + "|" + reqInfo);
        if (immediate) {
            StatScheduler.getInstance().triggerUpload(false, true);
        }
    }

    public synchronized void updateTimestamp(long time) {
        timestamp = time;
    }

    public synchronized void setSessionTime(long millis) {
        sessionTime = millis;
    }

    public synchronized void setSessionId(int id) {
        sessionId = id;
    }

    public synchronized void setStatMode(int mode) {
        statMode = mode;
    }

    /** In real-time mode every user action is uploaded at once. */
    public synchronized void setRealtimeEnabled(boolean enabled) {
        realtime = enabled;
    }

    private void triggerIfRealtime() {
        if (realtime) {
            StatScheduler.getInstance().triggerUpload(false, true);
        }
    }

    /** The name of an event type; "unknown" for others. */
    public String getEventName(byte type) {
        // Not synchronized, because it reads only the constant name table.
        return type >= 0 && type < EVENT_NAMES.length ? EVENT_NAMES[type] : EVENT_NAMES[0];
    }

    /** Event records saved by an earlier run ("time code" entries joined by "###"), or "". */
    public String getSavedRecords() {
        java.io.File f = AppFileHelper.getDataFile("stat_records");
        // A missing data file, or no file from AppFileHelper, gives the same "" as an empty file.
        if (f == null || !f.exists()) {
            return "";
        }
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(f);
            try {
                byte[] data = new byte[(int) f.length()];
                int n = 0;
                while (n < data.length) {
                    // read may return fewer bytes than asked for, so the loop keeps filling from
                    // offset n until the array is full or the stream ends; only those n bytes are
                    // decoded.
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Saves a snapshot of what is collected to the next data file, in the background. */
    public void flush() {
        StatStore store = new StatStore();
        synchronized (this) {
            store.name = "stat";
            // Post-increment: the first flush saves index 0, the next one index 1.
            store.index = saveIndex++;
            store.timestamp = timestamp != 0 ? timestamp : System.currentTimeMillis();
            // Only the map entries are copied: a later count merge in addUserBehavior changes the
            // same objects that this store holds.
            store.behaviorMap.putAll(behaviors);
            store.etpvMap.putAll(etpvs);
            store.commContentList.putAll(contentPvs);
            store.commDataList.putAll(commStats);
            store.videoStats.addAll(videoStats);
        }
        // Saving runs on a new thread started after the lock is released, so callers do not wait
        // on file work; each flush starts its own thread.
        new Thread(new StatSaveTask(store), "StatSave").start();
    }

    /** Hands everything collected to the uploader and starts empty. */
    synchronized Snapshot take() {
        // Copying and clearing happen under one hold of the lock, so a record added meanwhile goes
        // into either this Snapshot or the next one, never both and never lost.
        Snapshot s = new Snapshot();
        s.counters.putAll(counters);
        s.keyValues.putAll(keyValues);
        s.behaviors.addAll(behaviors.values());
        s.etpvs.addAll(etpvs.values());
        s.contentPvs.addAll(contentPvs.values());
        s.commStats.addAll(commStats.values());
        s.videoStats.addAll(videoStats);
        s.events.addAll(events);
        s.lines.addAll(lines);
        s.sessionId = sessionId;
        s.sessionTime = sessionTime;
        s.statMode = statMode;
        counters.clear();
        keyValues.clear();
        behaviors.clear();
        etpvs.clear();
        contentPvs.clear();
        commStats.clear();
        videoStats.clear();
        events.clear();
        lines.clear();
        return s;
    }

    /** What one upload carries. */
    static class Snapshot {
        /**
         * A HashMap, so counters reach the uploader in no fixed order.
         */
        final Map<Long, Long> counters = new HashMap<Long, Long>();
        final Map<String, String> keyValues = new HashMap<String, String>();
        final ArrayList<UserBehaviorPV> behaviors = new ArrayList<UserBehaviorPV>();
        final ArrayList<ETPV> etpvs = new ArrayList<ETPV>();
        final ArrayList<CommContentPV> contentPvs = new ArrayList<CommContentPV>();
        final ArrayList<CommStatData> commStats = new ArrayList<CommStatData>();
        final ArrayList<VideoStatPlayInfo> videoStats = new ArrayList<VideoStatPlayInfo>();
        final ArrayList<StatEvent> events = new ArrayList<StatEvent>();
        final ArrayList<String> lines = new ArrayList<String>();
        int sessionId;
        long sessionTime;
        int statMode;

        /**
         * Session fields are not checked, so a snapshot holding only session data counts as empty.
         */
        boolean isEmpty() {
            return counters.isEmpty() && keyValues.isEmpty() && behaviors.isEmpty() && etpvs.isEmpty() && contentPvs.isEmpty()
                    && commStats.isEmpty() && videoStats.isEmpty() && events.isEmpty() && lines.isEmpty();
        }
    }
}
