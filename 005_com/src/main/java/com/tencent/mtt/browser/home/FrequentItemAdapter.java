/*
 * Lists HistoryEntry records one per row in an EditableRecyclerView. Each row is an ImageTextView
 * showing the site icon and the entry name. A tap opens the entry's url. A long press shows a
 * delete popup at the row's left edge and records the position in selectedPosition. Tapping the
 * popup's id-1 button removes that entry from the browser data cache's history and then from the
 * list. The total height is simply the row count times the fixed item height.
 */
package com.tencent.mtt.browser.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.edittext.PopupMenu;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.history.HistoryEntry;
import com.tencent.mtt.browser.fastlink.FastLinkIconProvider;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

import java.util.List;

public class FrequentItemAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener {
    /**
     * Read once per adapter and used for every position; getTotalHeight multiplies it by the entry
     * count.
     */
    final int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.home_frequence_item_height);
    /**
     * Holds the list reference passed to setItems; deleteFrequent removes entries from that same
     * list.
     */
    List<HistoryEntry> items;
    PopupMenu deleteMenu = null; // 删除弹出菜单
    /**
     * Stays -1 until a long press sets it; deleteFrequent removes the entry at this position.
     */
    int selectedPosition = -1;

    public FrequentItemAdapter(EditableRecyclerView view) {
        super(view);
        setItemListener(this);
    }

    public boolean isMenuShowing() {
        return deleteMenu != null && deleteMenu.isMenuShowing();
    }

    public void hideMenu(){
        if(deleteMenu != null && deleteMenu.isMenuShowing()){
            deleteMenu.dismissMenu();
        }
    }

    /**
     * Unlike FastLinkAdapter.setLinks, this notifies the view of the new data at once.
     */
    public void setItems(List<HistoryEntry> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Builds one row: a single-line, end-ellipsized title with a left text margin and an image
     * sized square to the title height. onThemeChanged is called once after setup.
     */
    View createTitleView(Context context) {
        ImageTextView view = new ImageTextView(context);
        view.setContentOrientation(0);
        // Single-line is set on both the inner TextView and the wrapper's text settings.
        view.getTextView().setSingleLine(true);
        view.setTextSingleLine(true);
        view.setTextEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize((float) SkinUtils.getDimensionPixelSize2(R.dimen.common_fontsize_t1));
        view.setTextColorIds(com.tencent.mtt.R.color.theme_common_color_a2, com.tencent.mtt.R.color.theme_menu_item_text_pressed, 0, 0x7F);
        view.setTextLayoutGravity(Gravity.LEFT);

        int height = SkinUtils.getDimensionPixelSize2(R.dimen.home_frequence_title_height);
        view.setTextLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setTextMargins(SkinUtils.getDimensionPixelSize2(R.dimen.dp_8), 0, 0, 0);
        view.setImageScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        view.setFocusable(true);
        view.setPressable(true);
        // Square image whose side equals the text layout height.
        view.setImageSize(height, height);
        view.setContentGravity(Gravity.CENTER_VERTICAL);
        view.onThemeChanged();

        return view;
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditableViewHolder mHolder = new EditableViewHolder();
        mHolder.contentView = createTitleView(parent.getContext());
        return mHolder;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int offset) {
        super.onBindViewHolder(holder, position, offset);
        HistoryEntry item = items.get(position);
        // Nothing is cached on the entry; the icon is fetched from the provider by url on every
        // bind.
        Bitmap icon = FastLinkIconProvider.getInstance().getIcon(items.get(position).url);
        ImageTextView view = (ImageTextView) holder.contentView;
        view.setText(item.getName());
        view.setImage(icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemHeight(int position) {
        // Returns the same height for every position, with no range check.
        return itemHeight;
    }

    @Override
    public int getTotalHeight() {
        // A null or empty list gives 0.
        if (items == null || items.size() < 1) {
            return 0;
        }

        int headerViewsCount = items.size();
        // One entry per row, so 6 entries give 6 * itemHeight.
        return headerViewsCount * itemHeight;
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {

    }

    @Override
    public void onItemClick(View v, int position, EditableViewHolder holder) {
        HistoryEntry item = items.get(position);
        BrowserEngineManager.getInstance().getWindowManager().openUrl(item.url, (byte) 2);
    }

    @Override
    public void onItemEditClick(View view, int position, EditableViewHolder holder) {

    }

    private void deleteFrequent() {
        HistoryEntry item = items.get(selectedPosition);
        // The local list and the view change only when the data cache reports the history removal
        // succeeded; a failure shows a toast.
        boolean ret = BrowserEngineManager.getInstance().getDataCache().removeHistory(item);
        if (ret) {
            items.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
        } else {
            ToastUtils.show(R.string.delete_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike FastLinkAdapter, the delete is handled before super.onClick runs.
        int id = v.getId();
        switch (id) {
            case 1:
                hideMenu();
                deleteFrequent();
                break;
        }
        super.onClick(v);
    }

    public boolean onItemLongClick(View v, int position) {
        if (v != null) {
            showMenu(v);
            // The position is recorded after the menu is shown; deleteFrequent only reads it on a
            // later button click.
            selectedPosition = position;
        }

        return true;
    }

    void createMenu() {
        // Built with the no-arg constructor and configured by setters; the button is attached
        // later with setMenuContent.
        deleteMenu = new PopupMenu();
        deleteMenu.setMenuFocusable(true);
        // A tap outside the popup closes it without deleting.
        deleteMenu.setOutsideDismiss(true);
        deleteMenu.setMenuBackground(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.video_transparent));

        int deleteWidth = SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_home_delete_width);
        int popHeight = SkinUtils.getDimensionPixelSize2(R.dimen.dp_32);
        StateTextView tv = new StateTextView(MttApplication.sContext);
        deleteMenu.setMenuWidth(deleteWidth);
        deleteMenu.setMenuHeight(popHeight);
        tv.setClickable(true);
        tv.setOnClickListener(this);
        tv.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.dp_13));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must match case 1 in onClick, or the delete tap is ignored.
        tv.setId(1);
        tv.setText(SkinUtils.getString2(R.string.delete));
        tv.setStateDrawable(com.tencent.mtt.R.drawable.home_fast_delete, 0, com.tencent.mtt.R.drawable.home_fast_delete_press, 0);

        deleteMenu.setMenuContent(tv);

        // pop-up menu event
        tv.setFocusableInTouchMode(true);
        // Closes the popup when the back key goes down; returning false leaves the event
        // unconsumed.
        tv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    deleteMenu.dismissMenu();
                }
                return false;
            }
        });
    }

    void showMenu(View v) {
        if (deleteMenu == null) {
            createMenu();
        }

        int[] xy = new int[2];
        v.getLocationOnScreen(xy);

        Point mXy = new Point();
        // Aligns the menu's left edge with the row's left edge on screen and puts its top 24dp
        // above the row's top.
        mXy.x = xy[0];
        mXy.y = xy[1] - SkinUtils.getDimensionPixelSize2(R.dimen.dp_24);
        deleteMenu.showAt(v, Gravity.LEFT | Gravity.TOP, mXy.x, mXy.y);
    }
}
