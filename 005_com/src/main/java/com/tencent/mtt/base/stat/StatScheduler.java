package com.tencent.mtt.base.stat;

import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;

import java.util.ArrayList;

/**
 * Turns the collected statistics (StatBuffer) into WUP requests of the statistics servant and
 * sends them, at once or when the start-up batch takes them.
 */
public class StatScheduler {
    public static final String SERVANT = "stat";

    /** Told whether the statistics channel is ready, and whether the debug environment is on. */
    public interface WupListener {
        void onResult(boolean success);

        void onDevModeResult(boolean isDevMode);
    }

    private static StatScheduler sInstance;
    private WupListener listener;
    private boolean autoMode = true;
    private boolean ready = false;

    public static synchronized StatScheduler getInstance() {
        if (sInstance == null) {
            sInstance = new StatScheduler();
        }
        return sInstance;
    }

    public synchronized void setListener(WupListener l) {
        listener = l;
        if (l != null) {
            ready = true;
            l.onDevModeResult(com.tencent.mtt.base.utils.ChannelInfo.isDebugEnv());
            l.onResult(true);
        }
    }

    /** In auto mode the requests are sent by the scheduler itself; otherwise the start-up batch takes them. */
    public synchronized void setAutoMode(boolean auto) {
        autoMode = auto;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /** The requests for everything collected; the buffer starts empty afterwards. */
    public ArrayList<WUPRequest> takeRequests(boolean foreground, boolean includeEvents) {
        ArrayList<WUPRequest> list = new ArrayList<WUPRequest>();
        StatBuffer.Snapshot s = StatBuffer.getInstance().take();
        if (s.isEmpty()) {
            return list;
        }
        WUPRequest req = new WUPRequest(SERVANT, "reportStat");
        req.put("foreground", foreground);
        req.put("sessionId", s.sessionId);
        req.put("sessionTime", s.sessionTime);
        req.put("mode", s.statMode);
        req.put("counters", new java.util.HashMap<Long, Long>(s.counters));
        req.put("keyValues", new java.util.HashMap<String, String>(s.keyValues));
        req.put("behaviors", s.behaviors);
        req.put("entryPvs", s.etpvs);
        req.put("contentPvs", s.contentPvs);
        req.put("commStats", s.commStats);
        req.put("videoStats", s.videoStats);
        if (includeEvents) {
            req.put("events", s.events);
            req.put("lines", s.lines);
        }
        list.add(req);
        return list;
    }

    /** Sends what is collected now (when ready, or when forced). */
    public void triggerUpload(boolean foreground, boolean force) {
        if (!force && !(ready && autoMode)) {
            return;
        }
        for (WUPRequest req : takeRequests(foreground, true)) {
            WUPTaskProxy.send(req);
        }
    }

    /** Saves a snapshot, then uploads. */
    public void flush(boolean foreground, boolean force) {
        StatBuffer.getInstance().flush();
        triggerUpload(foreground, force);
    }
}
