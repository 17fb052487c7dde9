/*
 * Tracks whether the activity is in split-screen mode and its screen size in dp, and tells
 * registered listeners when either changes. Configuration changes are ignored until start() and
 * after stop(), which also drops every listener. onConfigurationChanged updates the shared state
 * under the lock, then notifies a copy of the listener list outside it.
 */
package com.tencent.mtt.base.window;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the platform's split-screen (multi-window) mode and the window size, and tells the
 * activities that listen.
 */
public class MultiWindowManager {

    public interface WindowChangeListener {
        /** The window moved to another part of the screen. */
        void onZoneChanged();

        void onSizeChanged();

        /** Split-screen mode was entered (true) or left. */
        void onModeChanged(boolean enabled);
    }

    private final List<WindowChangeListener> listeners = new ArrayList<WindowChangeListener>();
    private boolean started = false;
    private boolean multiWindow = false;
    /**
     * -1 means no configuration has been seen yet, so the first call records the size without
     * reporting a size change.
     */
    private int lastWidthDp = -1;
    private int lastHeightDp = -1;

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        listeners.clear();
    }

    public synchronized void addWindowChangeListener(WindowChangeListener l) {
        // Null and duplicate listeners are skipped, so each listener gets at most one callback per
        // change.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeWindowChangeListener(WindowChangeListener l) {
        listeners.remove(l);
    }

    public boolean isInMultiWindowMode() {
        return multiWindow;
    }

    /** Compares the activity's new configuration with the last one and tells the listeners. */
    public void onConfigurationChanged(Configuration config, Activity activity) {
        List<WindowChangeListener> copy;
        boolean modeChanged = false;
        boolean sizeChanged = false;
        synchronized (this) {
            if (!started || config == null) {
                return;
            }
            // Before Android N the mode is treated as off, and a null activity also counts as off.
            boolean mw = activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
            modeChanged = mw != multiWindow;
            multiWindow = mw;
            // Example: last 400x700 dp, new 400x640 dp, so sizeChanged is true.
            sizeChanged = lastWidthDp != -1 && (config.screenWidthDp != lastWidthDp || config.screenHeightDp != lastHeightDp);
            lastWidthDp = config.screenWidthDp;
            lastHeightDp = config.screenHeightDp;
            // Listeners run on this copy outside the lock, so a callback can add or remove
            // listeners without changing the list being iterated.
            copy = new ArrayList<WindowChangeListener>(listeners);
        }
        for (WindowChangeListener l : copy) {
            // A mode change takes precedence, so size callbacks are skipped on that call even if
            // the size also changed.
            if (modeChanged) {
                l.onModeChanged(multiWindow);
            } else if (sizeChanged) {
                // In split-screen a size change is also reported as a zone change, before
                // onSizeChanged.
                if (multiWindow) {
                    l.onZoneChanged();
                }
                l.onSizeChanged();
            }
        }
    }
}
