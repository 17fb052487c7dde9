package com.tencent.mtt.browser;

import android.os.Binder;

/**
 * What BrowserSdkService hands to a client bound with ACTION_WUP. Nothing in this app says which
 * calls an SDK client makes, so the binder answers no transaction codes (Binder's own only).
 */
public class WupBinder extends Binder {
}
