package com.tencent.mtt.browser.engine;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The device's subscriber id (IMSI), "" when there is no SIM or the app may not read it. */
public class DeviceIdentity {
    public final String imsi;

    public DeviceIdentity(Context context) {
        String value = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSubscriberId() != null) {
                value = tm.getSubscriberId();
            }
        } catch (RuntimeException e) {
        }
        imsi = value;
    }
}
