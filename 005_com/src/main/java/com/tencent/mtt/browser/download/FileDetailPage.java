/*
 * Shows a details page inside a function window. Callers set a title, add ordered label/value info
 * entries and labelled action ids, then call refresh, which discards the old views and rebuilds
 * everything from those maps. The page is a vertical column: a card with the title row and one row
 * per info entry, then a card of setting-style action rows. Each action row's position style comes
 * from getItemPositionType. Action views are kept by label so that setActionEnabled can change one
 * of them after a refresh.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.CopyableTextView;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileDetailPage implements View.OnClickListener, FunctionPage {
    /**
     * Insertion order sets the row order. Keys are the resolved label strings, so adding the same
     * label twice replaces the value but keeps the label's first position.
     */
    private Map<String, String> infoValues = new LinkedHashMap<String, String>();
    /**
     * Maps a resolved label to its action id; id 4 is drawn greyed out and disabled.
     */
    private Map<String, Integer> actionIds = new LinkedHashMap<String, Integer>();
    /**
     * Filled only by rebuildContent, so it stays empty until the first refresh, and each rebuild
     * clears it first.
     */
    private Map<String, SettingItemView> actionViews = new LinkedHashMap<String, SettingItemView>();
    private Context context = null;
    public FunctionWindow2 window = null;

    private ThemeLinearLayout contentLayout = null;
    private ThemeLinearLayout infoContainer;

    /**
     * These are field initializers, so each dimension is read once when the page is constructed.
     */
    private int topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_frame_top_margin);
    private int leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_frame_left_margin);
    private int topPadding = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_frame_top_padding);
    private int leftPadding = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_frame_left_padding);
    private int rightPadding = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_frame_left_padding);
    private int textLineMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_text_line_margin);
    private int propertyLineMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.file_details_property_line_margin);

    private String title;

    private int settingItemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_height);

    public FileDetailPage(Context cntx, FunctionWindow2 wnd) {
        this.context = cntx;
        window = wnd;
    }

    protected void setTitle(String t) {
        this.title = t;
    }

    protected void clearInfo() {
        infoValues.clear();
    }

    protected void addInfo(int labelId, String value) {
        // The label is resolved to text at once, so the row title keeps the string in effect at
        // the time of this call.
        infoValues.put(SkinUtils.getString2(labelId), value);
    }

    protected void clearActions() {
        actionIds.clear();
        actionViews.clear();
    }

    protected void addAction(int labelId, int actionId) {
        actionIds.put(SkinUtils.getString2(labelId), actionId);
    }

    public void refresh() {
        // contentLayout is created and installed in the window on the first refresh only; later
        // calls reuse it and replace only its children.
        if (contentLayout == null) {
            contentLayout = new ThemeLinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            window.setContentView(contentLayout);
        }

        contentLayout.removeAllViews();
        // rebuildContent adds to contentLayout, so it depends on the null check above having run
        // first.
        rebuildContent();

        contentLayout.requestLayout();
        contentLayout.invalidate();
    }


    protected void openSubPage(String title) {
        // Opens a container with a title, no shadow and the given text as hint; null is passed as
        // its content.
        FunctionContainer.ContainerStyle st = new FunctionContainer.ContainerStyle();
        st.showShadow = false;
        st.showTitle = true;
        st.hintText = title;
        window.openContainer(st, null);
    }

    @Override
    public boolean isTinted() {
        return true;
    }

    private void addInfoRow(ThemeLinearLayout container, String title, final String value,
            int textColor, int textSize, boolean emailWrap) {
        ThemeLinearLayout row = new ThemeLinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, propertyLineMargin, leftPadding, 0);
        row.setLayoutParams(rowParams);
        iconWidth = SkinUtils.getDimensionPixelSize2(R.dimen.file_list_icon_width);
        iconHeight = SkinUtils.getDimensionPixelSize2(R.dimen.file_list_icon_height);
        iconMarginLeft = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_icon_margin_left);
        iconMarginRight = SkinUtils.getDimensionPixelSize2(R.dimen.file_list_icon_margin_right);

        StateTextView titleView = new StateTextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.setMargins(leftPadding, 0, rightPadding, 0);
        titleView.setLayoutParams(textParams);

        titleView.setTextColor(textColor);
        titleView.setTextSize(textSize);
        titleView.setText(title);
        titleView.setLineSpacing(textLineMargin, 1);
        row.addView(titleView);

        // onCopy copies the captured value rather than its argument. The report fires only for the
        // row whose title is the download_url label plus a colon, which matches because
        // rebuildContent passes key + ":".
        CopyableTextView infoView = new CopyableTextView(context) {

            @Override
            protected void onCopy(String url) {
                // copy the value and confirm with a toast
                BrowserEngineManager.getInstance().getMemoryCache().copyText(value);
                ToastUtils.show(R.string.copy_sucsess, Toast.LENGTH_SHORT);
                if ((SkinUtils.getString2(R.string.download_url) + ":")
                        .equalsIgnoreCase(title)) {
                    StatManager2.getInstance().reportUserBehavior("N370");
                }

            }
        };
        LayoutParams infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        infoView.setLayoutParams(infoParams);

        infoView.setTextColor(textColor);
        infoView.setTextSize(textSize);
        infoView.setText(value);
        // Only the last (pressed) slot gets a colour, so the value is highlighted only while
        // pressed.
        infoView.setBackgroundColorIds(BackgroundBase.NONE,
                BackgroundBase.NONE,
                BackgroundBase.NONE,
                com.tencent.mtt.R.color.theme_home_nav_link_bkg_pressed);
        infoView.setLineSpacing(textLineMargin, 1);
        infoView.setEnabled(true);
        infoView.setClickable(true);

        if (emailWrap) {
            infoView.setMaxLines(2);
            infoView.setEllipsize(TextUtils.TruncateAt.END);
        }

        row.addView(infoView);

        container.addView(row);
    }

    /**
     * Adds to the infoContainer field, so it must run after rebuildContent has created the current
     * container.
     */
    private void addTextRow(final String text, int textColor, int textSize) {
        ThemeLinearLayout row = new ThemeLinearLayout(context);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, topPadding, 0, textLineMargin);
        row.setLayoutParams(rowParams);

        CopyableTextView valueView = new CopyableTextView(context) {

            @Override
            protected void onCopy(String path) {
                // copy the text and confirm with a toast
                BrowserEngineManager.getInstance().getMemoryCache().copyText(text);
                ToastUtils.show(R.string.copy_sucsess, Toast.LENGTH_SHORT);
                if ((SkinUtils.getString2(R.string.download_url) + ":").equalsIgnoreCase(text)) {
                    StatManager2.getInstance().reportUserBehavior("N370");
                }
            }
        };
        LayoutParams valueParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        valueParams.setMargins(leftPadding, 0, leftPadding, 0);
        valueView.setLayoutParams(valueParams);
        valueView.setTextColor(textColor);
        valueView.setTextSize(textSize);
        valueView.setText(text);
        valueView.setLineSpacing(textLineMargin, 1);
        row.addView(valueView);

        infoContainer.addView(row);
    }

    /**
     * Views are added in this order: the info card (title row, then the info rows), then the
     * action card.
     */
    private void rebuildContent() {
        infoContainer = new ThemeLinearLayout(context);
        infoContainer.setOrientation(LinearLayout.VERTICAL);

        LayoutParams infoContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoContainerParams.setMargins(0, topMargin, 0, 0);
        infoContainer.setLayoutParams(infoContainerParams);
        infoContainer.setBackgroundIds(0,
                com.tencent.mtt.R.color.theme_color_setting_item_bg);
        contentLayout.addView(infoContainer);

        int titleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_history_title_text_normal);
        // If setTitle was never called, the title is null, which a TextView shows as empty text.
        addTextRow(title, titleColor, SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));

        int textColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_history_url_text_normal);

        String emailTitle = SkinUtils.getString2(R.string.download_url);

        ThemeLinearLayout infoRows = new ThemeLinearLayout(context);
        infoRows.setOrientation(LinearLayout.VERTICAL);
        LayoutParams infoRowsParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        infoRowsParams.setMargins(0, 0, 0, topPadding);
        infoRows.setLayoutParams(infoRowsParams);
        infoContainer.addView(infoRows);
        for (String key : infoValues.keySet()) {
            // The key is compared without the colon, so only the download_url entry gets the
            // two-line cap.
            boolean isEmail = emailTitle.equalsIgnoreCase(key);
            addInfoRow(infoRows,
                    key + ":",
                    infoValues.get(key),
                    textColor,
                    SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14),
                    isEmail);
        }

        ThemeLinearLayout actionsContainer = new ThemeLinearLayout(context);
        actionsContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams actionsContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        actionsContainerParams.setMargins(0, topMargin, 0, 0);
        actionsContainer.setLayoutParams(actionsContainerParams);
        actionsContainer.setBackgroundIds(0,
                com.tencent.mtt.R.color.theme_color_setting_item_bg);

        // Cleared so that setActionEnabled cannot reach a view left over from an earlier refresh.
        actionViews.clear();

        int total = actionIds.size();
        int index = 0;
        for (String actionName : actionIds.keySet()) {
            SettingItemStyle style = new SettingItemStyle();
            // Action id 4 gets the disabled title colour here. Further down it is also disabled
            // and gets no click listener.
            if (actionIds.get(actionName).intValue() == 4) {
                style.titleColor = SkinUtils.getColor(com.tencent.mtt.R.color.file_detail_btn_disable_color);
            }

            SettingItemView settingItem =
                    new SettingItemView(context, 101, getItemPositionType(index, total), style);
            // The action id becomes the view id, so a click listener can read it back with
            // getId().
            settingItem.setId(actionIds.get(actionName).intValue());
            settingItem.setTitle(actionName);
            settingItem.leftMargin = 0;
            if (actionIds.get(actionName).intValue() == 4) {
                settingItem.setEnabled(false);
            } else {
                settingItem.setOnClickListener(this);
            }
            actionsContainer.addView(settingItem);
            actionViews.put(actionName, settingItem);
            index++;
        }
        contentLayout.addView(actionsContainer);
    }

    /**
     * Examples: count 1 gives 103. Count 2 gives 100 then 102. Count 4 gives 100, 101, 101, 102.
     * Count 0 or less gives -1, as does a position above 1 when the count is 2.
     */
    public int getItemPositionType(int postion, int count) {
        int state = -1;
        if (count > 0) {
            if (count == 1) {
                state = 103;//ONLY_ONE
            } else if (count == 2) {
                if (postion == 0) {
                    state = 100; //First
                } else if (postion == 1) {
                    state = 102; //LAST
                }
            } else {
                if (postion == 0) {
                    state = 100; //First
                } else if (postion == count - 1) {
                    state = 102;//LAST
                } else {
                    state = 101;
                }
            }
        }
        return state;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean onBackKey(int keyCode) {

        return false;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onVisibilityChanged(boolean bShow) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {

    }

    protected void onReset() {

    }

    /**
     * Formats as year-month-day with a 24-hour time including seconds.
     */
    protected String formatTime(long time) {
        return DateUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    protected int iconWidth;
    protected int iconHeight;
    protected int iconMarginLeft;
    protected int iconMarginRight;

    public void setActionEnabled(String name, boolean enabled) {
        // Lookup is by label text. An unknown label, or a call before the first refresh, changes
        // nothing.
        SettingItemView action = actionViews.get(name);
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
