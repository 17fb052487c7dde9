/*
 * Lets an activity hand its permission request results to a registered listener.
 */
package com.tencent.mtt.base.utils.permission;

/**
 * Receives an activity's onRequestPermissionsResult.
 */
public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
