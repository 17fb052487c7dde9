/*
 * Builds and runs the browser's main menu: a vertical layout whose entries are GridItemView
 * children, each identified by a numeric view id that drives its title, its icon, its enabled and
 * selected state, and the action it runs when tapped. The constructor picks the id list and sizes
 * for the device type, and createItems turns those ids into views: a grid plus two-per-row list
 * lines on a pad, or one row per id on a phone. updateItemStates and refreshIcons walk the created
 * items again by id, so they only act after createItems has filled menuItems. onClick hides the
 * menu first and then dispatches on the tapped view's id to open windows, change settings or
 * record statistics.
 */
package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.GridItemView;

import java.util.ArrayList;

/**
 * Acts as the click listener for every item it creates, so all taps arrive in onClick and are told
 * apart only by view id.
 */
public class BrowserMenuView extends ThemeLinearLayout implements View.OnClickListener {
    /**
     * Set in initView from the shorter screen side; integer division happens before the float
     * assignment, so a 1080 px side gives exactly 24.
     */
    private float menuUnit = 0;
    /**
     * Public and static, so the value is shared by every instance and can be changed from outside.
     */
    public static int gridColumnCount = 6;

    /**
     * Total phone menu height, computed in initView; it stays 0 on a pad.
     */
    private int listHeight = 0;
    // 菜单项列表
    private ArrayList<GridItemView> menuItems = new ArrayList<GridItemView>();

    /**
     * Text size for phone rows; pad items use imageTextSize for grid cells and listTextSize for
     * list lines instead.
     */
    private int textSize = SkinUtils.getDimensionPixelOffset2(R.dimen.common_fontsize_t3);
    private float itemWeight = 1;
    /**
     * The first item created in either layout, remembered so requestFirstFocus can give it focus.
     */
    private View firstItem;
    private ArrayList<MenuListener> listeners;
    /**
     * Ordered ids filled by fillItemIds; createItems gives the view at each position the id at the
     * same index, so this order is the on-screen order.
     */
    public ArrayList<Integer> itemIds = new ArrayList<Integer>();

    /**
     * Only set on a pad; it sizes each grid cell, and the grid gets twice this height.
     */
    public int gridItemHeight = 0;
    public int gridItemWidth = 0;
    /**
     * Filled with the padding of the pad menu background drawable in createItems; it stays empty
     * on a phone.
     */
    public Rect backgroundPadding = new Rect();

    private int imageTextSize = SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_14);
    private int imageTextSpace = SkinUtils.getDimensionPixelOffset2(R.dimen.menu_image_text_space);
    private int listTextSize = SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_16);

    /**
     * Height of each pad list line and of each item placed inside one.
     */
    public int listItemHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.menu_pad_list_item_height);
    public int listItemPaddingLeft = SkinUtils.getDimensionPixelOffset2(R.dimen.menu_pad_list_item_padding_left);



    private boolean isFocusLocked = false;
    /**
     * Remembers whether the settings bubble flag was set during the last updateItemStates, so a
     * later tap on id 104 knows to clear it.
     */
    private boolean settingsBadgeShown = false;

    /**
     * Tint colour resource passed with every icon; 0 when the settings store turns tinting off. It
     * is recomputed on theme change.
     */
    private int iconTint = 0;

    /**
     * Only fixes ids and sizes; no item views exist until createItems runs.
     */
    public BrowserMenuView(Context context) {
        super(context);
        initView();
        setFocusable(false);
        listeners = new ArrayList<MenuListener>();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // For example, a 1080 x 1920 screen uses 1080, and 1080 / 45 gives 24.
        menuUnit = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) / 45;
        iconTint = BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled() ? 0 : com.tencent.mtt.R.color.theme_common_color_c1;


        // Animation drawing cache is turned off only on Honeycomb and earlier.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            setAnimationCacheEnabled(false);
        }

        // Must run before the size step below, because the phone height is multiplied by the
        // number of ids.
        fillItemIds();

        if (DeviceUtils.isPad()) {
            gridItemWidth = SkinUtils.getDimensionPixelSize2(R.dimen.menu_pad_grid_item_width);
            gridItemHeight =  SkinUtils.getDimensionPixelSize2(R.dimen.menu_pad_grid_item_height);

        } else {
            // The phone fills six ids, so the total is six times the row height; at a 48 px row
            // that is 288 px.
            listHeight = SkinUtils.getDimensionPixelSize2(R.dimen.browser_menu_item_height) * itemIds.size();
        }
    }

    /**
     * The pad gets nine ids: the first six become grid cells and the last three (105, 104, 107)
     * become list entries. The phone gets six ids, one row each, in a different order.
     */
    private void fillItemIds() {
        if (DeviceUtils.isPad()) {
            itemIds.add(100);
            itemIds.add(111);
            itemIds.add(117);

            itemIds.add(106);

            itemIds.add(101);
            itemIds.add(102);
            itemIds.add(105);
            itemIds.add(104);
            itemIds.add(107);

        } else {
            itemIds.add(100);
            itemIds.add(101);
            itemIds.add(106);

            itemIds.add(105);
            itemIds.add(104);
            itemIds.add(107);

            if (EngineConfig.getInstance() != null && EngineConfig.getInstance().isFeatureEnabled()) {
            }
        }

    }

    /**
     * 返回列表菜单的总高度
     */
    public int getListHeight() {
        // Returns 0 on a pad, where initView never sets it.
        return listHeight;
    }

    /**
     * 创建并添加全部菜单项
     */
    public void createItems() {
        // Each call appends new views and new menuItems entries, so it is meant to run once per
        // view. On a pad it needs at least six ids, because the grid loop reads indexes 0 to 5
        // without a check.
        if (DeviceUtils.isPad()) {
            Drawable bg = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_browser_menu_bg_drawable);
            if (bg != null) {
                // The Rect is left untouched when the skin has no drawable.
                bg.getPadding(backgroundPadding);
            }
            setTint(com.tencent.mtt.R.drawable.theme_browser_menu_bg_drawable, BackgroundBase.NONE);

            ThemeLinearLayout menuGroup = new ThemeLinearLayout(getContext());
            menuGroup.setClipChildren(false);
            menuGroup.setVerticalFadingEdgeEnabled(false);
            LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addView(menuGroup, groupLp);

            // The six grid cells are added one by one and then laid out in a single rebuildViews
            // call.
            MenuGridView menuGridView = new MenuGridView(getContext(), 0, 0, 0);
            for (int i = 0; i < 6; i++) {
                GridItemView item = createItem(true);
                if (i == 0) {
                    firstItem = item;
                }
                menuItems.add(item);
                item.setId(itemIds.get(i));
                bindTitle(item);
                menuGridView.addItem(item);
            }

            menuGridView.rebuildViews();
            // Six cells in a grid twice gridItemHeight tall; for example, 100 px cells give a 200
            // px grid.
            menuGroup.addView(menuGridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridItemHeight * 2));

            // +添加下列表
            for (int i = 6; i < itemIds.size(); i += 2) {
                // Each list line paints its own dividers after its children are drawn: a one-pixel
                // rule along the top and, if it holds two items, a vertical rule at the middle.
                ThemeLinearLayout listLine = new ThemeLinearLayout(getContext()) {
                    private int dividerHeight = 1;
                    private Paint dividerPaint = new Paint();

                    @Override
                    public void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        // The colour is read from the skin on every draw, so the theme-change
                        // override below only needs to invalidate the view.
                        dividerPaint.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_list_item_bottom_line_color));

                        canvas.drawRect(0, 0, getWidth(), dividerHeight, dividerPaint);

                        if (getChildCount() > 1) {
                            // Skipped for a line with one child, such as the last pad line that
                            // holds only 107.
                            canvas.drawRect(getWidth() / 2, 0, getWidth() / 2 + dividerHeight, getHeight(), dividerPaint);
                        }
                    }

                    @Override
                    public void onThemeChanged() {
                        super.onThemeChanged();
                        invalidate();
                    }
                };
                menuGroup.addView(listLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listItemHeight));

                if (i < itemIds.size()) {
                    GridItemView item1 = createItem(false);
                    menuItems.add(item1);
                    item1.setId(itemIds.get(i));
                    bindTitle(item1);
                    listLine.addView(item1);
                }
                // Keeps an odd id count from reading past the list; the line is simply left with
                // one item.
                if (i + 1 < itemIds.size()) {
                    GridItemView item2 = createItem(false);
                    menuItems.add(item2);
                    item2.setId(itemIds.get(i + 1));
                    bindTitle(item2);
                    listLine.addView(item2);
                }
            }
        } else {
            for (int i = 0; i < itemIds.size(); i++) {
                GridItemView item = createListItem();
                // Read again for each row, although only the row with id 100 uses it.
                PageController currentUnit = BrowserEngineManager.getInstance().getActiveTab();

                if (i == 0) {
                    firstItem = item;
                }

                menuItems.add(item);
                item.setId(itemIds.get(i));
                if (itemIds.get(i) == 100) {
                    if (currentUnit == null || currentUnit.isLoading()) {
                        item.setEnabled(false);
                    }
                }

                bindTitle(item);
                addView(item);

                if (i % 8 == 7) {
                }
            }
        }

        // The phone menu uses the skin image with zero padding, or a plain theme colour when the
        // skin has no image.
        if (!DeviceUtils.isPad()) {
            Drawable bg = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_browser_menu_image_bg);
            if (bg != null) {
                setBackgroundDrawable(bg);
                this.setPadding(0, 0, 0, 0);
            } else {
                setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_browser_menu_bg));
            }
        }

        // Both calls walk menuItems, so they run only after every item exists and has its id.
        refreshIcons(true);
        updateItemStates(BrowserEngineManager.getInstance().getActiveTab());
    }

    public void requestFirstFocus() {
        // Does nothing until createItems has created the items.
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }

    // 创建普通的ListItem
    private GridItemView createListItem() {
        // Same as a non-grid createItem, so its style depends on whether the device is a pad.
        return createItem(false);
    }

    // 创建ListItem和GridItem，用于PAD的6象限布局
    private GridItemView createItem(boolean isGrid) {
        GridItemView item = null;

        if (DeviceUtils.isPad()) {
            if (isGrid) {
                item = new GridItemView(this.getContext());
                item.setStyle(2);
                item.setOnClickListener(this);

                item.setAlignment(GridItemView.Alignment.CENTER);
                item.setGravity(Gravity.CENTER);
                item.setPaddingHorizontal(-2, -2);

                item.setSize(-2, -2);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(imageTextSize);
                item.setShadow(0, 0, 0, com.tencent.mtt.R.color.theme_common_color_d3);
                item.setPressable(true);
                item.setFocusable(true);
                item.setTextColors(com.tencent.mtt.R.color.theme_common_color_c1, com.tencent.mtt.R.color.theme_menu_item_text_pressed, 0, 0x7f);

                // Zero width with no weight; the grid view that receives the cell sets its layout.
                LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(0, gridItemHeight);
                item.setLayoutParams(lpm);
                item.applyStyle();
                item.setPadding(0, imageTextSpace, 0, 0);
            } else {
                item = new GridItemView(this.getContext());
                item.setIconVisibility(4);

                item.setStyle(2);
                item.setOnClickListener(this);
                item.setFocusable(true);
                item.setPressable(true);

                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setSize(-2, -2);

                item.setShadow(0, 0, 0, com.tencent.mtt.R.color.theme_common_color_d3);
                item.setTextColors(com.tencent.mtt.R.color.theme_common_color_c1, com.tencent.mtt.R.color.theme_menu_item_text_pressed, 0, 0x7f);

                // Width 0 and weight 1 let the two items of a list line split it equally, and a
                // lone item fills the whole line.
                LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(0, listItemHeight);
                lpm.weight = 1;
                item.setPadding(listItemPaddingLeft, 0, 0, 0);
                item.setLayoutParams(lpm);
                item.setIconVisibility(8);

                item.setTextSize(listTextSize);
                item.applyStyle();
            }
        } else {
            // Phone rows have bold labels, wrap to three lines, and use a theme colour as their
            // background state.
            item = new GridItemView(getContext());
            item.setStyle(0);

            item.label.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);

            int padding = SkinUtils.getDimensionPixelSize2(R.dimen.browser_menu_item_margin_left);
            item.setTextSize(textSize);
            item.setTextColors(com.tencent.mtt.R.color.theme_common_color_a1, com.tencent.mtt.R.color.theme_menu_item_text_pressed, 0, 0x7f);
            item.setMaxLines(3);
            item.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.browser_menu_item_text_height), 0, 0, 0);
            item.setOnClickListener(this);
            item.setFocusable(true);

            item.setBackgroundIds(0, com.tencent.mtt.R.color.theme_common_color_c8);
            item.setPressable(true);

            item.setPaddingHorizontal(padding, padding);
            item.setShadow(0, 0, 0, com.tencent.mtt.R.color.theme_common_color_d3);
            item.setAlignment(GridItemView.Alignment.CENTER);

            // Uses the same height dimension that initView multiplies into listHeight, so the two
            // stay in step.
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.browser_menu_item_height));
            item.setLayoutParams(mlp);
            item.setPadding(padding, 0, 0, 0);
            item.setGravity(Gravity.CENTER_VERTICAL);

            item.applyStyle();
        }

        return item;
    }

    /**
     * Every icon is set with the same tint and alpha arguments; only the drawable and the tint
     * change per item.
     */
    private static void setItemIcon(GridItemView item, int resId, int tint) {
        item.setImageIds(resId, tint, 0, 0, 0, 0x7f);
    }

    private static void setItemTitle(GridItemView menu, int resId) {
        menu.setText(SkinUtils.getString2(resId));
    }

    /**
     * Accepts null and then does nothing.
     */
    private void setItemSelected(GridItemView menu, boolean isSelect) {
        if (menu != null) {
            menu.setSelected(isSelect);
        }
    }

    /**
     * 刷新图标
     */
    public void refreshIcons(boolean isEnable) {
        for (GridItemView item : menuItems) {
            switch (item.getId()) {
                case 100:
                    setItemIcon(item, com.tencent.mtt.R.drawable.bookmark_menu_add_bookmark_normal, iconTint);
                    break;
                case 101:
                    if (!DeviceUtils.isPad()) {
                        setItemIcon(item, com.tencent.mtt.R.drawable.bookmark_fg_normal, iconTint);
                    }
                    break;
                case 102:
                    if (!DeviceUtils.isPad()) {
                        setItemIcon(item, 45100914, iconTint);
                    }
                    break;
                case 103:
                    setItemIcon(item, 45100925, iconTint);
                    break;
                case 104:
                    if (!DeviceUtils.isPad()) {
                        setItemIcon(item, com.tencent.mtt.R.drawable.theme_menu_btn_setting_fg_normal, iconTint);
                    }
                    break;
                case 106:
                    if (!DeviceUtils.isPad()) {
                        setItemIcon(item, com.tencent.mtt.R.drawable.theme_menu_btn_share_fg_normal, iconTint);
                    }
                    break;
                case 107:
                    if (!DeviceUtils.isPad()) {
                        setItemIcon(item, com.tencent.mtt.R.drawable.theme_menu_btn_quit_fg_normal, iconTint);
                    }
                    break;
                case 105:
                    if (!DeviceUtils.isPad()) {
                        setItemIcon(item, com.tencent.mtt.R.drawable.theme_menu_btn_download_fg_normal, iconTint);
                    }
                    break;
                case 117:
                    setItemIcon(item, 45100921, iconTint);
                    break;
                case 108:
                    setItemIcon(item, com.tencent.mtt.R.drawable.theme_menu_btn_add_homepage_normal, iconTint);
                    break;
                    
                case 111:
                    setItemIcon(item, 45100923, iconTint);
                    break;
                    
                default: break;
            }
        }
    }

    /**
     * Maps an item id to its title string resource; an id with no case returns 0.
     */
    private int getTitleResId(int position) {
        int result = 0;
        switch (position) {
            case 100:
                result = R.string.menu_add_bookmark;
                break;
            case 101:
                result = R.string.menu_bookmark;
                break;
            case 102:
                result = R.string.menu_history;
                break;
            case 103:
                result = R.string.menu_refresh;
                break;
            case 104:
                result = R.string.menu_setting;
                break;
            case 106:
                result = R.string.menu_share;
                break;
            case 107:
                // The exit label differs between pad and phone.
                result = DeviceUtils.isPad() ? R.string.exit_browser : R.string.exit;
                break;
            case 105:
                result = R.string.menu_download;
                break;
            case 117:
                result = R.string.menu_lockscreen;
                break;
            case 108:
                result = R.string.menu_add_home_page;
                break;
            case 116:
                result = R.string.menu_account;
                break;
            case 111:
                result = R.string.setting_item_private_browse;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * The item's id must be set before this call, because the title is looked up from it.
     */
    private void bindTitle(GridItemView item) {
        setItemTitle(item, getTitleResId(item.getId()));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the menu animates, every key is consumed and reaches no child.
        if (BrowserMenu.getIsAnimation()) {
            return true;
        }
        if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))
                && BrowserMenu.isShowing()) {
            // Back or Menu while the menu is showing only makes the toolbar visible and consumes
            // the key.
            BrowserEngineManager.getInstance().setToolbarVisible(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Recomputes state for every created item from the given page, which may be null. Each id has
     * its own rule below, and a null page leaves 100 and 103 enabled but disables 106.
     */
    public void updateItemStates(PageController currentUnit) {
        for (GridItemView item : menuItems) {
            // Every item is reset to enabled, focusable and fully opaque first; the branches below
            // can only disable. A state set earlier, such as the one in createItems, never survives
            // this call.
            item.setEnabled(true);
            item.setFocusable(true);
            ViewAnimUtils.setAlpha(item, 1);

            if (item.getId() == 117) {
                // Shown as selected whenever the rotate setting is anything but 1, which matches
                // onClick, where tapping it in that state sets the value back to 1.
                setItemSelected(item, BrowserSettings.getInstance().getRotate() != 1);
                item.setEnabled(true);
                item.setFocusable(true);
            } else if (item.getId() == 100) {
                // Disabled only when a page exists and refuses function 1; with no page the item
                // stays enabled.
                if (currentUnit != null && !currentUnit.isFunctionAllowed(1)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
            } else if (item.getId() == 106) {
                // Sharing needs a page that has finished loading, the same check onClick makes
                // before opening the share dialog.
                if (currentUnit == null || currentUnit.isLoading()) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
            } else if (item.getId() == 103) {
                if (currentUnit != null && !currentUnit.isFunctionAllowed(7)) {
                    item.setEnabled(false);
                    item.setFocusable(false);
                }
            } else if(item.getId() == 104){
                PublicSettings appConfig = BrowserEngineManager.getInstance().getAppConfig();
                if (appConfig != null) {
                    // An update counts only if a new version or core is flagged and the check flag
                    // is not set. The bubble flag then forces the badge on regardless; the badge
                    // itself is drawn only on a pad.
                    boolean canUpgrade = (appConfig.isNewVersion() || appConfig.isNewCore()) && !appConfig.isNewVersionByCheck();

                    // Stored in the field so that a tap on settings can clear the bubble flag
                    // later.
                    settingsBadgeShown = appConfig.isShowBubbleOnSettingMenu();
                    canUpgrade |= settingsBadgeShown;
                    if (DeviceUtils.isPad()) {
                        item.setNotifyIcon(canUpgrade, null, 0, SkinUtils.getDimensionPixelOffset2(R.dimen.menu_updateicon_top_margin_pad), 3);
                    }
                }
            } else if (item.getId() == 105) {
                // A positive count is shown as text, for example 3 becomes a "3" badge: a notify
                // icon on a pad, a red dot on a phone. A negative count shows a dot with no text,
                // and zero clears the dot.
                int updateCount = BrowserEngineManager.getInstance().getDownloadManager().countActiveTasks();
                if (updateCount > 0) {
                    if (DeviceUtils.isPad()) {
                        item.setNotifyIcon(true, "" + updateCount, 0, SkinUtils.getDimensionPixelOffset2(R.dimen.menu_updateicon_top_margin_pad), 3);
                    } else {
                        item.setRedDot(true, "" + updateCount);
                    }
                } else if (updateCount < 0) {
                    item.setRedDot(true, null);
                } else {
                    item.setRedDot(false, null);
                }
            } else if (item.getId() == 111) {
                // Selected state mirrors the incognito flag, which onClick toggles for the same
                // id.
                setItemSelected(item, BrowserEngineManager.getInstance().getAppConfig().isIncognito());
            }
        }
    }

    /**
     * 设置不能获得焦点的屏蔽
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // The list is emptied before this view adds its own focusables, so any views the caller
        // collected earlier are dropped.
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public void onClick(View v) {
        // The menu is hidden before any action runs, including the cases that leave early with a
        // toast.
        BrowserMenu.getInstance().setHardMenuKeyState(false);
        BrowserMenu.getInstance().hide(false);
        switch (v.getId()) {
            case 100: {
                StatReport.getInstance().recordCode(51);
                PageController activePage = BrowserEngineManager.getInstance().getActiveTab();
                if (activePage != null) {
                    Bundle data = new Bundle();
                    // Passes the current page's address and title to window 101, which the
                    // bookmarks item (101) also opens with no arguments.
                    data.putString("key_url", activePage.getUrl());
                    data.putString("key_title", activePage.getTitle());
                    data.putInt("bm_key_from_where", 1);
                    FunctionWindowManager.getInstance().startWindow(101, data);
                }
                StatManager2.getInstance().reportUserBehavior("N10");
            }
            break;
            case 101: {
                StatReport.getInstance().recordCode(52);
                FunctionWindowManager.getInstance().startWindow(101);
                StatManager2.getInstance().reportUserBehavior("N9");
            }
            break;
            case 102: {
                StatReport.getInstance().recordCode(53);
                Bundle args = new Bundle();
                args.putInt("his_key_from_where", 0);
                FunctionWindowManager.getInstance().startWindow(103, args);
                StatManager2.getInstance().reportUserBehavior("N7");
            }
            break;
            case 103: {
            	StatManager2.getInstance().reportUserBehavior("H101");
                StatReport.getInstance().recordCode(54);
                PageController activePage = BrowserEngineManager.getInstance().getActiveTab();
                // The window state change is posted only when a page exists and allows function 7,
                // the same function whose refusal disables this item.
                if (activePage != null && activePage.isFunctionAllowed(7)) {
                	BrowserEngineManager.getInstance().postWindowStateChange();
                }
                String url = "";
                if (activePage != null) {
                	url = activePage.getUrl();
                }
                // With no active page the query is extracted from an empty string; the extra
                // statistic is reported only when the result is non-empty.
                String linkName = BrowserEngineManager.getInstance().getBrowserSettings().extractQuery(url);
                if (!TextUtils.isEmpty(linkName)) {
                	StatManager2.getInstance().reportUserBehavior("H108");
                 }
            }
            break;
            case 104: {
                StatReport.getInstance().recordCode(59);
                FunctionWindowManager.getInstance().startWindow(104);
                // Clears the bubble only if it was set at the last state update; the settings
                // window is opened either way.
                if (settingsBadgeShown) {
                    BrowserEngineManager.getInstance().getAppConfig().setShowBubbleOnSettingMenu(false);
                }
                if(DeviceUtils.isPad()){
                    StatManager2.getInstance().reportUserBehavior("ARACD");   
                }
                StatManager2.getInstance().reportUserBehavior("N8");
            }
            break;
            case 106: {
                StatReport.getInstance().recordCode(57);
                StatManager2.getInstance().reportUserBehavior("N5");
                PageController activePage = BrowserEngineManager.getInstance().getActiveTab();

                // Returning here skips the share dialog; the statistics above have already been
                // recorded.
                if (activePage == null || activePage.isLoading()) {
                    ToastUtils.show(R.string.share_disable, Toast.LENGTH_SHORT);
                    return;
                }

                AppFileHelper.showShareDialog(FunctionWindowManager.getInstance().getMainActivity(), activePage.getUrl(),
                        activePage.getTitle());
            }
            break;
            case 105: {
                StatReport.getInstance().recordCode(56);
                FunctionWindowManager.getInstance().startWindow(102);
                StatManager2.getInstance().reportUserBehavior("N12");
            }
            break;
            case 107: {
                StatReport.getInstance().recordCode(58);
                StatManager2.getInstance().reportUserBehavior("N141");
                BrowserEngineManager.getInstance().moveAppToBackground();
            }
            break;
            case 117: {
                // Toggles orientation locking. A rotate value other than 1 is set back to 1 and
                // orientation is released; a value of 1 becomes 3 or 2, depending on the
                // lock-screen check, and orientation is applied.
                if (BrowserSettings.getInstance().getRotate() != 1) {
                    ToastUtils.show(SkinUtils.getString2(R.string.toast_close_lockscreen), Toast.LENGTH_LONG);
                    BrowserSettings.getInstance().setRotate(1);
                    BrowserEngineManager.getInstance().getFeatureSettings().releaseOrientation(null, 5, 1);
                } else {
                    ToastUtils.show(SkinUtils.getString2(R.string.toast_open_lockscreen), Toast.LENGTH_LONG);
                    boolean supportSensorLandscape = DeviceUtils.isLockScreenEnabled();
                    BrowserSettings.getInstance().setRotate(supportSensorLandscape ? 3 : 2);
                    BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 5, 1);
                }
            }
            break;
            case 108: {
                PageController activePage = BrowserEngineManager.getInstance().getActiveTab();
                // Same guard as sharing: no page, or a page still loading, gives a toast and adds
                // no link.
                if (activePage == null || activePage.isLoading()) {
                    ToastUtils.show(R.string.add_fastlink_home_not_surpot, Toast.LENGTH_SHORT);
                    return;
                }
                // Builds the shortcut from the page's address and title, with null and false for
                // its other two arguments.
                FastLinkItem fastLink = new FastLinkItem(activePage.getUrl(), null, activePage.getTitle(), false);
                FastLinkManager.getInstance().addLink(fastLink);
                break;
            }
            case 111: {
                // The new value is the opposite of the current one, and the toast and statistic
                // code are chosen from it before it is saved.
                boolean enable = !BrowserEngineManager.getInstance().getAppConfig().isIncognito();
                if (enable) {
                    ToastUtils.show(SkinUtils.getString2(R.string.multi_enable_info), Toast.LENGTH_LONG);
                    StatReport.getInstance().recordCode(350);

                } else {
                    ToastUtils.show(SkinUtils.getString2(R.string.multi_disable_info), Toast.LENGTH_LONG);
                    StatReport.getInstance().recordCode(351);
                }
                BrowserEngineManager.getInstance().getAppConfig().setIncognito(enable);
                StatManager2.getInstance().reportUserBehavior("H122");
                break;
            }
            case 116: {
                StatReport.getInstance().recordCode(55);
                Bundle bundle = new Bundle();
                // Builds an argument bundle and records statistics, but opens no window.
                bundle.putInt(SkinUtils.getString2(R.string.KEY_FROM_WHERE), SkinUtils.getInteger2(R.integer.ACCOUNT_FROME_MENU));
                StatManager2.getInstance().reportUserBehavior("N6");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Same background rule as in createItems; pad backgrounds come from setTint instead.
        if (!DeviceUtils.isPad()) {
            Drawable bg = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_browser_menu_image_bg);
            if (bg != null) {
                setBackgroundDrawable(bg);
                this.setPadding(0, 0, 0, 0);
            } else {
                setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_browser_menu_bg));
            }
        }

        // The tint flag is read again on theme change, so a changed setting takes effect when
        // refreshIcons redraws every icon.
        iconTint = BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled() ? 0 : com.tencent.mtt.R.color.theme_common_color_c1;
        refreshIcons(true);
    }

    public void onHide() {

    }

    /**
     * Ignores a listener already in the list, so one instance is never stored twice.
     */
    public void addListener(MenuListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Declares no methods; instances are only added to or removed from the listeners list.
     */
    public interface MenuListener {
    }
}
