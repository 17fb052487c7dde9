package com.tencent.mtt.browser.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.MttApplication;

/** Keeps a page in WeChat: the title and text go to the WeChat app through the share intent. */
public class WeChatCollector {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void collect(String title, String text) {
        Context context = MttApplication.sContext;
        if (context == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.setPackage(WECHAT_PACKAGE);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(send);
        } catch (ActivityNotFoundException e) {
        }
    }
}
