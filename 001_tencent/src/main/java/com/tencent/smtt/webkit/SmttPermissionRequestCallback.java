package com.tencent.smtt.webkit;

/** Receives the user's answer to a page's permission request. */
public interface SmttPermissionRequestCallback {
    void onPermissionProvided(String origin, boolean isAllowed, boolean isRemember);
}
