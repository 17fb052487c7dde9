package com.tencent.mtt.browser.push.service;

import android.content.Context;

/**
 * Which push server the service asks: the test one ("push_server_test" setting) or the normal one
 * ("push_server"), both in the "push_settings" preferences.
 */
public class PushEnvSettings {
    static final String KEY_TEST_ENV = "push_test_env";

    public static boolean isPushTestEnv(Context context) {
        return PushRemoteService.prefs(context).getBoolean(KEY_TEST_ENV, false);
    }

    public static void setPushTestEnv(Context context, boolean test) {
        PushRemoteService.prefs(context).edit().putBoolean(KEY_TEST_ENV, test).apply();
    }
}
