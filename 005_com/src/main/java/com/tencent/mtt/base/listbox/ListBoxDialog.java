/*
 * Shows a dimmed, untitled dialog that holds an EditableRecyclerView bound to the given adapter
 * and closes when touched outside. The constructor wires the view to the adapter and caps the
 * height at nine row heights. showWithWidth then scrolls to the adapter's first marked item,
 * centres the window with the given width and a height no taller than the cap, and shows it.
 */
package com.tencent.mtt.base.listbox;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

public class ListBoxDialog extends Dialog {

    public static int visibleItemCount = 9;

    private EditableRecyclerView recyclerView;
    /**
     * Replaced in the constructor by nine row heights in pixels.
     */
    private int maxHeight = 830;
    private boolean cancelable = true;
    private Context context = null;

    EditableRecyclerAdapter adapter;

    public ListBoxDialog(Context context, EditableRecyclerAdapter adapter, boolean multiChoice) {
        super(context, R.style.x5_MttFuncWindowTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        recyclerView = new EditableRecyclerView(context, multiChoice, false);
        adapter.attachRecyclerView(recyclerView);
        recyclerView.setBackgroundIds(BackgroundBase.COLOR, com.tencent.mtt.R.color.x5_list_box_bg);
        recyclerView.setEditEnabled(false);
        recyclerView.setAdapter(adapter);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(flp);
        this.adapter = adapter;

        setContentView(recyclerView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Window mWindow = getWindow();
        WindowManager.LayoutParams qwl = mWindow.getAttributes();
        qwl.dimAmount = 0.5f;
        mWindow.setAttributes(qwl);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.setCanceledOnTouchOutside(true);
        // 48 dp at density 2.0 is 96 px per row, so the cap is 96 * 9 = 864 px.
        maxHeight = ListBoxAdapter.dpToPx(context, ListBoxAdapter.itemHeightDp) * visibleItemCount;
        this.context = context;
    }

    public void setListOffset(int offset) {
        recyclerView.itemOffset = offset;
    }

    public void showWithWidth(int width) {
        if (adapter == null)
            return;
        // The adapter must be a ListBoxAdapter here, or the cast throws ClassCastException.
        ListBoxAdapter listBoxAdapter = (ListBoxAdapter) adapter;
        int currentSelected = listBoxAdapter.getSelectedIndex();

        if(listBoxAdapter != null && currentSelected != -1) {
            int y = 0;
            int count = listBoxAdapter.getItemCount();
            // With 20 rows of 96 px: selection 5 gives y = 0; selection 15 leaves 5 rows after it,
            // fewer than 9, so y = (20 - 9) * 96 = 1056; selection 10 leaves 10, so y = 10 * 96 =
            // 960.
            if(currentSelected < visibleItemCount)
                y = 0;
            else if (count - currentSelected < visibleItemCount)
                y = (count - visibleItemCount) * ListBoxAdapter.dpToPx(context, ListBoxAdapter.itemHeightDp);
            else
                y = currentSelected * ListBoxAdapter.dpToPx(context, ListBoxAdapter.itemHeightDp);
            recyclerView.scrollToOffset(0, -y);
        }

        WindowManager.LayoutParams qwl = getWindow().getAttributes();
        qwl.gravity = Gravity.CENTER;
        qwl.x = 0;
        // The smaller of content height and cap: 4 rows of 96 px give 384, below 864, so the
        // window is 384 px tall.
        int height = maxHeight > adapter.getTotalHeight() ? adapter.getTotalHeight() : maxHeight;
        adapter.getItemHeight(0);
        qwl.y = 0;
        qwl.width = width;
        qwl.height = height;
        getWindow().setAttributes(qwl);
        // Any exception from show is caught and ignored, so the call returns without the dialog on
        // screen.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

}
