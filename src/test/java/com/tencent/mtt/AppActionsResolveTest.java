package com.tencent.mtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own open-an-address actions (launcher shortcuts, the copied-URL notification, the game
 * player's links) with an http, https or qb address reach the browser's entry activity.
 */
@RunWith(StartRunner.class)
public class AppActionsResolveTest {

    @Test
    public void ownActionsWithAnAddressResolve() {
        String[] actions = {"VIEW", "SHORTCUT", "VIEW_IN_CURRENT", "VIEW_IN_VALID_WND"};
        String[] urls = {"http://example.com/", "https://example.com/", "qb://home"};
        for (String a : actions) {
            for (String u : urls) {
                Intent i = new Intent("com.tencent.mtt.intl.action." + a, Uri.parse(u)).setPackage("com.tencent.mtt.intl");
                ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                assertNotNull(a + " " + u, r);
                assertEquals(SplashActivity.class.getName(), r.activityInfo.name);
            }
        }
    }
}
