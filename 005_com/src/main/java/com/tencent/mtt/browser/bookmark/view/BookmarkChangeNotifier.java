package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mtt.intl.R;

/**
 * Tells the user that the bookmark list changed while it was open (import or sync).
 */
public class BookmarkChangeNotifier {
    private final Context context;
    private Toast toast;

    public BookmarkChangeNotifier(Context context, BookmarkController controller) {
        this.context = context;
    }

    public void show() {
        dismiss();
        toast = Toast.makeText(context, R.string.bookmark_changed, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
