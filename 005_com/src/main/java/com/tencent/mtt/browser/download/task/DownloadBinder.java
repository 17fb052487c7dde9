package com.tencent.mtt.browser.download.task;

import android.os.Binder;

/**
 * What BrowserSdkService hands to a client bound with ACTION_DOWNLOAD. Nothing in this app says
 * which calls an SDK client makes, so the binder answers no transaction codes (Binder's own only).
 */
public class DownloadBinder extends Binder {
}
