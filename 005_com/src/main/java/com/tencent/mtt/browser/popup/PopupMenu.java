package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * A small floating menu: an optional header (text and a tip line) over a column of items. Items
 * are made from their ids by PopMenuItemFactory, or as check rows; an item's id is its view id,
 * so click listeners tell them apart by getId(). Listeners close the menu themselves.
 */
public class PopupMenu extends BaseDialog {
    protected final LinearLayout menuLayout;
    private final LinearLayout headerLayout;
    private final TextView headerText;
    private final TextView headerTips;
    private final LinearLayout itemLayout;
    private boolean showTitle;
    private int menuGravity = Gravity.CENTER;
    private Point anchorPoint;

    public PopupMenu(Context context) {
        this(context, false, true);
    }

    public PopupMenu(Context context, boolean showTitle, boolean cancelable) {
        super(context);
        this.showTitle = showTitle;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundColor(Color.WHITE);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_item_new_padding_left);
        headerLayout.setPadding(pad, pad, pad, pad);
        headerText = new TextView(context);
        headerTips = new TextView(context);
        headerTips.setVisibility(View.GONE);
        headerLayout.addView(headerText);
        headerLayout.addView(headerTips);
        headerLayout.setVisibility(View.GONE);
        menuLayout.addView(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(menuLayout);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private int menuWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** The menu's width in dp (by default it wraps its items). */
    public void setMenuWidth(int widthDp) {
        menuWidth = (int) (widthDp * getContext().getResources().getDisplayMetrics().density);
        updateMenuLayout();
    }

    /** Whether the menu opens and closes with the dialog animation. */
    public void setAnimationEnabled(boolean enabled) {
        Window w = getWindow();
        if (w != null) {
            w.setWindowAnimations(enabled ? android.R.style.Animation_Dialog : 0);
        }
    }

    public void setMenuGravity(int gravity) {
        menuGravity = gravity;
        updateMenuLayout();
    }

    /** Shows the menu with its top-left corner at this screen point (null: by the gravity). */
    public void setAnchorPoint(Point point) {
        anchorPoint = point;
        updateMenuLayout();
    }

    /** A look for the menu; the page's long-press menu asks for none (null, the default look). */
    public static class MenuStyle {
    }

    private int titleType;

    /** What the menu's header is for (the page menu's font-size list 200, its sub menu 204). */
    public void setTitleType(int type) {
        titleType = type;
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
        updateHeader();
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
        headerTips.setVisibility(View.GONE);
        showTitle = !TextUtils.isEmpty(text);
        updateHeader();
    }

    public void setHeaderTextWithTips(String text, String tips) {
        setHeaderText(text);
        headerTips.setText(tips);
        headerTips.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
    }

    private void updateHeader() {
        headerLayout.setVisibility(showTitle && !TextUtils.isEmpty(headerText.getText()) ? View.VISIBLE : View.GONE);
    }

    /** Adds the item of this id; its clicks go to the listener. */
    public QBTextView createMenuItem(int id, final View.OnClickListener listener) {
        QBTextView item = PopMenuItemFactory.createItem(getContext(), id);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setOnClickListener(listener);
        itemLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_item_height)));
        return item;
    }

    /** Adds a row with a check mark, labelled by the string resource. */
    public PopMenuItemView addCheckItem(int id, View.OnClickListener listener, int textRes, boolean checked) {
        PopMenuItemView item = new PopMenuItemView(getContext(), checked);
        item.setId(id);
        item.textView.setText(SkinUtils.getString2(textRes));
        item.setOnClickListener(listener);
        itemLayout.addView(item);
        return item;
    }

    public void setItemChecked(int id, boolean checked) {
        View v = itemLayout.findViewById(id);
        if (v instanceof PopMenuItemView) {
            ((PopMenuItemView) v).setChecked(checked);
        }
    }

    public void hideMenuItem(int id) {
        View v = itemLayout.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public void setItemEnabled(int id, boolean enabled) {
        View v = itemLayout.findViewById(id);
        if (v != null) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /** Number of items shown. */
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            if (itemLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /** Places the window again after items or position changed. */
    public void updateMenuLayout() {
        Window w = getWindow();
        if (w == null) {
            return;
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        if (anchorPoint != null) {
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.x = anchorPoint.x;
            lp.y = anchorPoint.y;
        } else {
            lp.gravity = menuGravity;
            lp.x = 0;
            lp.y = 0;
        }
        lp.width = menuWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        menuLayout.requestLayout();
    }

    @Override
    public void show() {
        updateHeader();
        updateMenuLayout();
        super.show();
    }
}
