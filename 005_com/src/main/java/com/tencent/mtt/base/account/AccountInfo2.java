/*
 * Keeps the signed-in account in a private preferences file under fixed keys and rebuilds an
 * AccountInfo from it on every read. setCurrentAccount writes or clears those keys, then reads the
 * account back and passes it to every registered account listener. Listeners sit in a keyed map
 * and a plain list, both guarded by the instance lock. Avatars come from "avatar.png" in the app's
 * files directory, with a drawn grey circle as the fallback.
 */
package com.tencent.mtt.base.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tencent.mtt.MttApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current account, kept in preferences, its avatar, and listeners of account changes.
 */
public class AccountInfo2 {
    private static final String PREFS = "account_info";
    private static AccountInfo2 sInstance;

    /** Told when the user signs in or out. */
    public interface AccountListener {
        default void onAccountChanged(AccountInfo account) {
        }
    }

    /** Told when an account's avatar picture has been loaded. */
    public interface AvatarListener {
        void onAvatarLoaded(String qq, byte[] bytes);
    }

    private final Map<String, AccountListener> keyedListeners = new HashMap<String, AccountListener>();
    private final List<AccountListener> accountListeners = new ArrayList<AccountListener>();
    private final List<AvatarListener> avatarListeners = new ArrayList<AvatarListener>();

    /**
     * Synchronized on the class so that two threads racing on first use cannot create two
     * instances.
     */
    public static synchronized AccountInfo2 getInstance() {
        if (sInstance == null) {
            sInstance = new AccountInfo2();
        }
        return sInstance;
    }

    /**
     * Null until MttApplication.sContext is set; callers then skip storage, so reads give null and
     * writes only notify listeners.
     */
    private SharedPreferences prefs() {
        Context c = MttApplication.sContext;
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A second listener under the same key replaces the first.
     */
    public synchronized void addListener(String key, AccountListener listener) {
        keyedListeners.put(key, listener);
    }

    public synchronized void removeListener(String key) {
        keyedListeners.remove(key);
    }

    /**
     * contains() keeps one entry per listener, so adding it twice still means one call per change.
     */
    public synchronized void addListener(AccountListener listener) {
        if (!accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public synchronized void removeListener(AccountListener listener) {
        accountListeners.remove(listener);
    }

    public synchronized void addListener(AvatarListener listener) {
        if (!avatarListeners.contains(listener)) {
            avatarListeners.add(listener);
        }
    }

    public synchronized void removeListener(AvatarListener listener) {
        avatarListeners.remove(listener);
    }

    /** The signed-in account, or null when nobody is signed in. */
    public AccountInfo getCurrentAccount() {
        // Missing keys default to empty strings, so with no stored sid isLogined() is false and
        // null is returned.
        AccountInfo info = new AccountInfo();
        SharedPreferences sp = prefs();
        if (sp != null) {
            info.qq = sp.getString("qq", "");
            info.qbId = sp.getString("qbid", "");
            info.nickName = sp.getString("nick", "");
            info.sid = sp.getString("sid", "");
            // The byte type is stored as an int and narrowed back here.
            info.type = (byte) sp.getInt("type", AccountInfo.TYPE_QQ);
        }
        return info.isLogined() ? info : null;
    }

    /** Stores the account (null signs out) and tells the listeners. */
    public void setCurrentAccount(AccountInfo info) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (info == null) {
                // Removes every key in the file, so the read below sees only defaults and
                // listeners receive null.
                e.clear();
            } else {
                e.putString("qq", info.qq).putString("qbid", info.qbId).putString("nick", info.nickName)
                        .putString("sid", info.sid).putInt("type", info.type);
            }
            // apply() updates the in-memory preferences at once, so getCurrentAccount below
            // already sees the new values.
            e.apply();
        }
        List<AccountListener> all;
        // A copy is taken under the lock so listeners can add or remove listeners during the
        // callback; keyed listeners are called first.
        synchronized (this) {
            all = new ArrayList<AccountListener>(keyedListeners.values());
            all.addAll(accountListeners);
        }
        AccountInfo current = getCurrentAccount();
        for (AccountListener l : all) {
            l.onAccountChanged(current);
        }
    }

    /** The saved avatar picture, scaled to size; the default avatar when there is none. */
    public Bitmap getAvatar(boolean refresh, int size, int shape) {
        Context c = MttApplication.sContext;
        if (c != null) {
            java.io.File f = new java.io.File(c.getFilesDir(), "avatar.png");
            if (f.exists()) {
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (b != null) {
                    // Scaled to a size by size square whatever the picture's aspect ratio.
                    return Bitmap.createScaledBitmap(b, size, size, true);
                }
            }
        }
        return getDefaultAvatar(size);
    }

    /** A grey circle of the given size. */
    public Bitmap getDefaultAvatar(int size) {
        // Bitmap.createBitmap rejects zero or negative sizes, so a size of 0 gives a 1x1 bitmap.
        int s = Math.max(1, size);
        Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.LTGRAY);
        // The circle fills the inscribed disc of the square, leaving the corners transparent.
        new Canvas(b).drawCircle(s / 2f, s / 2f, s / 2f, p);
        return b;
    }
}
