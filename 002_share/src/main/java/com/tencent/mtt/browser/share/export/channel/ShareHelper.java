package com.tencent.mtt.browser.share.export.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * Builds share intents and lists the apps that take them.
 */
class ShareHelper {
    private final Context context;
    private List<ResolveInfo> resolveInfos;

    ShareHelper(Context context) {
        this.context = context;
    }

    /** The activities that take a text share, looked up once. */
    List<ResolveInfo> getResolveInfos() {
        if (resolveInfos == null && context != null) {
            resolveInfos = context.getPackageManager().queryIntentActivities(
                    createShareIntent(0, null, "", null, null, null), 0);
        }
        return resolveInfos;
    }

    /**
     * An image share (type/* image with the file as stream) when filename names a file of an image
     * share (target 1), else a text share of the url, or the title when there is no url.
     */
    static Intent createShareIntent(int target, String title, String url, String shareTitle,
            String desc, String filename) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (target == 1 && !TextUtils.isEmpty(filename)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
        } else {
            intent.setType("text/plain");
        }
        String text = !TextUtils.isEmpty(url) ? url : title;
        if (!TextUtils.isEmpty(desc) && !desc.equals(shareTitle)) {
            text = TextUtils.isEmpty(text) ? desc : desc + "\n" + text;
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        }
        return intent;
    }

    /** Sends the share straight to one app (and activity when given). */
    void share(int target, String title, String url, String filename, String shareTitle,
            String desc, String packageName, String className) {
        Intent intent = createShareIntent(target, title, url, shareTitle, desc, filename);
        if (className != null) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
