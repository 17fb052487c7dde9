/*
 * Shared base for activities that open an externally launched file inside a function window.
 * onCreate cleans the intent extras, sets up the plugin service and reader manager, and then,
 * unless checkShuttingStatus(false) returns true, registers a permission check. When the check
 * succeeds, it calls the subclass's openWindow once and registers the activity with
 * FunctionWindowManager under the returned id. Subclasses turn intents into reader bundles through
 * parseIntent, which calls parseSdkIntent for the SDK action and parseLocalIntent for everything
 * else. A later intent replaces the window's parameters only when its uid differs from the current
 * one.
 */
package com.tencent.mtt.external.reader.thirdcall;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.permission.PermissionCallback;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.external.reader.ReaderManager;

public abstract class ThirdCallBaseReaderActivity extends QbActivityBase {

    /**
     * Keys of the extras an SDK caller puts in the launch intent; the dispatch activity and the
     * reader subclasses read them from the intent's extras bundle.
     */
    public static final String KET_READER_SDK_TYPE = "key_reader_sdk_type";
    public static final String KET_READER_SDK_URL = "key_reader_sdk_url";
    public static final String KET_READER_SDK_PATH = "key_reader_sdk_path";
    public static final String KET_READER_SDK_EXTENSION = "key_reader_sdk_format";
    public static final String KET_READER_SDK_PACKAGENAME = "key_reader_sdk_package";
    public static final String KET_READER_SDK_CHANNELID = "ChannelID";
    public static final String KET_READER_SDK_ID = "key_reader_sdk_id";
    public static final String KET_READER_HTTP_REFER = "key_reader_http_refer";
    public static final String KET_READER_SDK_SHARE = "key_reader_sdk_share";
    public static final String KET_READER_SDK_EXTRALS = "key_reader_sdk_extrals";
    public static final String KET_READER_UID = "key_reader_uid";
    public static final String READER_REQ_FEATURE_KEY = "REQ_FEATURE_ID";
    /**
     * Intent action that marks an SDK launch; parseIntent and the dispatch activity compare
     * getAction() with it to choose SDK parsing over data-URI parsing.
     */
    public static final String ACTION_FROM_OTHERAPP = "com.tencent.mtt.intl.action.sdk.document";

    /**
     * Values of the KET_READER_SDK_TYPE extra; of the shown readers, only the music reader checks
     * KET_READER_SDK_TYPE_FromQB.
     */
    public static final int KET_READER_SDK_TYPE_LOCAL = 0;
    public static final int KET_READER_SDK_TYPE_ONLINE = 1;
    public static final int KET_READER_SDK_TYPE_FromQB = 2;

    /**
     * Values callers may put under KET_READER_SDK_ID; readers pass that id to
     * ReaderFromMapper.getFrom and into statistics keys such as "N347_" plus the id.
     */
    public static final int KET_READER_THIRD_TYPE_WX = 1;
    public static final int KET_READER_THIRD_TYPE_QQ = 2;
    public static final int KET_READER_THIRD_TYPE_TBS = 3;
    public static final int KET_READER_THIRD_TYPE_SDK = 4;
    /**
     * Set by a subclass's openWindow; it stays null until then, and onBackPressed and
     * handleNewIntent both check for null before using it.
     */
    protected FunctionWindow functionWindow;
    /**
     * -1 means openWindow has not run yet; the permission callback checks it so that a repeated
     * onResult does not open a second window.
     */
    private int windowId = -1;

    /**
     * Bundle parsed from the current intent; handleNewIntent compares its KET_READER_UID with that
     * of each new intent.
     */
    protected Bundle readerParams = null;
    private PermissionCallback permissionChecker;

    @Override
    protected boolean shouldTintSystemBarColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are cleaned before super.onCreate runs, so the superclass already sees the
        // cleaned intent.
        IntentRouter.sanitizeExtras(getIntent());
        super.onCreate(savedInstanceState);

        BrowserEngineManager.getInstance().getPluginFactory().setLocalPluginServiceImpl(
                PluginService.getInstance());
        ReaderManager.getInstance().initialize();

        // If checkShuttingStatus(false) is true, no permission check is registered and no window
        // is opened.
        if (!checkShuttingStatus(false)) {
            permissionChecker = PermissionCallback.create(4);
            registerPermissionCheck(permissionChecker, new PermissionCallback.PermissionCheckListener() {
                @Override
                public void onResult(boolean isFirstGranted) {
                    // openWindow must store readerParams and functionWindow before it returns; the
                    // returned id is then used to register this activity.
                    if (windowId == -1) {
                        windowId = openWindow();
                        if (getIntent() != null) {
                            FunctionWindowManager.getInstance().addActivity(
                                    ThirdCallBaseReaderActivity.this, windowId, false);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    ThirdCallBaseReaderActivity.this.finish();
                }
            });

            DeviceUtils.applyWindowFlags(this);
        }
    }

    /**
     * Subclasses parse getIntent() into readerParams, create functionWindow and return its id;
     * when parsing yields null they call finish() and return -1.
     */
    protected abstract int openWindow();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentRouter.sanitizeExtras(intent);
        handleNewIntent(intent);
    }

    /**
     * The window is updated only when both bundles exist, both uids are non-null, they differ
     * ignoring case, and a window exists. For example, uid "a.PDF" against "A.pdf" counts as the
     * same file, and the window is left unchanged.
     */
    protected void handleNewIntent(Intent intent) {
        Bundle newParams = parseIntent(intent);
        if ((readerParams != null) && (newParams != null)) {
            String currentUid = readerParams.getString(KET_READER_UID);
            String newUid = newParams.getString(KET_READER_UID);
            if ((currentUid != null) && (newUid != null) && (!currentUid.equalsIgnoreCase(newUid))
                    && (functionWindow != null)) {
                functionWindow.updateParams(newParams);
                readerParams = newParams;
            }
        }
    }

    protected Bundle parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        Bundle bundle = null;

        // An SDK caller marks its intent with the action; any other action, including none, goes
        // to data-URI parsing.
        if (ACTION_FROM_OTHERAPP.equals(intent.getAction())) {
            bundle = parseSdkIntent(intent);
        } else {
            bundle = parseLocalIntent(intent);
        }

        // The launch is reported for every non-null intent, whether or not parsing produced a
        // bundle.
        IntentRouter.reportLaunch(intent, null, null, null, null);
        if (bundle != null) {
            bundle.putBoolean("fullscreen", true);
        }

        return bundle;
    }

    /**
     * Default for readers that do not accept SDK launches: returning null makes openWindow finish
     * the activity.
     */
    protected Bundle parseSdkIntent(Intent intent) {
        return null;
    }


    protected Bundle parseLocalIntent(Intent intent) {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // With a window, back handling is passed to it with argument 1; without one, the activity
        // simply closes.
        if (functionWindow != null) {
            functionWindow.handleBack(1);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
