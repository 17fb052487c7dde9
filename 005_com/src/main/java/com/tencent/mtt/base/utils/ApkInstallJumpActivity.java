/*
 * Relays a launch. When the starting intent's data string contains "install", prepareTarget vets
 * and edits the Intent held in the extra of that name, and this activity then starts it. The check
 * and the launch run in a background task posted from onCreate, which returns at once. Every path,
 * including a thrown exception, ends in finish().
 */
package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.boot.function.IntentRouter;

// Starts the intent carried in the "install" extra, then closes itself.
public class ApkInstallJumpActivity extends Activity
{
    public static final String INSTALL = "install";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        IntentRouter.sanitizeExtras(getIntent());
        super.onCreate(savedInstanceState);
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {

            @Override
            public void doRun()
            {
                try
                {
                    // A missing data string starts nothing and closes the activity.
                    String data = getIntent().getDataString();
                    // The data string is only a gate and may match anywhere, e.g. a URI ending in
                    // "?install" passes; the target itself always comes from the extra.
                    if (data == null || !data.contains(INSTALL))
                    {
                        finish();
                        return;
                    }
                    if (data.contains(INSTALL))
                    {
                        // A missing extra yields null, which prepareTarget rejects; an extra of
                        // another type fails the cast and lands in the catch block.
                        Intent intent = getIntent().getParcelableExtra(INSTALL);
                        // A rejected target starts nothing and closes the activity.
                        if (!prepareTarget(intent))
                        {
                            finish();
                            return;
                        }
                        ApkInstallJumpActivity.this.startActivity(intent);
                        finish();
                        AppShutManager.tryExit();
                    }
                }
                catch (Exception e)
                {
                    finish();
                    return;
                }
            }
        });
    }

    private boolean prepareTarget(Intent intent)
    {
        if (intent == null)
        {
            return false;
        }
        // Clearing the selector first makes resolveActivityInfo and startActivity both go by the
        // intent's own component, action and data, so the activity checked below is the one
        // launched.
        intent.setSelector(null);
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        if (info == null)
        {
            return false;
        }
        // Screens of this same package pass only when exported, so the relay cannot open one that
        // other apps could not start directly.
        if (getPackageName().equals(info.packageName) && !info.exported)
        {
            return false;
        }
        // Permission-protected activities are never started on behalf of the incoming intent.
        if (info.permission != null)
        {
            return false;
        }
        // For a non-system target, or one with unknown application info, the four URI grant flags
        // are cleared, e.g. flags 0x10000001 (NEW_TASK plus READ grant) become 0x10000000; system
        // apps keep the flags as given.
        if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
        {
            int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
            intent.setFlags(intent.getFlags() & ~grantFlags);
        }
        return true;
    }
}
