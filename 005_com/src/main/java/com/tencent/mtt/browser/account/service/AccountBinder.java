package com.tencent.mtt.browser.account.service;

import android.os.Binder;

/**
 * What BrowserService hands to a client bound with ACTION_ACCOUNT. Nothing in this app says which
 * calls a client makes (there is no account sign-in here), so the binder answers no transaction
 * codes (Binder's own only).
 */
public class AccountBinder extends Binder {
}
