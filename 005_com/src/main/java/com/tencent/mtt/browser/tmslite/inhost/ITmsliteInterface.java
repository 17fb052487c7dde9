package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;
import android.view.View;

/**
 * Entry of the phone-cleaning module: func 1 is rubbish clean, 2 is app close.
 */
public interface ITmsliteInterface {
    String getVersion();

    View getFuncView(Context context, byte func);
}
