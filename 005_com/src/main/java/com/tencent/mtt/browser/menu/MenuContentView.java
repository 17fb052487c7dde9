package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.page.PageController;

/**
 * The frame BrowserMenu slides in: it holds the item list (BrowserMenuView) and gives the sizes
 * for each layout. Size types: 1 phone portrait, 2 the gap under the operate picture (the menu's height),
 * 3 phone landscape, 4 pad portrait, 5 pad landscape.
 */
public class MenuContentView extends FrameLayout {
    private final BrowserMenuView menuView;
    private boolean built = false;
    private boolean leftSide = false;

    public MenuContentView(Context context) {
        super(context);
        menuView = new BrowserMenuView(context);
        addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public BrowserMenuView getMenuView() {
        return menuView;
    }

    /** Keys go to the item list, which closes the menu on BACK and MENU. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return menuView.dispatchKeyEvent(event);
    }

    /** Creates the items on the first call; later calls refresh their states and icons. */
    public void refresh() {
        if (!built) {
            built = true;
            menuView.createItems();
        } else {
            menuView.refreshIcons(true);
            menuView.updateItemStates(com.tencent.mtt.browser.engine.BrowserEngineManager.getInstance().getActiveTab());
        }
    }

    public void updateItemStates(PageController page) {
        if (!built) {
            refresh();
        }
        menuView.updateItemStates(page);
    }

    public void focusFirstItem() {
        menuView.requestFirstFocus();
    }

    /** Landscape phones show the menu at the left edge when set. */
    public void setLeftSide(boolean left) {
        leftSide = left;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuView.getLayoutParams();
        lp.gravity = left ? Gravity.LEFT : Gravity.RIGHT;
        menuView.setLayoutParams(lp);
    }

    public boolean isLeftSide() {
        return leftSide;
    }

    /** Re-measures after the screen or window size changed. */
    public void updateWidth() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            if (lp.width > 0) {
                lp.width = getMenuWidth(DeviceUtils.isPad() ? 4 : 3);
            }
            setLayoutParams(lp);
        }
        requestLayout();
    }

    public int getMenuHeight(int type) {
        switch (type) {
            case 4:
            case 5: {
                int rows = (menuView.itemIds.size() - BrowserMenu.SHORTCUT_COUNT + 1) / 2;
                return menuView.gridItemHeight * 2 + Math.max(rows, 0) * menuView.listItemHeight
                        + menuView.backgroundPadding.top + menuView.backgroundPadding.bottom;
            }
            default:
                return menuView.getListHeight();
        }
    }

    public int getMenuWidth(int type) {
        if (type == 4) {
            return menuView.gridItemWidth * 3 + menuView.backgroundPadding.left + menuView.backgroundPadding.right;
        }
        // Landscape phones: half of the long side.
        return Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) / 2;
    }
}
