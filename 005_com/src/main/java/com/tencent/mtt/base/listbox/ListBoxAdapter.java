/*
 * Adapts a list of ListItem entries into a recycler list of fixed-height rows shown in a
 * ListBoxDialog, and sends the user's choice back to the web view. setItems stores the entries,
 * sizes the dialog to 70% of the screen width and records the first entry whose marked flag is
 * set. setDialog must then be called so that a dismissal reports to the web view. In single-choice
 * mode a click on an enabled row replies with its position and closes the dialog; in multi-choice
 * mode the reply is built on dismissal from the adapter's checked positions.
 */
package com.tencent.mtt.base.listbox;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder.ItemMode;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

public class ListBoxAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener {
    public static int iconPaddingDp = 17;
    public static int itemHeightDp = 48;
    public static int textPaddingDp = 16;
    private Context context = null;
    ListBoxDialog dialog = null;
    IX5WebView webView = null;
    boolean multiSelect = false;
    private List<ListItem> items = null;
    private int itemHeight = 0;
    /**
     * Stays -2 until a row is clicked, so the dismiss listener can tell a dismissal with no choice
     * apart from one that follows a click.
     */
    int selectedIndex = -2;
    private int contentHeight = 0;
    private int lastHeight = 0;
    /**
     * Position of the first marked entry, or -1 when none is marked; set by setItems and read by
     * ListBoxDialog to choose the starting scroll.
     */
    private int initialSelection = -1;

    public ListBoxAdapter(Context context, IX5WebView webView, boolean multiSelect) {
        super(null);
        this.context = context;
        this.webView = webView;
        this.multiSelect = multiSelect;
        items = new ArrayList<ListItem>();
        itemHeight = dpToPx(context, itemHeightDp);
        setItemListener(this);
    }

    /**
     * Returns the first marked position from setItems, not the clicked row held in selectedIndex.
     */
    public int getSelectedIndex() {
        return initialSelection;
    }

    public void setDialog(ListBoxDialog dialog) {
        this.dialog = dialog;
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dl) {
                if(multiSelect) {
                    // One flag per item, true only at checked positions: with 5 items and checked
                    // positions 1 and 3 the reply is false, true, false, true, false.
                    boolean[] selectArray = new boolean[getItemCount()];

                    for(int i = 0; i < getItemCount(); i++) {
                        selectArray[i] = false;
                    }
                    ArrayList<Integer> indexList = getCheckedPositions();

                    if(indexList != null && indexList.size() > 0) {
                        for(int i = 0; i < indexList.size(); i++) {
                            selectArray[indexList.get(i)] = true;
                        }
                    }
                    webView.replyMultiListBox(getItemCount(), selectArray);
                } else if(selectedIndex == -2) {
                    // After a click, onItemClick has already replied, so only a dismissal without
                    // a choice replies here.
                    webView.replyListBox(selectedIndex);
                }
                ListBoxAdapter.this.dialog.dismiss();
            }
        });
    }

    /**
     * The value given here is stored both as contentHeight and lastHeight; setItems passes the
     * list width, which showWithWidth later applies as the window width.
     */
    void setContentHeight(int height) {
        contentHeight = height;
        lastHeight = contentHeight;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public int getItemSpan(int position) {
        return Integer.MAX_VALUE - 104;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        // Must run before showWithWidth, which reads both the stored width and initialSelection.
        setContentHeight(computeListWidth(this.items, dpToPx(context, textPaddingDp)));
        initialSelection = -1;
        // Stops at the first marked entry, so with several marked only the lowest index is kept.
        for(int i = 0; i < this.items.size(); i++) {
            if(this.items.get(i).marked) {
                initialSelection = i;
                break;
            }
        }
    }
    
    /**
     * The width comes only from the display: a 1080-pixel-wide display gives (int)(1080 * 0.7) =
     * 756.
     */
    private int computeListWidth(List<ListItem> items, int contentPadding) {
        WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth =  wm.getDefaultDisplay().getWidth();
        return (int)(screenWidth * 0.7);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemHeight(int position) {
        return itemHeight;
    }

    @Override
    public int getTotalHeight() {
        // Every row has the same height, so the total is a product: 48 dp at density 3.0 is 144
        // px, and 10 items give 1440 px; ListBoxDialog caps the window at nine rows.
        return itemHeight * items.size();
    }

    /**
     * The result is truncated, not rounded: 17 dp at density 2.75 gives 46.75, which becomes 46.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    @Override
    public void onItemClick(View view, int position, EditableViewHolder viewHolder) {
        if(view == null)
            return;
        // Multi-choice rows only toggle their check; the reply is sent when the dialog is
        // dismissed.
        if(multiSelect)
            return;

        ListItemView listItemView = (ListItemView) viewHolder.contentView;
        // Returns true for a disabled row, so a click on it neither replies nor closes the dialog.
        if(listItemView.buildCache()) 
            return;

        // Taking the position from the row view sets selectedIndex off -2, so the dismiss listener
        // that dismiss() triggers does not send a second reply.
        selectedIndex = listItemView.getEllipsizedText();

        if(webView != null)
            webView.replyListBox(selectedIndex);
        dialog.dismiss();
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Emphasized entries get type 1001 and all others 1002; onCreateViewHolder uses the type
        // to pick the row's left padding.
        if(items.get(position).emphasized)
            return 1001;
        return 1002;
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int contentWidth = 12;
        // Type 1002 rows get iconPaddingDp (17 dp) of left padding, and type 1001 rows keep 12 dp.
        if(viewType == 1002)
            contentWidth = iconPaddingDp;

        EditableViewHolder viewHolder = new EditableViewHolder();
        viewHolder.contentView = new ListItemView(context, dpToPx(context, contentWidth));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int payload) {
        holder.setItemMode(ItemMode.DEFAULT);
        super.onBindViewHolder(holder, position, payload);
        ListItem item = items.get(position);
        ((ListItemView) holder.contentView).bind(item.text, item.selected, item.enabled, item.emphasized, textPaddingDp, position);
    }

    @Override
    public void onItemDoubleClick(View v, int pos, EditableViewHolder vh) {
    }
}
