package com.tencent.mtt.base.utils.permission;

import android.Manifest;

import java.util.ArrayList;

/**
 * A set of runtime permissions that a feature needs, chosen by a bit mask: 1 storage,
 * 2 location, 4 camera, 8 microphone, 16 camera and storage (taking photos).
 */
public class PermissionCallback {

    /** Told once the user has answered (or nothing needed asking). */
    public interface PermissionCheckListener {
        void onResult(boolean granted);

        void onCancel();
    }

    public final int mask;

    private PermissionCallback(int mask) {
        this.mask = mask;
    }

    public static PermissionCallback create(int mask) {
        return new PermissionCallback(mask);
    }

    public String[] getPermissions() {
        ArrayList<String> list = new ArrayList<String>();
        if ((mask & (1 | 16)) != 0) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if ((mask & 2) != 0) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if ((mask & (4 | 16)) != 0) {
            list.add(Manifest.permission.CAMERA);
        }
        if ((mask & 8) != 0) {
            list.add(Manifest.permission.RECORD_AUDIO);
        }
        return list.toArray(new String[list.size()]);
    }
}
