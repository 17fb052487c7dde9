package com.tencent.mtt.base.utils;

import android.content.Context;
import android.webkit.WebSettings;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

/**
 * User-agent strings: the platform's default and the one the user picked in settings
 * (0 default, 1 iPhone, 2 iPad, 3 desktop Chrome).
 */
public class UserAgentUtils {

    /** The platform web view's user agent. */
    public static String getDefaultUserAgent() {
        Context c = MttApplication.sContext;
        if (c != null) {
            try {
                return WebSettings.getDefaultUserAgent(c);
            } catch (RuntimeException e) {
            }
        }
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String getUserAgent() {
        return getUserAgentByType(-1);
    }

    public static String getUserAgent(Context context) {
        return getUserAgentByType(-1);
    }

    /** The user agent of a type; -1 means the type chosen in settings. */
    public static String getUserAgentByType(int type) {
        if (type == -1) {
            type = BrowserEngineManager.getInstance().getPrefsStore().getUserAgentType();
        }
        switch (type) {
            case 1:
                return SkinUtils.getString2(R.string.user_agent_iphone);
            case 2:
                return SkinUtils.getString2(R.string.user_agent_ipad);
            case 3:
                return SkinUtils.getString2(R.string.user_agent_desktop);
            default:
                return getDefaultUserAgent();
        }
    }
}
