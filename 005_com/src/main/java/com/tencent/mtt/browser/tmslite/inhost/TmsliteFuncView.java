package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A screen of the phone-cleaning module; the host passes its window's life cycle on.
 */
public abstract class TmsliteFuncView extends LinearLayout {

    public TmsliteFuncView(Context context) {
        super(context);
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();
}
