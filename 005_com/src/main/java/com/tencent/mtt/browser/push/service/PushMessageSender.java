package com.tencent.mtt.browser.push.service;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.MttApplication;

/**
 * Sends a message (JSON such as {"type":"setting_pref"}) from the browser to the push service.
 */
public class PushMessageSender {
    public static final String ACTION_MESSAGE = "com.tencent.mtt.intl.action.service.ACTION_MESSAGE";
    private static PushMessageSender sInstance;

    public static synchronized PushMessageSender getInstance() {
        if (sInstance == null) {
            sInstance = new PushMessageSender();
        }
        return sInstance;
    }

    /** Delivered to a running service; start also starts the service when it is not running. */
    public void send(String message, boolean start) {
        Context context = MttApplication.sContext;
        if (context == null || (!start && PushRemoteService.getInstance() == null)) {
            return;
        }
        context.startService(new Intent(context, PushRemoteService.class).setAction(ACTION_MESSAGE)
                .putExtra("msg", message));
    }
}
