package com.tencent.mtt.external.download;

import com.tencent.mtt.intl.R;

/**
 * String resource ids of the plain share channels.
 */
public final class StringRes {
    public static final int share_default_title = R.string.share_default_title;
    public static final int share_done_toast = R.string.share_done_toast;
    public static final int share_unsupported_title = R.string.share_unsupported_title;

    private StringRes() {
    }
}
