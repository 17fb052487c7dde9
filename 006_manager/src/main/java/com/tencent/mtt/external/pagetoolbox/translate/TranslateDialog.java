/*
 * A single-label dialog. A tap looks up the window manager's current page, hands that page's URL
 * and the dialog's context to the toolbox manager's translate task, then closes.
 */
package com.tencent.mtt.external.pagetoolbox.translate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.external.pagetoolbox.manager.PageToolBoxManager;

/** The page toolbox's translate sheet: a tap translates the current page. */
public class TranslateDialog extends Dialog {
    /**
     * The context is final because the click listener captures it for startTranslateTask.
     */
    public TranslateDialog(final Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.translate_page));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageController page = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
                // With no current page nothing is started, but the dialog still dismisses below.
                if (page != null) {
                    PageToolBoxManager.getInstance().startTranslateTask(context, page.getUrl());
                }
                dismiss();
            }
        });
        setContentView(label);
    }
}
