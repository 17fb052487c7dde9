package com.tencent.mtt.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of the WUP servers: the list from the servers plus one forced by the debug page.
 */
public class WupAddressManager {
    private static final String PREFS = "wup_address";

    public static List<String> getWupIpList() {
        ArrayList<String> list = new ArrayList<String>();
        Context c = MttApplication.sContext;
        if (c == null) {
            return list;
        }
        String forced = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("forced", null);
        if (!TextUtils.isEmpty(forced)) {
            list.add(forced);
        }
        String saved = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("list", "");
        for (String s : saved.split(",")) {
            if (!TextUtils.isEmpty(s) && !list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Uses address ahead of the list ("" or null clears it). */
    public static void setWupAddressByForce(String address) {
        Context c = MttApplication.sContext;
        if (c != null) {
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("forced", address).apply();
        }
    }
}
