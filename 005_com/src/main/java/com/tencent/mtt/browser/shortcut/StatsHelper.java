package com.tencent.mtt.browser.shortcut;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tencent.mtt.base.stat.StatManager2;

/**
 * Hands links that the browser doesn't show to other apps (dialer, mail, SMS, contacts, market,
 * external apps), and counts what the user did. Page statistics marked dirty are sent at the
 * next upload.
 */
public class StatsHelper {
    private final Context context;
    private boolean dirty;

    public StatsHelper(Context context) {
        this.context = context;
    }

    /** Opens the dialer with the number. */
    public void dial(String number) {
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** Opens a mail to the address. */
    public void sendMail(String address) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /** A phone number picked on a page: the dialer. */
    public void handlePhoneCall(String number) {
        StatManager2.getInstance().reportUserBehavior("N_PHONE_CALL");
        dial(number);
    }

    /** A phone number picked on a page: a message to it. */
    public void handlePhoneSms(String number) {
        StatManager2.getInstance().reportUserBehavior("N_PHONE_SMS");
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    /** A phone number picked on a page: a new contact with it. */
    public void handlePhoneContact(String number) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        start(intent);
    }

    /** A mail address picked on a page: a mail to it. */
    public void handleEmailSend(String address) {
        StatManager2.getInstance().reportUserBehavior("N_EMAIL_SEND");
        sendMail(address);
    }

    /** A mail address picked on a page: a new contact with it. */
    public void handleEmailContact(String address) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        start(intent);
    }

    /** A url that the system handles (rtsp, market:, ...). */
    public void startSystemIntent(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** An app market link: the market app. */
    public void openAppMarketUrl(String url) {
        StatManager2.getInstance().reportUserBehavior("N_APP_MARKET");
        startSystemIntent(url);
    }

    /** A link for another app. */
    public void openExternalUrl(String url) {
        startSystemIntent(url);
    }

    /** Counts one user action. */
    public void report(String item) {
        if (!TextUtils.isEmpty(item)) {
            StatManager2.getInstance().reportUserBehavior(item);
        }
    }

    /** Shares the text and subject of a bundle through the system share sheet. */
    public void processBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtras(bundle);
        start(Intent.createChooser(send, null));
    }

    /** The page statistics changed since the last upload. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Sends the pending statistics if anything changed. */
    public void upload() {
        if (dirty) {
            dirty = false;
            StatManager2.getInstance().flushEvents();
        }
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
