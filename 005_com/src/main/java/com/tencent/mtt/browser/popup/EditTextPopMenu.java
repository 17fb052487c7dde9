package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The long-press menu of a page's edit field: load images again (id 2) or stop loading them (4),
 * whichever is off now, and open the web address copied last (32). Clicks go to the listener.
 */
public class EditTextPopMenu extends PopupMenu {
    static final int ID_IMAGES_ON = 2;
    static final int ID_IMAGES_OFF = 4;
    static final int ID_OPEN_COPIED = 32;

    private final MttEditTextViewNew editText;
    private final IX5WebView webView;

    public EditTextPopMenu(Context context, boolean showTitle, MttEditTextViewNew editText,
            View.OnClickListener listener, IX5WebView webView) {
        super(context, showTitle, true);
        this.editText = editText;
        this.webView = webView;
        boolean loadImages = BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
        if (loadImages) {
            createMenuItem(ID_IMAGES_OFF, listener).setText(SkinUtils.getString2(R.string.setting_no_image));
        } else {
            createMenuItem(ID_IMAGES_ON, listener).setText(SkinUtils.getString2(R.string.load_image_dialog_title));
        }
        if (!TextUtils.isEmpty(BrowserEngineManager.getInstance().getMemoryCache().getLastUrl())) {
            createMenuItem(ID_OPEN_COPIED, listener).setText(SkinUtils.getString2(R.string.x5_pop_menu_paste));
        }
    }
}
