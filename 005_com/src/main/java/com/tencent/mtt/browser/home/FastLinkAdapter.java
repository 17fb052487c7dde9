/*
 * Shows the home page's fast links in an EditableRecyclerView, one FastLinkItemView per
 * FastLinkItem in the list it is given. A tap opens the link's url through the browser window
 * manager. A long press vibrates, shows a one-button popup near the pressed view and records the
 * position in selectedPosition. The popup is built once, on first use. Its button has view id 1,
 * so a later click on it comes back through onClick and deleteLink, which removes the link
 * recorded by the most recent long press. Heights are reported per grid row of
 * FastLinkView.columnCount links.
 */
package com.tencent.mtt.browser.home;

import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.edittext.PopupMenu;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

import java.util.ArrayList;
import java.util.List;

public class FastLinkAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener {
    /**
     * Read once per adapter. Every position uses this height, and getTotalHeight multiplies it by
     * the number of rows.
     */
    int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.home_fast_link_item_height);
    /**
     * setLinks stores the caller's list reference, so addLink and deleteLink change that same
     * list.
     */
    List<FastLinkItem> links;

    /**
     * Null until the first long press; createDeleteMenu builds it then, and later presses reuse
     * it.
     */
    PopupMenu deleteMenu = null; // 删除弹出菜单
    /**
     * Stays -1 until a long press sets it; deleteLink reads it to pick the link to remove.
     */
    int selectedPosition = -1;

    public FastLinkAdapter(EditableRecyclerView view) {
        super(view);
        // The adapter is its own item listener, so taps and long presses arrive in onItemClick and
        // onItemLongClick below.
        setItemListener(this);
    }

    public void setLinks(List<FastLinkItem> links) {
        // Unlike addLink, this sends no change notification.
        this.links = links;
    }

    public boolean isMenuShowing() {
        // False when no long press has happened yet, because the menu does not exist then.
        return deleteMenu != null && deleteMenu.isMenuShowing();
    }

    public void hideMenu() {
        if (deleteMenu != null && deleteMenu.isMenuShowing()) {
            deleteMenu.dismissMenu();
        }

    }

    /**
     * Dismisses the popup and restores the image margins of every attached item. Each child is
     * the FastLinkItemView made in onCreateViewHolder (the list's rows are the content views).
     */
    public void hideAllMenus() {
        hideMenu();
        int count = recyclerView.getChildCount();
        for (int i=0; i<count; i++) {
            FastLinkItemView view = (FastLinkItemView) recyclerView.getChildAt(i);
            view.resetPadding();
        }
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditableViewHolder holder = new EditableViewHolder();
        holder.contentView = new FastLinkItemView(parent.getContext());
        return holder;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position, int offset) {
        // The cast holds because onCreateViewHolder only ever creates FastLinkItemView content
        // views.
        super.onBindViewHolder(holder, position, offset);
        ((FastLinkItemView) holder.contentView).bindLink(links.get(position));
    }

    public void addLink(FastLinkItem link) {
        // Creates the list on demand, so addLink works before any setLinks call.
        if (links == null)
            links = new ArrayList<FastLinkItem>();

        links.add(link);
        // Sends a full data-set change rather than a single-item insert.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public int getItemHeight(int position) {
        // A missing list or an out-of-range position gives height 0 instead of throwing.
        if (links == null || position < 0 || position >= links.size())
            return 0;
        return itemHeight;
    }

    @Override
    public int getTotalHeight() {
        if (links == null)
            return 0;
        // Rounds up to whole rows. For example, 7 links with 4 columns give ceil(1.75) = 2 rows,
        // so the total is 2 * itemHeight.
        return (int) Math.ceil(links.size() * 1.0f / FastLinkView.columnCount * 1.0f) * itemHeight;
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean checked) {

    }

    @Override
    public void onItemClick(View v, int position, EditableViewHolder holder) {
        FastLinkItem link = links.get(position);
        BrowserEngineManager.getInstance().getWindowManager().openUrl(link.url, (byte) 6);
    }

    private void deleteLink() {
        FastLinkItem link = links.get(selectedPosition);
        // The local list and the view change only when the manager reports a successful removal;
        // otherwise a toast is shown and nothing moves.
        if (FastLinkManager.getInstance().removeLink(link)) {
            links.remove(selectedPosition);
            // Only the removed position is notified, so the rows after it shift without a full
            // rebind.
            notifyItemRemoved(selectedPosition);
        } else {
            ToastUtils.show(R.string.delete_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first. Id 1 is the delete button made in createDeleteMenu, and
        // other ids fall through.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case 1:
                // The popup closes before the removal, so it is not left pointing at a row that is
                // gone.
                hideMenu();
                deleteLink();
                break;
        }
    }

    @Override
    public void onItemEditClick(View view, int position, EditableViewHolder holder) {
    }

    public boolean onItemLongClick(View v, int position) {
        // A null view shows no menu and records no position, but true is returned either way.
        if (v != null) {
            showMenu(v);
            selectedPosition = position;
        }

        return true;
    }

    void createDeleteMenu() {
        // 1 delete button
        StateTextView tv = new StateTextView(MttApplication.sContext);
        // Making the button clickable with this adapter as its listener sends taps to onClick.
        tv.setClickable(true);
        tv.setOnClickListener(this);
        tv.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.dp_13));
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must match case 1 in onClick, or the delete tap is ignored.
        tv.setId(1);
        tv.setText(SkinUtils.getString2(R.string.delete));
        tv.setStateDrawable(com.tencent.mtt.R.drawable.home_fast_delete, 0, com.tencent.mtt.R.drawable.home_fast_delete_press, 0);

        int deleteWidth = SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_home_delete_width);
        int popHeight = SkinUtils.getDimensionPixelSize2(R.dimen.dp_32);

        // pop-up menu
        deleteMenu = new PopupMenu(tv, deleteWidth, popHeight, true);
        deleteMenu.setMenuBackground(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.video_transparent));
        // A tap outside the popup closes it without deleting anything.
        deleteMenu.setOutsideDismiss(true);

        // pop-up menu event
        tv.setFocusableInTouchMode(true);
        // Closes the popup when the back key goes down. Returning false leaves the key event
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

    private void showMenu(View v) {
        if (deleteMenu == null) {
            createDeleteMenu();
        }

        long[] pattern = { 10, 20 };
        DeviceUtils.vibrate(pattern, true);

        // v is the row view passed by the long-click callback.
        View view = v;
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);

        Point mXy = new Point();
        // Centers the menu over the view. For example, a view at x = 100 that is 200 wide, with a
        // 120-wide menu, gives 100 + (200 - 120) / 2 = 140.
        mXy.x = xy[0] + (view.getWidth() - SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_home_delete_width)) / 2;
        // Places the menu's top 12dp above the view's top edge on screen.
        mXy.y = xy[1] - SkinUtils.getDimensionPixelSize2(R.dimen.dp_12);

        // The offsets are screen coordinates from getLocationOnScreen, paired with LEFT|TOP
        // gravity.
        deleteMenu.showAt(v, Gravity.LEFT | Gravity.TOP, mXy.x, mXy.y);
    }
}
