package com.tencent.mtt.browser.engine;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns the page swipe gestures off while some part of the UI needs the touches (a list drag,
 * for example). Each (type, reason) pair is one hold; swiping works again when none is left.
 */
public class GestureManager {
    private final Set<Long> holds = new HashSet<Long>();

    /** owner is unused; type and reason name the hold. */
    public synchronized void disable(Object owner, int type, int reason) {
        holds.add(key(type, reason));
    }

    public synchronized void enable(Object owner, int type, int reason) {
        holds.remove(key(type, reason));
    }

    public synchronized boolean isSwipeEnabled() {
        return holds.isEmpty();
    }

    private static Long key(int type, int reason) {
        return Long.valueOf(((long) type << 32) | (reason & 0xffffffffL));
    }
}
