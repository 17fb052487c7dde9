/*
 * Shows the search-history list under the address bar as one EditableRecyclerView driven by
 * SuggestAdapter. The adapter lays out up to three kinds of row: a hotword row (phones only, when
 * hotwordCount is positive), a history title row with a clear button, and one row per SearchItem
 * loaded from callback.suggestProvider. getItemCount, getItemHeight, getItemViewType,
 * onBindViewHolder and deleteItem all share the same rule for turning an adapter position into an
 * items index, so they must change together. The clear button opens a confirmation dialog that
 * wipes the DataCache history and empties the adapter's items. On phones with an image background,
 * onDraw paints a cropped slice of the wallpaper and a tint mask behind the list.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.history.AssociativeWordEntry;
import com.tencent.mtt.browser.history.DataCache;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.popup.PopupMenu;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

import java.util.ArrayList;

/**
 * The panel is the click listener for the clear button built in createHistoryTitle, and onClick
 * recognises that button by clearButtonId.
 */
public class SearchHistoryPanel extends ThemedFrameLayout implements View.OnClickListener{

    /**
     * 列表部分
     */
    com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView recyclerView;
    /**
     * Created in applyDayMode. Its items list backs every history row and is filled by
     * loadHistory, trimmed by deleteItem and emptied by the clear dialog.
     */
    SuggestAdapter adapter;
    /**
     * Used as the hotword row's content and checked in onBindViewHolder and setPanelVisible. This
     * class never assigns it, so it stays null unless it is set from outside.
     */
    View headerView = null;
    String text = null;
    /**
     * On phones a positive value puts the hotword row at position 0, the title at 1 and the first
     * item at 2. On pads the value is ignored.
     */
    int hotwordCount = 0;

    /**
     * Position mapping, for example: on a phone with hotwords and 3 items, rows are hotword(0),
     * title(1) and items[0..2] at positions 2..4. On a pad, or on a phone without hotwords, the
     * title is at 0 and items start at 1.
     */
    public class SuggestAdapter extends com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter
            implements com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter.ItemListener {
        ArrayList<SearchItem> items = new ArrayList<SearchItem>();

        /**
         * Registering itself as the item listener routes clicks, check changes and long clicks
         * back into this adapter.
         */
        public SuggestAdapter(com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView parent) {
            super(parent);
            setItemListener(this);
        }

        @Override
        public void onItemEditClick(View widget, int position, com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder holder) {

        }

        @Override
        public int getItemEditMask(int position) {
            int dType = getItemViewType( position );
            // Suggestion rows get a fixed mask value, while the title and hotword rows keep the
            // superclass default.
            if (dType != TYPE_TITLE && dType != TYPE_HOTWORD) {
                return 2147483543;
            }
            return super.getItemEditMask(position);
        }

        @Override
        public com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder holder = new com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder();
            View v;

            // The hotword and title rows are neither editable nor draggable. Only suggestion rows
            // are built by SuggestItemFactory, wired to callback.resultListener, reset and marked
            // selectable.
            if(type == TYPE_HOTWORD) {
                v = getHeaderView();
                holder.editable = false;
                holder.draggable = false;
            } else if (type == TYPE_TITLE) {
                v = createHistoryTitle();
                holder.editable = false;
                holder.draggable = false;
            } else {
                v = SuggestItemFactory.createItemView(SearchHistoryPanel.this.getContext(), type);
                v.setFocusable(false);
                ((SuggestItemView)v).setListener(callback.resultListener);
                ((SuggestItemView)v).resetState();
                holder.setSelectable(true);
            }

            holder.contentView = v;
            return holder;
        }

        @Override
        public void onItemClick(View widget,int position, com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder holder) {
            // Only SuggestItemView rows react. Items with category 4 still get performClick, but
            // they are not reported to resultListener.
            if(holder != null && holder.contentView != null && holder.contentView instanceof SuggestItemView){
                SuggestItemView view = (SuggestItemView)holder.contentView;
                view.performClick();

                if(null != view && null != callback.resultListener) {
                    SearchItem item = view.item;
                    if(null != item && item.category != 4) {
                        callback.resultListener.onItemClick(view);
                    }
                }
            }
        }

        @Override
        public void onItemCheckChanged(View widget, int position, boolean isLongClick) {

        }

        @Override
        public void deleteItem(final int from) {
            // The superclass removes the row first. The position is then mapped back to an items
            // index using the same offset as getItemViewType: for example, on a phone with
            // hotwords, from = 3 gives items[1]. The bounds check skips the hotword and title
            // positions as well as stale positions. The removed item is passed to openSuggestion
            // before it is dropped from items.
            super.deleteItem(from);
            if(DeviceUtils.isPad()) {
                // no hotword
                if(from>=1 && items.size()>from-1) {
                    openSuggestion(items.get(from-1));
                    items.remove(from-1);

                    StatManager2.getInstance().reportUserBehavior("N34");
                }
            } else {
                if(hotwordCount > 0) {
                    if(from>=2 && items.size()>from-2) {
                        openSuggestion(items.get(from-2));
                        items.remove(from-2);

                        StatManager2.getInstance().reportUserBehavior("N34");
                    }
                } else {
                    if(from>=1 && items.size()>from-1) {
                        openSuggestion(items.get(from-1));
                        items.remove(from-1);

                        StatManager2.getInstance().reportUserBehavior("N34");
                    }
                }
            }
        }

        /**
         * Builds an AssociativeWordEntry from the item. Type 3 items go to handleSearchWord with a
         * fixed label and the title as detail; all other types go to handleUrlWord with the title
         * as label and the url as detail. A null item does nothing.
         */
        void openSuggestion(SearchItem item) {
            if (item != null) {
                boolean isSearch = item.type == 3;

                AssociativeWordEntry newEntry = new AssociativeWordEntry();
                newEntry.word = item.getWord();
                if (isSearch) {
                    newEntry.label = "\u641c\u7d22\u7f51\u7edc";
                    newEntry.detail = item.title;
                    BrowserEngineManager.getInstance().getDataCache().handleSearchWord(newEntry);
                } else {
                    newEntry.label = (item.title);
                    newEntry.detail = (item.url);
                    BrowserEngineManager.getInstance().getDataCache().handleUrlWord(newEntry);
                }
            }
        }

        @Override
        protected void rightButtonClick(float rawX, float rawY, final int position) {
            View itemView = recyclerView.getItemViewAt(position);
            // When the row view is still attached, the anchor's y moves to the row's bottom edge
            // on screen so the menu opens below the row. Otherwise the raw touch coordinates are
            // used.
            if (itemView != null) {
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                int y = location[1];
                rawY = y + itemView.getHeight();
            }

            PopupMenu mMoreMenu = new PopupMenu(SearchHistoryPanel.this.getContext());
            Point p = new Point();
            p.x = (int)rawX;
            p.y = (int)rawY;
            mMoreMenu.setAnchorPoint(p);

            // The only menu entry removes the row at the position captured when the button was
            // pressed, then closes the menu.
            mMoreMenu.createMenuItem(800, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.removeItem(position);
                    mMoreMenu.dismiss();
                }
            });

            mMoreMenu.show();

            super.rightButtonClick(rawX, rawY, position);
        }

        @Override
        public boolean onItemLongClick(View widget, int position) {
            return false;
        }

        @Override
        public int getItemCount() {
            // Examples: a pad with 3 items gives 4 rows (title + items); a phone with hotwords and
            // 3 items gives 5; a phone with hotwords and no items gives only the hotword row (1).
            // With no items and no hotwords the count is 0, so no title row is shown.
            int count = 0;

            // 平板，隐藏热词墙
            if(DeviceUtils.isPad()) {
                if(items.size()>0) {
                    count = items.size() + 1;
                }
            // 手机
            } else {
                if(hotwordCount>0) {
                    count = 1;
                }
                if(items.size()>0) {
                    count = count + items.size() + 1; //items + title
                }
            }

            return count;
        }

        @Override
        public int getItemHeight( int position ) {
            // The heights must match the row order chosen in getItemViewType: hotword, then title,
            // then items.
            int height = 0;
            if(DeviceUtils.isPad()) {
                if(position==0) height = titleHeight; else height = itemHeight;
            } else {
                if(hotwordCount>0) {
                    if(position==0) {
                        height = hotwordHeight;
                    } else if(position==1) {
                        height = titleHeight;
                    } else height = itemHeight;
                } else {
                    if(position==0) {
                        height = titleHeight;
                    } else height = itemHeight;
                }
            }
            return  height;
        }

        @Override
        public int getTotalHeight() {
            // Equals the sum of getItemHeight over all rows, and the recycler view uses it because
            // applyDayMode sets useAdapterHeight. For example, on a pad with 2 items the total is
            // titleHeight + 2 * itemHeight. A phone with hotwords but no items reports only
            // hotwordHeight.
            int totalHeight = 0;

            if(DeviceUtils.isPad()) {
                if(items.size()>0) {
                    totalHeight = titleHeight + items.size() * itemHeight;
                }
            } else {
                if(hotwordCount>0) {
                    if(items.size()<=0) {
                        totalHeight = hotwordHeight;
                    } else {
                        totalHeight = hotwordHeight + titleHeight + items.size() * itemHeight;
                    }
                } else {
                    if(items.size()>0) {
                        totalHeight = titleHeight + items.size() * itemHeight;
                    }
                }
            }
            return totalHeight;
        }

        @Override
        public int getItemViewType (int position) {
            // Rows default to the title type. Item rows take their type from SuggestItemFactory,
            // with the index shifted by 1 or 2 as described for the adapter.
            int itemViewType = TYPE_TITLE;
            if(DeviceUtils.isPad()) {
                if(position!=0){
                    itemViewType = SuggestItemFactory.getViewType(items.get(position - 1));
                }
            } else {
                if(hotwordCount>0) {
                    if(position==0) itemViewType = TYPE_HOTWORD;
                    else if(position==1) itemViewType = TYPE_TITLE;
                    else itemViewType = SuggestItemFactory.getViewType(items.get(position - 2));


                } else {
                    if(position == 0) itemViewType = TYPE_TITLE;
                    else itemViewType = SuggestItemFactory.getViewType(items.get(position - 1));
                }
            }
            return itemViewType;
        }

        @Override
        public void onBindViewHolder(com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder holder, int position, int total) {
            // On phones the first row is flagged as the header when headerView exists, and the
            // panel's cached orientation is refreshed from the current configuration.
            if(!DeviceUtils.isPad()) {
                if(position==0 && headerView!=null) {
                    holder.isHeader = true;
                    int orientation = SearchHistoryPanel.this.getContext().getResources().getConfiguration().orientation;
                    if(SearchHistoryPanel.this.orientation!=orientation) {
                        SearchHistoryPanel.this.orientation = orientation;
                    }
                }
            }

            // Title rows hold a ThemeLinearLayout and skip binding. Suggestion rows use the same
            // position offset as getItemViewType to find their item.
            if(holder.contentView instanceof SuggestItemView) {
                holder.setSelectable(true);

                int index = 0;
                if(hotwordCount > 0 && !DeviceUtils.isPad()) {
                    index = position - 2;
                } else {
                    index = position - 1;
                }
                SearchItem item = items.get(index);
                ((SuggestItemView) holder.contentView).bind(item);
            }
        }
    }

    /**
     * Field initializers run after super(context), so getContext is already valid here. The value
     * is refreshed in onBindViewHolder.
     */
    int orientation = getContext().getResources().getConfiguration().orientation;

    /**
     * Supplies resultListener, suggestProvider, incomingIntent, focus clearing, the home-entry
     * check and the refresh message used by the dialog.
     */
    SearchInputView callback;

    /**
     * The two rects and the bitmap paint are reused by every onDraw call.
     */
    private Rect clipRect = new Rect();
    private Rect srcRect = new Rect();
    private Paint bitmapPaint = new Paint();
    Paint maskPaint = new Paint();
    /**
     * Stays null unless this is a phone with an image background and the bitmap loaded. A non-null
     * value is also the only case in which onDraw paints.
     */
    private Bitmap wallpaper = null;
    private int maskColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_home_wallpaper_mask_bkg);

    /**
     * These ids are mixed with factory view types in getItemViewType, so they must not collide
     * with any value SuggestItemFactory.getViewType returns. Otherwise onCreateViewHolder would
     * build the wrong view.
     */
    protected static final int TYPE_HOTWORD = 1001;
    protected static final int TYPE_TITLE = 1002;

    final int spanCount = 1;
    final int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.search_list_item_height);
    /**
     * Height of two hotword rows, plus two gaps, the top padding and 1 pixel.
     */
    final int hotwordHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.search_hotwordwall_item_height)*2
            + SkinUtils.getDimensionPixelOffset2(R.dimen.search_hotwordwall_gap)*2
            + SkinUtils.getDimensionPixelOffset2(R.dimen.search_hotwordwall_top_padding) + 1;

    //titleheight = header top margin + text size + 1 + line top margin
    final int titleHeight = (int) (
            SkinUtils.getDimensionPixelOffset2(R.dimen.search_history_title_top_margin)
            +SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_T4) * 1.35f + 1
            +SkinUtils.getDimensionPixelOffset2(R.dimen.search_history_title_line_top_margin));

    public SearchHistoryPanel(Context context, SearchInputView callback) {
        super(context);

        this.callback = callback;

        // Pads get no background from this constructor. Phones get either the wallpaper or, if the
        // bitmap is missing or the setting is off, a flat color. setWillNotDraw(false) is needed
        // so onDraw runs for the wallpaper.
        if(!DeviceUtils.isPad()) {
            if(BrowserEngineManager.getInstance().getSettingsStore().imageBackground) {
                wallpaper = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal);
                if(wallpaper == null) setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.search_frame_list_bkg));
                else setWillNotDraw(false);
            }
            else setBackgroundColor(
                    SkinUtils.getColor(com.tencent.mtt.R.color.search_frame_list_bkg));
        }

        applyDayMode();
    }

    public void applyDayMode(){
        // useAdapterHeight makes the list size itself from getTotalHeight.
        recyclerView = new com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView(getContext(), false, false);
        recyclerView.setEditMode(false);
        recyclerView.useAdapterHeight = true;

        adapter = new SuggestAdapter(recyclerView);

        // History is loaded before setAdapter, so the first layout already sees the items.
        loadHistory();

        recyclerView.setAdapter(adapter);
        this.addView(recyclerView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A touch-down takes focus away from the input view before the list sees the event. Every
        // event still reaches super, so scrolling and clicks are unaffected.
        switch ( ev.getAction() ) {
        case MotionEvent.ACTION_DOWN:
            callback.clearFocus();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            break;
        }

        return super.dispatchTouchEvent(ev);
    }

    View getHeaderView() {
        if (callback.incomingIntent != null) {
            String data = callback.incomingIntent.getStringExtra("key");
        }
        return headerView;
    }

    /**
     * Builds the title row as a vertical stack: a horizontal header with the weighted title text
     * and the clear button, then a 1-pixel divider. Its measured height is what titleHeight
     * approximates.
     */
    View createHistoryTitle() {
        ThemeLinearLayout titleLayout = new ThemeLinearLayout(getContext());

        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.transparent));

        int titleHorMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_history_title_hor_margin);
        titleLayout.setPadding(0, SkinUtils.getDimensionPixelOffset2(R.dimen.search_history_title_top_margin), 0, 0);

        ThemeLinearLayout headerLayout = new ThemeLinearLayout(getContext());
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setPadding(titleHorMargin, 0, titleHorMargin, 0);
        StateTextView title = new StateTextView(getContext());
        // The text is chosen by the same isHomeEntry check as the clear dialog's message.
        title.setText(SkinUtils.getString2(callback.isHomeEntry() ?
                R.string.search_history : R.string.search_input_history));
        title.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_T4));
        title.setNormalColorRes(com.tencent.mtt.R.color.theme_search_history_title_text_color);
        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        headerParam.weight = 1;
        headerParam.gravity = Gravity.CENTER_VERTICAL;
        headerLayout.addView(title, headerParam);

        DrawableHost clearButton = new DrawableHost(getContext());
        clearButton.setImageIds( com.tencent.mtt.R.drawable.search_icon_his_del_normal,
                com.tencent.mtt.R.color.theme_search_history_del_icon_color_normal, 0,
                com.tencent.mtt.R.color.theme_search_history_del_icon_color_press);
        clearButton.setClickEffectEnabled(true);

        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        clearButton.setFocusable(true);
        buttonParam.gravity = Gravity.CENTER_VERTICAL;
        headerLayout.addView(clearButton, buttonParam);
        clearButton.setOnClickListener(this);
        // The id lets the panel's onClick tell this button apart from other clicks.
        clearButton.setId(clearButtonId);

        titleLayout.addView(headerLayout);

        ThemeView dv = new ThemeView(getContext());
        dv.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        plp.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_history_title_line_top_margin);
        plp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.search_item_left_margin);
        titleLayout.addView(dv, plp);
        titleLayout.setFocusable(false);
        headerLayout.setFocusable(false);

        return titleLayout;
    }

    /**
     * Appends whatever the provider returns to items without clearing them first.
     */
    void loadHistory() {
        ArrayList<SearchItem> historyItems = callback.suggestProvider.search("", true);
        adapter.items.addAll(historyItems);
    }

    static int clearButtonId = 2001;
    @Override
    public void onClick(View v) {
        if(v.getId() == clearButtonId) {
            showClearDialog();

            StatManager2.getInstance().reportUserBehavior("N36");
        }
    }

    /**
     * Focus is cleared first so the input view does not keep the keyboard under the dialog. The
     * message and the data cleared both depend on isHomeEntry.
     */
    public void showClearDialog() {
        callback.clearFocus();
        int msgId = callback.isHomeEntry() ? R.string.search_clear_history : R.string.search_clear_input_history;
        new DialogBuilder().setMessageRes(msgId)
                .setTitle((String) null)
                .setPositiveButton(SkinUtils.getString2(R.string.search_history_clear), 2)
                .setCancelable(false)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // A click whose view id is 100 clears either the home history or the input
                        // history in DataCache, then empties the adapter and redraws the list.
                        if (id == 100) {
                            DataCache dataCache = BrowserEngineManager.getInstance().getDataCache();
                            if(callback.isHomeEntry()) {
                                dataCache.clearHistory();
                            } else {
                                dataCache.clearInputHistory();
                            }
                            adapter.items.clear();
                            adapter.notifyDataSetChanged();

                        } else if (id == 101) {
                        }
                    }
                })
                .setNegativeButton(R.string.cancel)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after every dismissal, whether confirmed or cancelled, so the
                        // search view always refreshes.
                        callback.sendRefreshMessage(false);
                    }
                })
                .show();
    }

    public void setPanelVisible(boolean visible) {
        int newVisibility = visible ? View.VISIBLE : View.GONE;
        // Visibility changes only on a real transition, so H110 is reported once per switch to
        // visible, and only when a header view exists.
        if (newVisibility != this.getVisibility()) {
            this.setVisibility(newVisibility);
            if (newVisibility == View.VISIBLE && headerView != null) {
                StatManager2.getInstance().reportUserBehavior("H110");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw( canvas);
        if (wallpaper != null) {
            MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
            // offset the wallpaper by the status bar and toolbar above this panel
            int statusBarHeight = 0;
            if(activity != null) {
                if(activity.isStatusbarTinted() ) {
                    statusBarHeight = DeviceUtils.getStatusBarHeight();
                }
            }

            // top is the panel's distance from the top of the screen: the tinted status bar, if
            // any, plus the toolbar.
            int top = statusBarHeight + BrowserWindowManager.getInstance().getToolbarHeight();
            int width = DeviceUtils.getScreenWidth();
            int height = top + getHeight();

            // Cover scaling takes the larger ratio. For example, a 540x1200 bitmap on a 1080-wide
            // screen with height 2000 gives scales 2.0 and 1.67, so the scale is 2.0.
            float scale = Math.max((float)width/wallpaper.getWidth(), (float)height/wallpaper.getHeight());

            canvas.save();
            canvas.clipRect(0, 0, width, height);
            // Maps the panel's screen rectangle back into bitmap pixels by dividing by scale. With
            // top 200 and scale 2.0, the source starts at bitmap row 100, so the wallpaper lines
            // up with the region above the panel.
            srcRect.set(0, (int)(top/scale), (int)(getWidth()/scale), (int)((top + getHeight())/scale));
            clipRect.set(0, 0, getWidth(), getHeight());

            BitmapUtils2.drawBitmap(canvas,bitmapPaint, srcRect, clipRect, wallpaper, false);

            // A tint mask is drawn over the same rectangle as the wallpaper. The save and restore
            // calls keep the clip from affecting the list drawn by the children.
            maskPaint.setColor(maskColor);
            try {
                canvas.drawRect(clipRect, maskPaint);
            } catch (Exception e) {
            }

            canvas.restore();

        }
    }
}
