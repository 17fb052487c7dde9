/*
 * Turns arrays of option texts and flags into ListItem entries, shows them in a ListBoxDialog, and
 * keeps the latest dialog so dismiss can close it. An empty text array replies -2 to the web view
 * at once and shows no dialog. Single choice checks no rows; multi choice pre-checks the selected
 * positions and sets a list offset of 1. The steps run as setItems, then dialog creation,
 * setDialog and showWithWidth, because showWithWidth reads the width and first marked position
 * that setItems computes.
 */
package com.tencent.mtt.base.listbox;

import android.content.Context;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

public class ListBoxController {
    public IX5WebView webView = null;
    private ListBoxDialog dialog = null;

    public ListBoxController(IX5WebView webView) {
        this.webView = webView;
    }

    /**
     * The marked array must be at least as long as texts; an entry equal to 1 sets that item's
     * marked flag.
     */
    public void showSingleChoice(Context context, String[] texts, int[] marked, int[] disabled, int selected) {

        if (webView == null || context == null) {
            return;
        }

        if(texts.length <= 0) {
            // -2 is the same value the adapter sends when a dialog closes without a choice.
            webView.replyListBox(-2);
        } else {
            ListBoxAdapter adapter = new ListBoxAdapter(context, webView, false);
            List<ListItem> items = new ArrayList<ListItem>();

            for (int i = 0; i < texts.length; i++)
                items.add(new ListItem(texts[i], selected == i, marked[i] == 1, false, selected == i));

            adapter.setItems(items);
            dialog = new ListBoxDialog(context, adapter, false);

            adapter.setDialog(dialog);
            dialog.showWithWidth(adapter.getContentHeight());
        }
    }

    public void showMultiChoice(Context context, String[] texts, int[] marked, int[] disabled, int[] selected) {


        if (webView == null)
            return;
        if(texts.length <= 0) {
            webView.replyListBox(-2);
            return;
        }

        ListBoxAdapter adapter = new ListBoxAdapter(context, webView, true);
        List<ListItem> items = new ArrayList<ListItem>();
        boolean selectedIndices[] = new boolean[texts.length];

        for (int i = 0, sz = selectedIndices.length; i < sz; i++)
            selectedIndices[i] = false;
        // Each value in selected must be a valid index into texts, or an
        // ArrayIndexOutOfBoundsException is thrown; with 4 texts and selected {0, 2} the flags are
        // true, false, true, false.
        for (int i = 0; i < selected.length; i++)
            selectedIndices[selected[i]] = true;
        for (int i = 0; i < texts.length; i++) {
            items.add(new ListItem(texts[i], selectedIndices[i], marked[i] == 1, true, selectedIndices[i]));
            if(selectedIndices[i])
                adapter.setItemChecked(i, true);
        }

        adapter.setItems(items);
        dialog = new ListBoxDialog(context, adapter, true);

        adapter.setDialog(dialog);
        dialog.setListOffset(1);
        dialog.showWithWidth(adapter.getContentHeight());
    }

    /**
     * Closes only the most recently shown dialog, and only while it is showing; before any show
     * this does nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
