package com.tencent.smtt.webkit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remembered answers of one kind of page permission ("html5notification", "geolocation"),
 * per origin, in the shared preferences "smtt_permission_<kind>".
 */
public class SmttPermission {
    private final String mType;

    public SmttPermission(String type) {
        mType = type;
    }

    private SharedPreferences prefs() {
        Context context = ContextHolder.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences("smtt_permission_" + mType, Context.MODE_PRIVATE);
    }

    /** True when an answer for the origin is remembered. */
    public boolean isPermissionDecided(String origin) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.contains(origin);
    }

    /** The remembered answer for the origin; false when none is. */
    public boolean checkPermission(String origin) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(origin, false);
    }

    /** Stores the answer for the origin when it is to be remembered. */
    public void providePermission(String origin, boolean allow, boolean remember) {
        SharedPreferences prefs = prefs();
        if (remember && prefs != null) prefs.edit().putBoolean(origin, allow).apply();
    }

    /**
     * Answers at once with a remembered choice; otherwise asks the user through the presenter's
     * dialog and remembers the answer when the user asked for that.
     */
    public void requestPermission(String origin, String title, String message, String rememberLabel,
            HTML5NotificationPresenter presenter, final SmttPermissionRequestCallback callback) {
        SharedPreferences prefs = prefs();
        if (prefs != null && prefs.contains(origin)) {
            callback.onPermissionProvided(origin, prefs.getBoolean(origin, false), true);
            return;
        }
        presenter.smttRequestPermission(origin, message, title, rememberLabel, new SmttPermissionRequestCallback() {
            @Override
            public void onPermissionProvided(String origin, boolean isAllowed, boolean isRemember) {
                providePermission(origin, isAllowed, isRemember);
                callback.onPermissionProvided(origin, isAllowed, isRemember);
            }
        });
    }
}
