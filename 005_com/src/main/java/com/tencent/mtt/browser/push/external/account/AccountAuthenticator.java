/*
 * Registers an account type with the system and refuses every account operation. Each override
 * returns null without using the AccountAuthenticatorResponse: nothing is added, confirmed,
 * updated or issued, and no token label or feature answer is given.
 */
package com.tencent.mtt.browser.push.external.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The account type that lets the system run the browser's sync adapter (a periodic wake-up). It
 * holds no credentials: every request is answered with nothing.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The context is only handed to the superclass; this class keeps no state.
     */
    public AccountAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        // No account is created and no screen is started to create one.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        // No auth token ever exists for this type.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
