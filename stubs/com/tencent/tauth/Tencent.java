// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): shareToQQ / shareToQzone hand the
// share to the installed QQ app as a plain ACTION_SEND and answer onComplete; without QQ (or
// QZone) installed they answer onError, as the SDK does when it can't reach the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return context == null ? null : new Tencent(appId, context.getApplicationContext());
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, "com.tencent.mobileqq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String pkg = installed("com.qzone") ? "com.qzone" : "com.tencent.mobileqq";
        send(activity, params, pkg, listener);
    }

    private boolean installed(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void send(Activity activity, Bundle params, String pkg, IUiListener listener) {
        if (!installed(pkg)) {
            if (listener != null) {
                listener.onError(new UiError(-1, pkg + " is not installed", appId));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        // Only the title and targetUrl keys reach QQ, as plain text; the real SDK also uses keys
        // such as summary and imageUrl.
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("targetUrl"));
        try {
            activity.startActivity(intent);
            if (listener != null) {
                // Answered with null as soon as the activity starts, while the real SDK reports
                // the result only after the user comes back from QQ.
                listener.onComplete(null);
            }
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(new UiError(-2, e.toString(), appId));
            }
        }
    }
}
