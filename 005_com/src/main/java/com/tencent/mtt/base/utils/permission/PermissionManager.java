/*
 * Collects permission checks, each a PermissionCallback with its listener, and answers them in one
 * startCheck pass. Checks whose permissions are all granted hear onResult(true) at once. The
 * others wait in pending while their missing permissions go out as one request, with this object
 * set as the activity's result callback. The result clears the busy flag and tells each pending
 * check that is still registered whether all of its permissions are now granted.
 */
package com.tencent.mtt.base.utils.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.mtt.QbActivityBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks an activity's user for the permissions of the registered checks, one request for all,
 * and tells each check's listener whether its permissions were granted.
 */
public class PermissionManager implements PermissionResultCallback {
    /**
     * Results with any other request code belong to other requests and are ignored.
     */
    private static final int REQUEST_CODE = 0x5e;
    private final QbActivityBase activity;
    private final Map<PermissionCallback, PermissionCallback.PermissionCheckListener> checks =
            new LinkedHashMap<PermissionCallback, PermissionCallback.PermissionCheckListener>();
    /**
     * True while a request is out; a startCheck made meanwhile returns at once and does nothing.
     */
    private boolean requesting = false;
    private final List<PermissionCallback> pending = new ArrayList<PermissionCallback>();

    public PermissionManager(QbActivityBase activity) {
        this.activity = activity;
    }

    /**
     * Registering the same callback again replaces its listener. A null callback is ignored, while
     * a null listener is kept and never told.
     */
    public synchronized void registerCheck(PermissionCallback callback, PermissionCallback.PermissionCheckListener listener) {
        if (callback != null) {
            checks.put(callback, listener);
        }
    }

    public synchronized void unregisterCheck(PermissionCallback callback) {
        checks.remove(callback);
    }

    private boolean granted(String permission) {
        // Below API 23 permissions are granted at install, so each one counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Requests what is missing; checks whose permissions are all granted are answered at once. */
    public void startCheck() {
        List<String> missing = new ArrayList<String>();
        List<Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener>> done =
                new ArrayList<Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener>>();
        synchronized (this) {
            if (requesting) {
                return;
            }
            pending.clear();
            for (Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener> e : checks.entrySet()) {
                boolean all = true;
                // Example: checks with masks 1 and 16, with storage denied and the camera allowed,
                // give missing = [WRITE_EXTERNAL_STORAGE] once, and both checks go to pending.
                for (String p : e.getKey().getPermissions()) {
                    if (!granted(p)) {
                        all = false;
                        if (!missing.contains(p)) {
                            missing.add(p);
                        }
                    }
                }
                if (all) {
                    done.add(e);
                } else {
                    pending.add(e.getKey());
                }
            }
            requesting = !missing.isEmpty();
        }
        // Listeners are called outside the lock and from a copied list, so a listener may register
        // or unregister checks without breaking the iteration.
        for (Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener> e : done) {
            if (e.getValue() != null) {
                e.getValue().onResult(true);
            }
        }
        if (!missing.isEmpty()) {
            activity.setRequestPermissionsResultCallback(this);
            activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener>> all;
        synchronized (this) {
            requesting = false;
            all = new ArrayList<Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener>>();
            for (Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener> e : checks.entrySet()) {
                // A check that was unregistered while the request was out is not told.
                if (pending.contains(e.getKey())) {
                    all.add(e);
                }
            }
            pending.clear();
        }
        for (Map.Entry<PermissionCallback, PermissionCallback.PermissionCheckListener> e : all) {
            PermissionCallback.PermissionCheckListener l = e.getValue();
            if (l == null) {
                continue;
            }
            // A null or empty permissions array is taken as a cancelled request.
            if (permissions == null || permissions.length == 0) {
                l.onCancel();
                continue;
            }
            boolean ok = true;
            // The answer is read again from the activity rather than from grantResults, so a
            // permission that was granted earlier counts too.
            for (String p : e.getKey().getPermissions()) {
                ok &= granted(p);
            }
            l.onResult(ok);
        }
    }
}
