package com.tencent.mtt.browser.jsbridge;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Watches the system's Wi-Fi portal flag. When a portal starts waiting for login and the phone
 * number is already known, the number is filled into the page at once.
 */
public class WifiPortalObserver extends ContentObserver {
    private final Activity activity;

    public WifiPortalObserver(Activity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        int flag = Settings.Secure.getInt(activity.getContentResolver(), "HW_WIFI_PRO_PORTAL_FLAG", 0);
        PhoneAutoFill.pendingCount.set(flag);
        if (flag != 0 && !TextUtils.isEmpty(PhoneAutoFill.phoneNum)) {
            PhoneAutoFill.fillPhoneNumber(PhoneAutoFill.phoneNum, PhoneAutoFill.phoneNumId, PhoneAutoFill.phoneNumName);
        }
    }
}
