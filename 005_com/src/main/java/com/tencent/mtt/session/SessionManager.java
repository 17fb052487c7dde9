package com.tencent.mtt.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.fastlink.FastLinkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's session and what the browser keeps for it: its home page, the address
 * to reopen at the next start and the fast links synced for it. Kept in the "browser_session"
 * preferences; without an account there is no session and no synced links.
 */
public class SessionManager
{
    /** A signed-in account. */
    public static class Session
    {
        public final String account;

        Session(String account)
        {
            this.account = account;
        }
    }

    private static SessionManager sInstance;

    public static synchronized SessionManager getInstance()
    {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public static SessionManager getDefaultInstance()
    {
        return getInstance();
    }

    private SharedPreferences prefs()
    {
        return MttApplication.sContext.getSharedPreferences("browser_session", Context.MODE_PRIVATE);
    }

    /** The signed-in account's session, or null when nobody is signed in. */
    public Session getSession()
    {
        String account = prefs().getString("account", null);
        return account == null ? null : new Session(account);
    }

    public Session getActiveSession()
    {
        return getSession();
    }

    /** The account's home page, or null for the browser's own. */
    public String getHomePageUrl()
    {
        return getSession() == null ? null : prefs().getString("home_page_url", null);
    }

    /** The address to show instead of the home page when a window opens, or null. */
    public String getPendingUrl()
    {
        return prefs().getString("pending_url", null);
    }

    /** The fast links synced for the account (offline: the copy kept on the device). */
    public List<FastLinkItem> getFastLinks(boolean offline)
    {
        return new ArrayList<FastLinkItem>();
    }
}
