/*
 * Routes usage events to an IBeacon reporter, and holds them in a pending list while no reporter
 * has been set. reportEvent hands an event straight to the beacon once setBeacon has supplied one.
 * Before that, it wraps the arguments in a CachedEvent, appends it under the lock and tries a
 * flush. flushPending drains the list from newest to oldest and stops at the first event the
 * reporter rejects, so a later flush resumes from there. The beacon field is volatile and
 * pendingEvents is only touched while holding the lock object.
 */
package com.tencent.mtt.external.beacon;

import java.util.ArrayList;
import java.util.Map;

public class BeaconEventQueue {
    /**
     * Created lazily by the synchronized getInstance; the public constructor still allows separate
     * instances.
     */
    private static BeaconEventQueue instance = null;
    /**
     * Stays null until setBeacon; because setBeacon ignores null, it is never cleared once set.
     */
    private volatile IBeacon beacon = null;
    /**
     * Created by the first enqueue.
     */
    private ArrayList<CachedEvent> pendingEvents = null;
    private Object lock = new byte[0];

    public static synchronized BeaconEventQueue getInstance() {
        if (instance == null)
            instance = new BeaconEventQueue();
        return instance;
    }

    public BeaconEventQueue() {
    }

    public void setBeacon(IBeacon beacon) {
        if (beacon != null)
            this.beacon = beacon;
    }

    public boolean reportEvent(String tag, boolean succ, long costTime, long size, Map<String, String> moreInfo, boolean realTime) {
        boolean reported = false;
        // Exceptions and OutOfMemoryError from the reporter are swallowed, leaving reported false.
        if (this.beacon != null)
            try {
                reported = this.beacon.reportUserAction(tag, succ, costTime, size, moreInfo, realTime);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        else {
            // Beacon not loaded yet: keep the event until it is
            CachedEvent cached = new CachedEvent();
            cached.mEplapse = costTime;
            cached.mEventName = tag;
            cached.mIsRealTime = realTime;
            cached.mIsSuceed = succ;
            cached.mParams = moreInfo;
            cached.mSize = size;
            enqueue(cached);
            // The beacon may have been set and flushed meanwhile: flush again (flushPending does
            // nothing without one) so the event is not left behind
            try {
                flushPending();
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            // A queued event counts as reported even though it has not been delivered yet.
            reported = true;
        }
        return reported;
    }

    /**
     * Null events are dropped without creating the list.
     */
    private void enqueue(CachedEvent cachedEvent) {
        if (cachedEvent != null)
            synchronized (this.lock) {
                if (this.pendingEvents == null)
                    this.pendingEvents = new ArrayList();
                this.pendingEvents.add(cachedEvent);
            }
    }

    public void flushPending() {
        if (this.beacon != null)
            synchronized (this.lock) {
                int i;
                if ((this.pendingEvents != null) && (this.pendingEvents.size() > 0)) {
                    // Walking from the last index down means removing index i never shifts the
                    // entries still to visit, and events go out newest first. Example: with three
                    // events, a success at index 2 removes it and index 1 is tried; a failure
                    // there breaks, leaving indexes 0 and 1 for the next flush.
                    for (i = this.pendingEvents.size() - 1; i >= 0; i--) {
                        CachedEvent cachedEvent = this.pendingEvents.get(i);
                        if (cachedEvent == null) {
                            this.pendingEvents.remove(i);
                        } else {
                            // Exceptions thrown here are not caught in this method and reach the
                            // caller of flushPending.
                            boolean succ = this.beacon.reportUserAction(cachedEvent.mEventName, cachedEvent.mIsSuceed, cachedEvent.mEplapse, cachedEvent.mSize, cachedEvent.mParams, cachedEvent.mIsRealTime);
                            if (succ)
                                this.pendingEvents.remove(i);
                            else
                                break;
                        }
                    }
                }
            }
    }

    public static class CachedEvent {
        public String mEventName = "";
        public boolean mIsSuceed;
        public long mEplapse;
        public long mSize;
        public Map<String, String> mParams;
        public boolean mIsRealTime;

        @Override
        public String toString() {
            // mParams must be non-null here, since its toString is called directly.
            return "mEventName=" + this.mEventName + ", mIsSuceed=" + this.mIsSuceed + ", mEplapse=" + this.mEplapse + ", mSize=" + this.mSize + ", mParams=" + this.mParams.toString() + ", mIsRealTime=" + this.mIsRealTime;
        }
    }
}
