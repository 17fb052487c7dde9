/*
 * Base for bookmark edit pages: it builds a vertical themed root layout, styled edit boxes and a
 * location row with a label, a value and an arrow. The constructor gets the bookmark manager from
 * the engine and puts an empty Bookmark in place of a null one. It then calls initRootView, so an
 * override of that method runs before the subclass's own field initializers. Each edit box text
 * change runs updateCheckState, which asks the subclass's computeChecked whether to show the
 * window container's right action; nothing happens until setEnabled(true). finishInput hides the
 * keyboard and clears focus, then has the controller pop the page, either at once or after a
 * delay.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.ui.base.EditBox;
import com.tencent.mtt.base.ui.base.EditBoxTextListener;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public abstract class BookmarkEditPage2 {

    Context context;
    boolean inputActive;
    
    ThemeLinearLayout pageView;
    BookmarkManager manager;
    BookmarkController callback;
    FunctionWindow2 window;
    Bookmark bookmark;
    Bookmark targetBookmark;
    
    /**
     * Gate for updateCheckState; it starts false, so text changes during setup don't touch the
     * container style.
     */
    boolean enabled;
    /**
     * Last value written to the container's showRight; it starts false to match a container that
     * hides the right action.
     */
    boolean lastState;
    
    public BookmarkEditPage2(Context context, BookmarkController callback, FunctionWindow2 fw, Bookmark bookmark, Bookmark targetBookmark) {
        this.context = context;
        manager = BrowserEngineManager.getInstance().getBookmarkManager();
        this.callback = callback;
        this.window = fw;
        // After construction bookmark is never null, so subclasses can read its fields without
        // checks; targetBookmark may still be null.
        this.bookmark = bookmark == null ? new Bookmark() : bookmark;
        this.targetBookmark = targetBookmark;

        // This is a virtual call from the constructor: a subclass override sees its own fields
        // still at their default values.
        initRootView();
    }

    protected void initRootView() {
        pageView = new ThemeLinearLayout(context);
        pageView.setOrientation(LinearLayout.VERTICAL);
        pageView.setBackgroundIds(0, R.color.theme_color_setting_bg, 0, 0);
    }

    public View getPageView() {
        return pageView;
    }

    protected abstract boolean computeChecked();

    /**
     * Returns a new edit box that is not yet attached to a layout; the caller adds it. It is full
     * width and as tall as the edit box dimension. Its listener makes every text change re-run
     * updateCheckState, so the right action follows the input.
     */
    protected EditBox createEditBox() {
        EditBox editBox = new EditBox(context);
        editBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.func_page_edit_box_height)));
        int padding = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bookmark_input_text_hor_padding);
        editBox.setPadding(padding, 0, padding, 0);
        editBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editBox.setBackgroundStyle(BackgroundBase.COLOR, R.color.theme_color_setting_item_bg);
        editBox.setHintTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_15));
        editBox.setInputTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_16));
        editBox.setHintTextColor(SkinUtils.getColor(R.color.theme_bookmark_item_text_disable));
        editBox.setInputTextColor(SkinUtils.getColor(R.color.theme_bookmark_item_text_normal));
        editBox.setClickable(true);
        editBox.setFocusable(true);
        editBox.setEditable(true);
        editBox.setClearButtonEnabled(false);
        editBox.setTextListener(new EditBoxTextListener() {
            @Override
            public void onTextChanged(EditBox editBox, String text) {
                updateCheckState();
            }
        });
        return editBox;
    }
    
    /**
     * Falls back to the generic bookmark title when targetBookmark is null or is the root. For
     * example, a root target shows the generic string, while any other target shows its own title.
     */
    protected String getTitle() {
        if (targetBookmark != null && !targetBookmark.isRoot()) {
            return targetBookmark.title;
        } else {
            return SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_title_no_space);
        }
    }

    /**
     * finish and bookmarkChanged go to popPage unchanged; fromKeyboard only picks between an
     * immediate pop and a delayed one. The keyboard is always asked to hide, and focus cleared,
     * before any pop.
     */
    protected void finishInput(final boolean finish, final boolean bookmarkChanged, boolean fromKeyboard) {
        hideKeyboard();
        pageView.clearFocus();
        if (fromKeyboard) {
            // new Handler() binds to the calling thread's Looper, so this branch needs a Looper
            // thread, such as the UI thread. popPage then runs 200 ms after the hide request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.popPage(finish, bookmarkChanged);
                }
            }, 200);
        } else {
            callback.popPage(finish, bookmarkChanged);
        }
    }

    /**
     * Does nothing when context or the InputMethodManager is null.
     */
    protected void hideKeyboard() {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses pageView's window token, so the request only reaches the keyboard while the
                // page is attached to a window.
                imm.hideSoftInputFromWindow(pageView.getWindowToken(), 0);
            }
        }
    }
    
    /**
     * Does nothing until setEnabled(true). The container style is rewritten only when the result
     * differs from lastState, which starts false. So a first result of false changes nothing, and
     * a first result of true shows the right action.
     */
    protected void updateCheckState() {
        if (!enabled) {
            return;
        }
        boolean state = computeChecked();
        if (state != lastState) {
            // Reads the current style, changes only showRight and writes the style back, so its
            // other settings are kept.
            FunctionContainer.ContainerStyle cs = window.getContainerStyle();
            cs.showRight = state;
            window.setContainerStyle(cs);
            lastState = state;
        }
    }

    /**
     * Does not re-evaluate by itself. After setEnabled(true) the action updates at the next text
     * change or the next direct updateCheckState call.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    protected void setInputActive(boolean active) {
        inputActive = active;
    }

    /**
     * Location row: fixed edit-box height with a top gap. The name label sits at the left, the
     * value text takes the leftover width, right-aligned and cut to one line with an ellipsis, and
     * the arrow sits at the right. The row itself is not clickable.
     */
    class LocationItemView extends ThemeLinearLayout {    
        StateTextView nameLabel;
        StateTextView valueText;
        DrawableHost arrowIcon;
        Context context;
        
        public LocationItemView(Context context) {
            super(context);
            // Must be set before initViews, which builds every child from this field rather than
            // from the outer page's context.
            this.context = context;
             
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.func_page_edit_box_height));
            layoutParams.topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_edit_page_gap_height);
            setLayoutParams(layoutParams);
            
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            
            setTintColor(0, R.color.theme_list_item_bg_normal, 0, R.color.theme_list_item_pressed_color);
            setClickable(false);
            
            initViews();
        }
        
        void initViews() {
            int padding = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bookmark_loca_chioce_item_title_margin_left);
            
            nameLabel = new StateTextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            nameLabel.setLayoutParams(layoutParams);
            nameLabel.setGravity(Gravity.CENTER);
            nameLabel.setNormalColorRes(R.color.theme_common_color_a1);
            nameLabel.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_T3));
            nameLabel.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_location_name));
            nameLabel.setClickable(false);
            addView(nameLabel);
            
            valueText = new StateTextView(context);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // With a wrap_content width and weight 1, the value text takes all space left after
            // the label and the arrow, which keeps the arrow at the right edge.
            layoutParams.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bookmark_loca_chioce_item_check_title_margin_right);
            layoutParams.weight = 1.0f;
            valueText.setLayoutParams(layoutParams);
            valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            valueText.setNormalColorRes(R.color.theme_common_color_a3);
            valueText.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.textsize_T2));
            valueText.setLines(1);
            valueText.setEllipsize(TextUtils.TruncateAt.END);
            valueText.setClickable(false);
            addView(valueText);
            
            arrowIcon = new DrawableHost(context);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = padding;
            arrowIcon.setLayoutParams(layoutParams);
            arrowIcon.setImageIds(R.drawable.theme_item_arrow_normal, R.color.bm_his_item_icon_mask_color);
            arrowIcon.setUseMaskForNightMode(true);
            addView(arrowIcon);
        }
        
        public void setValueText(String value) {
            valueText.setText(value);
        }
    }
}
