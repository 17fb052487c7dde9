/*
 * Turns a flat list of HistoryDataStore rows into an editable recycler list, where rows flagged
 * isGroup are day headers and the rest each wrap one HistoryEntry. Header rows get a
 * HistoryHeaderView. Visit rows get a vertical pair of TextViews showing the title, or the url
 * when the title is empty, and then the url. The adapter registers itself as its own item
 * listener. Clicks on visits open their url through the window manager, and edit-mode changes go
 * to the controller. Counts and selections skip header rows.
 */
package com.tencent.mtt.browser.history.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.history.HistoryDataStore;
import com.tencent.mtt.browser.history.HistoryEntry;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the history list: a HistoryHeaderView per day, then a title/address row per visit.
 * A click on a visit opens it; in edit mode visits can be checked for deletion.
 */
public class HistoryListAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ENTRY = 1;

    private final HistoryWindowController controller;
    /**
     * Headers and visits interleave in this one list, so an adapter position indexes it directly.
     */
    private ArrayList<HistoryDataStore> rows = new ArrayList<HistoryDataStore>();

    public HistoryListAdapter(HistoryListView listView, boolean isPopup, HistoryWindowController controller) {
        super(listView);
        this.controller = controller;
        setItemListener(this);
    }

    public void setData(ArrayList<HistoryDataStore> rows) {
        // A null argument becomes an empty list, so getItemCount and the loops below never meet
        // null.
        this.rows = rows == null ? new ArrayList<HistoryDataStore>() : rows;
    }

    /** The number of visits (header rows not counted). */
    public int getDataCount() {
        int count = 0;
        for (HistoryDataStore row : rows) {
            if (!row.isGroup) {
                count++;
            }
        }
        return count;
    }

    /** The checked visits. */
    public List<HistoryEntry> getSelectedItems() {
        List<HistoryEntry> list = new ArrayList<HistoryEntry>();
        for (Integer pos : getCheckedPositions()) {
            // Positions past the current rows and header positions are skipped, so only visit
            // entries come back.
            if (pos.intValue() < rows.size() && !rows.get(pos.intValue()).isGroup) {
                list.add(rows.get(pos.intValue()).entry);
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemHeight(int position) {
        // An out-of-range position reports height 0 instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position).height : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isGroup ? TYPE_HEADER : TYPE_ENTRY;
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditableViewHolder holder = new EditableViewHolder();
        Context context = parent.getContext();
        if (viewType == TYPE_HEADER) {
            holder.contentView = new HistoryHeaderView(context);
            // Headers are neither selectable nor editable, so edit mode never checks them.
            holder.selectable = false;
            holder.editable = false;
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
            holder.contentView = row;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int flags) {
        super.onBindViewHolder(holder, position, flags);
        HistoryDataStore item = rows.get(position);
        if (item.isGroup) {
            ((HistoryHeaderView) holder.contentView).setTitle(item.title);
        } else {
            LinearLayout row = (LinearLayout) holder.contentView;
            // With an empty or null name the first line falls back to the url, so both lines show
            // the url.
            String title = item.entry.getName();
            ((TextView) row.getChildAt(0)).setText(TextUtils.isEmpty(title) ? item.entry.url : title);
            ((TextView) row.getChildAt(1)).setText(item.entry.url);
        }
    }

    @Override
    public void onEditModeChanged(int mode) {
        // Only mode 1 turns edit mode on; any other value turns it off.
        controller.setEditMode(mode == 1);
    }

    @Override
    public void onItemClick(View view, int position, EditableViewHolder holder) {
        // Header rows and positions outside the rows are ignored, so a click there does nothing.
        if (position < 0 || position >= rows.size() || rows.get(position).isGroup) {
            return;
        }
        String url = rows.get(position).entry.url;
        // A visit with an empty url opens nothing.
        if (!TextUtils.isEmpty(url)) {
            BrowserEngineManager.getInstance().getWindowManager().openUrl(url, (byte) 3);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false leaves long clicks unhandled by this adapter.
        return false;
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {
    }

    @Override
    public void onItemEditClick(View view, int position, EditableViewHolder holder) {
    }
}
