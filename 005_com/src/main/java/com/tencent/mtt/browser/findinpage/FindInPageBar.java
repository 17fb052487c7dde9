/*
 * Shows a find-in-page bar as one horizontal row: a cancel text button, a rounded input box
 * holding a search icon, the edit box and a "current/total" match counter, then previous and next
 * arrow buttons. Each text change from the edit box runs findAll on the current tab's active web
 * view, stores the count and sets the index to 1, or 0 when nothing matched. updateLayout then
 * redraws the counter, resizes the edit box to leave room for it, and makes the arrows clickable
 * only when there are two or more matches. Arrow clicks call findNext on the web view and move the
 * local index in step, wrapping at both ends. The bar registers with the engine's DecorHelper when
 * built and unregisters in onDismiss, which also clears the keyword and counts.
 */
package com.tencent.mtt.browser.findinpage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.base.EditBox;
import com.tencent.mtt.base.ui.base.EditBoxListener;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.input.DecorHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Acts as click listener for its own cancel and arrow buttons, as dismiss listener for the dialog
 * that hosts it, as listener for its edit box, and as a DecorHelper listener.
 */
public class FindInPageBar extends ThemeLinearLayout implements DialogInterface.OnDismissListener, View.OnClickListener, EditBoxListener,
        DecorHelper.Listener
{
    private ThemeLinearLayout inputContainer = null;
    private StateTextView cancelButton = null;
    private EditBox inputField = null;
    /**
     * Alpha out of 255, about half opacity; used for the search icon in night mode and passed as
     * the dimmed alpha to both arrow drawables.
     */
    private int dimAlpha = 127;

    /**
     * Pixel width given to the counter view: the measured counter text plus a fixed offset,
     * recomputed on every updateLayout.
     */
    private int indexWidth = 0;

    private int textSize = 0;
    private int cancelWidth = 0;
    private int cancelHeight = 0;
    private int barHeight = 0;
    private int marginLeft = 0;
    private int editorMarginLeft = 0;
    private int backForwardMarginLeft = 0;
    private int forwardMarginLeft = 0;
    private int buttonWidth = 0;
    private int editorMarginTop = 0;
    private int hintColor = 0;

    private DrawableHost searchIcon = null;
    private StateTextView indexText;
    private DrawableHost prevButton = null;
    private DrawableHost nextButton = null;

    /**
     * Last string searched; null before any search and again after onDismiss, which blanks the
     * counter.
     */
    private String keyword = null;
    /**
     * Match total returned by findAll; a value of -1 also blanks the counter in updateLayout.
     */
    private int matchCount = 0;
    /**
     * One-based position of the highlighted match, kept in step with findNext by moveMatch; 0 when
     * there are no matches.
     */
    private int currentIndex = 0;

    private DecorHelper findController = null;

    /**
     * Dimensions are read first because the container and input widths below are derived from
     * them.
     */
    public FindInPageBar(Context context, ViewGroup parent)
    {
        super(context);

        textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_13);
        cancelWidth = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_cancel_width);
        cancelHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_cancel_height);
        barHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.addressbar_height);
        marginLeft = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_margin_left);
        editorMarginLeft = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_editor_margin_left);
        backForwardMarginLeft = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_backforward_margin_left);
        forwardMarginLeft = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_forward_margin_left);
        buttonWidth = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_forward_width);
        editorMarginTop = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_edtitor_margin_top);
        hintColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);

        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal));

        int inputHeight = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_input_list_item_icon_width);
        int inputWidth = SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_inter_height);
        SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_extra_press_margin);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight));

        cancelButton = new StateTextView(context);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(cancelWidth, cancelHeight);
        cancelParams.leftMargin = marginLeft;
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setText(SkinUtils.getString2(R.string.cancel));
        cancelButton.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_15));
        cancelButton.setStateColorRes(com.tencent.mtt.R.color.theme_adrbar_btn_cancel_text_normal, com.tencent.mtt.R.color.theme_adrbar_btn_cancel_text_pressed);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(this);
        addView(cancelButton);

        inputContainer = new ThemeLinearLayout(context);
        inputContainer.setGravity(Gravity.CENTER_VERTICAL);
        inputContainer.setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_bkg));
        // The input box takes whatever the row leaves over: screen width minus twice marginLeft,
        // the cancel width, the three left margins and both arrow widths. With a 1080 px screen,
        // marginLeft 20, cancel 100, margins of 10 each and arrows of 60, that gives 1080 - 40 -
        // 100 - 30 - 120 = 790.
        int containerWidth = DeviceUtils.getScreenWidth() - marginLeft * 2 - cancelWidth - editorMarginLeft - backForwardMarginLeft - forwardMarginLeft - (buttonWidth * 2);
        // The box is shorter than the bar by editorMarginTop above and below, so it sits inset
        // within the bar.
        LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(containerWidth, barHeight - editorMarginTop * 2);
        editorParams.leftMargin = editorMarginLeft;
        inputContainer.setLayoutParams(editorParams);
        inputContainer.setPadding(0, 0, 0, 0);
        addView(inputContainer);

        searchIcon = new DrawableHost(context);
        searchIcon.setImageDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_icon_search_normal));
        if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
            searchIcon.setAlpha(dimAlpha);
        } else {
            searchIcon.setAlpha(0xff);
        }
        LinearLayout.LayoutParams searchIconParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        searchIconParams.leftMargin = marginLeft;
        searchIconParams.rightMargin = marginLeft;
        searchIcon.setLayoutParams(searchIconParams);
        searchIcon.setClickable(false);
        inputContainer.addView(searchIcon);


        // The edit box is built in a local variable and stored in the field only after it is fully
        // configured.
        EditBox inputField = new EditBox(context);
        inputField.setInputTextSize((float) SkinUtils.getDimensionPixelSize2(R.dimen.textsize_15));
        inputField.setInputPadding(0, SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_input_text_margin_top), 0, 0);
        inputField.setInputDimensions(inputHeight, inputWidth);
        inputField.setEditBoxListener(this);
        inputField.setInputType(InputType.TYPE_NULL);
        inputField.setEditable(true);
        inputField.setSingleLine(true);
        inputField.setMaxLines(1);
        inputField.setHintText(R.string.find_within_page_text_hint);
        inputField.setHintTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_15));
        // The hint uses the theme input color at alpha 128, keeping its red, green and blue parts.
        inputField.setHintTextColor(Color.argb(128, Color.red(hintColor), Color.green(hintColor), Color.blue(hintColor)));
        inputField.setInputTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        inputField.setInputPadding(SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_input_hint_text_margin),0,0,0);
        LinearLayout.LayoutParams inputFieldParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_input_height));
        inputFieldParam.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_input_margin_left);
        inputField.setLayoutParams(inputFieldParam);
        this.inputField = inputField;
        inputContainer.addView(inputField);

        indexText = new StateTextView(context);
        indexText.setClickable(false);
        indexText.setGravity(Gravity.CENTER);
        indexText.setPadding(0, 0, SkinUtils.getDimensionPixelSize2(R.dimen.find_within_page_search_index_padding_right), 0);
        indexText.setTextSize(textSize);
        indexText.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        // The counter is empty at this point, so its width comes from "0/0" (the fallback in
        // measureIndexWidth). This leaves room for a count before any search.
        indexWidth = measureIndexWidth("") + SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_current_find_hint_width_offset);

        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(indexWidth, SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_input_height));
        indexParams.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.find_within_page_current_index_margin_right);
        indexText.setLayoutParams(indexParams);
        inputContainer.addView(indexText);

        prevButton = new DrawableHost(context);
        prevButton.setImageIds(com.tencent.mtt.R.drawable.theme_find_within_page_backforward,
                com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed,
                0, dimAlpha);
        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(buttonWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        prevParams.leftMargin = backForwardMarginLeft;
        prevButton.setLayoutParams(prevParams);
        prevButton.setOnClickListener(this);
        // Both arrows start disabled; updateLayout enables them once matchCount exceeds 1.
        prevButton.setClickable(false);
        addView(prevButton);

        nextButton = new DrawableHost(context);
        nextButton.setImageIds(com.tencent.mtt.R.drawable.theme_find_within_page_forward,
                com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed,
                0, dimAlpha);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(buttonWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        nextParams.leftMargin = forwardMarginLeft;
        nextButton.setLayoutParams(nextParams);
        nextButton.setOnClickListener(this);
        nextButton.setClickable(false);
        addView(nextButton);

        // Registered here and removed again in onDismiss.
        this.findController = BrowserEngineManager.getInstance().getDecorHelper();
        this.findController.addListener((DecorHelper.Listener) this);

        // Cached for dispatchDraw, which paints it over the image background.
        background = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal);
    }

    /**
     * Drops focus and dismisses the input; the dialog calls this when a touch lands outside its
     * window.
     */
    public void resetInput() {
        inputField.clearFocus();
        inputField.dismissInput();
    }

    /**
     * Wraps at both ends. With 3 matches, moving next from 3 gives 4 > 3, so the index becomes 1.
     * Moving back from 1 gives 0 < 1, so it becomes 3.
     */
    public void moveMatch(boolean isMoveNext) {
        if (isMoveNext) {
            currentIndex++;
        } else {
            currentIndex--;
        }

        if (currentIndex > matchCount) {
            currentIndex = 1;
        } else if (currentIndex < 1) {
            currentIndex = matchCount;
        }

        updateLayout();
    }

    /**
     * Public entry used by the dialog after repositioning, so widths are recomputed against the
     * current screen width.
     */
    public void refresh() {
        updateLayout();
    }

    /**
     * Rebuilds layout params for the input box, the counter and the edit box each time, so a
     * change in screen width or in counter text length resizes the row.
     */
    private void updateLayout() {
        String indexHintStr = currentIndex + "/" + matchCount;
        // The counter text is shown only for a real count with a non-empty keyword; otherwise it
        // is cleared, though its width is still measured on the "current/total" string.
        if (matchCount != -1 && !TextUtils.isEmpty(keyword)) {
            indexText.setText(indexHintStr);
        } else {
            indexText.setText("");
        }
        int containerWidth = DeviceUtils.getScreenWidth() - marginLeft * 2 - cancelWidth - editorMarginLeft - backForwardMarginLeft - forwardMarginLeft - (buttonWidth * 2);
        LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(containerWidth, barHeight - editorMarginTop * 2);
        editorParams.leftMargin = editorMarginLeft;
        inputContainer.setLayoutParams(editorParams);
        inputContainer.setGravity(Gravity.CENTER_VERTICAL);

        int currentIndexWidth = measureIndexWidth(indexHintStr);
        indexWidth = currentIndexWidth + SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_current_find_hint_width_offset);
        LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(indexWidth, SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_input_height));
        indexParams.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.find_within_page_current_index_margin_right);
        indexText.setGravity(Gravity.CENTER);
        indexText.setLayoutParams(indexParams);
        indexText.setPadding(0, 0, 0, 0);

        // The edit box gets the box width minus the counter, the search icon with its two margins
        // and the two extra margins. searchIcon.getWidth() is 0 until the icon has been laid out,
        // so on an early call the edit box comes out that much wider.
        int inputWidth = containerWidth - indexWidth - (searchIcon.getWidth()) - (marginLeft * 2) - SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_input_margin_left) - SkinUtils.getDimensionPixelSize2(R.dimen.find_within_page_current_index_margin_right);
        LinearLayout.LayoutParams inputFieldParam = new LinearLayout.LayoutParams(inputWidth, SkinUtils.getDimensionPixelSize2(R.dimen.input_window_inputbar_input_height));
        inputFieldParam.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.find_within_page_input_margin_left);
        inputField.setLayoutParams(inputFieldParam);

        // Zero matches shows the count in the disabled color; every other count uses the normal
        // input color.
        if (matchCount == 0) {
            indexText.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.find_within_page_inputbox_count_disable));
        } else {
            indexText.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        }

        if (matchCount > 1) {
            nextButton.setClickable(true);
            prevButton.setClickable(true);
        } else {
            nextButton.setClickable(false);
            prevButton.setClickable(false);
        }

        // Needed because the child layout params were replaced above.
        super.requestLayout();
        invalidate();
    }

    /**
     * Reloads each skinned drawable and color from the current theme. The counter is set to the
     * normal color here even when matchCount is 0, until the next updateLayout.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal));
        cancelButton.setStateColorRes(com.tencent.mtt.R.color.theme_adrbar_btn_cancel_text_normal, com.tencent.mtt.R.color.theme_adrbar_btn_cancel_text_pressed);;
        inputContainer.setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_bkg));
        searchIcon.setImageDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_icon_search_normal));
        if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
            searchIcon.setAlpha(dimAlpha);
        } else {
            searchIcon.setAlpha(0xff);
        }
        hintColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);
        inputField.setHintTextColor(Color.argb(128, Color.red(hintColor), Color.green(hintColor), Color.blue(hintColor)));
        inputField.setInputTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        indexText.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
        prevButton.setImageIds(com.tencent.mtt.R.drawable.theme_find_within_page_backforward,
                com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed,
                0, dimAlpha);
        nextButton.setImageIds(com.tencent.mtt.R.drawable.theme_find_within_page_forward,
                com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed,
                0, dimAlpha);
    }

    /**
     * Gives the edit box focus with the cursor after any existing text; called by the dialog on
     * start and from its focus messages.
     */
    public void focusInput() {
        inputField.requestInputFocus();
        inputField.moveCursorToEnd();
    }

    public EditBox getInputField() {
        return inputField;
    }

    /**
     * Cancel hides the keyboard and then hides the dialog; the dialog's hide runs dismiss, which
     * in turn triggers onDismiss here. The arrows step the web view and the counter only when the
     * current page is a web page container, and hide the keyboard in every case.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            closeInput();
            if (FindInPageDialog.getInstance() != null) {
                FindInPageDialog.getInstance().hide();
            }
        } else if (v == prevButton) {
            HomePageView homepage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
            if (homepage != null && homepage.getCurrentTab() != null) {
                PageController webpage = homepage.getCurrentTab().getCurrentPage();
                if (webpage instanceof WebPageContainer) {
                    ((WebPageContainer) webpage).getActiveWebView().findNext(false);
                    moveMatch(false);
                }
            }
            closeInput();
        } else if (v == nextButton) {
            HomePageView homepage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
            if (homepage != null && homepage.getCurrentTab() != null) {
                PageController webpage = homepage.getCurrentTab().getCurrentPage();
                if (webpage instanceof WebPageContainer) {
                    ((WebPageContainer) webpage).getActiveWebView().findNext(true);
                    moveMatch(true);
                }
            }
            closeInput();
        }
    }

    /**
     * Reruns the search with the stored keyword; does nothing when the keyword is null or empty.
     */
    public void reapplyKeyword() {
        if (!TextUtils.isEmpty(keyword)) {
            findKeyword(keyword);
        }
    }

    /**
     * Searches only when the current tab's page is a WebPageContainer. If that container has no
     * active web view, the old counts stay but the layout is still refreshed.
     */
    private void findKeyword(String key)
    {
        HomePageView homepage = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        if (homepage != null && homepage.getCurrentTab() != null) {
            PageController webpage = homepage.getCurrentTab().getCurrentPage();
            if (webpage instanceof WebPageContainer) {
                IX5WebView webview = ((WebPageContainer) webpage).getActiveWebView();
                if (webview != null) {
                    matchCount = webview.findAll(key);
                    // The index starts at the first match, for example 5 matches gives 1/5; a
                    // count below 1 gives 0.
                    currentIndex = (matchCount >= 1) ? 1 : 0;
                    // Stored after the search so that the updateLayout below sees the new keyword.
                    keyword = key;
                }
                updateLayout();
            }
        }
    }

    /**
     * Clears the text and all search state so that the counter and arrows read as empty.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        inputField.setInputText("");
        keyword = null;
        currentIndex = 0;
        matchCount = 0;
        nextButton.setClickable(false);
        prevButton.setClickable(false);
        // the dialog makes a new bar each time it is shown, so this one is let go
        findController.removeListener((DecorHelper.Listener) this);
    }

    /**
     * Only hides the soft keyboard; focus stays on the edit box.
     */
    public void closeInput() {
        if (inputField != null) {
            if (inputField.getEditText() != null) {
                inputField.getEditText().hideSoftInput();
            }
        }
    }

    /**
     * An empty string is measured as "0/0", so the counter never collapses to zero width.
     */
    private int measureIndexWidth(String indexHintStr) {
        return (TextUtils.isEmpty(indexHintStr)) ? StringUtils.getStringWidth("0/0", textSize) : StringUtils.getStringWidth(indexHintStr, textSize);
    }

    /**
     * findKeyword refreshes the layout only when a web page is current, so layout and redraw are
     * requested here in every case.
     */
    @Override
    public void onTextChanged(EditBox input, String text) {
        findKeyword(text);

        super.requestLayout();
        invalidate();
    }

    /**
     * While editing, the hint is shown at half alpha.
     */
    @Override
    public void onEditFocusGained() {
        inputField.setHintTextColor(Color.argb(128, Color.red(hintColor), Color.green(hintColor), Color.blue(hintColor)));
        inputField.invalidate();
    }

    /**
     * Without focus, the hint returns to the full theme color.
     */
    @Override
    public void onEditFocusLost() {
        inputField.setHintTextColor(hintColor);
        inputField.invalidate();
    }

    @Override
    public void onViewEvent(int x, int y, int viewid, int eventtype) {

    }

    /**
     * Reused across draws so that no Paint is allocated per frame.
     */
    private Paint paint = new Paint();

    /**
     * In image-background mode, paints the slice of the content background image that lies behind
     * this bar, then the title-bar drawable over it, then the children.
     */
    @Override
    public void dispatchDraw(Canvas canvas)
    {
        if(BrowserEngineManager.getInstance().getSettingsStore().imageBackground) {
            Bitmap bg = SkinUtils.getBitmapArgb(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal, true);
            if (bg != null) {
                int ydelta = 0;

                MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
                if (activity != null && activity.isStatusbarTinted()) {
                    ydelta = DeviceUtils.getStatusBarHeight();
                }

                // The scale covers both the screen width and the content height plus the status
                // bar. For a 540x960 image, a 1080 px screen, content height 1800 and a 60 px
                // status bar, the ratios are 2.0 and 1.9375, and the larger one, 2.0, is used.
                float ratio = Math.max((float)DeviceUtils.getScreenWidth() / bg.getWidth(),(float)(BrowserEngineManager.getInstance().getStateListener().getContentHeight()+ydelta) / bg.getHeight());
                if (dstRect == null) {
                    dstRect = new Rect(0, 0,getWidth(), getHeight());
                } else {
                    dstRect.set(0, 0,getWidth(), getHeight());
                }

                if (srcRect == null) {
                    srcRect = new Rect();
                }

                // Maps the bar's screen area back into bitmap pixels. Continuing the example with
                // a 1080x120 bar, this gives (0, 30, 540, 90).
                srcRect.set(0, (int)(ydelta / ratio), (int)(getWidth() / ratio), (int)((ydelta+getHeight()) / ratio));

                BitmapUtils2.drawBitmap(canvas, paint,srcRect,dstRect, bg, false);
            }

            if(background != null)
            {
                background.setBounds(0, 0,getWidth(),getHeight());
                background.draw(canvas);
            }
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Created on the first image draw and reused on later frames.
     */
    private Rect dstRect;
    private Rect srcRect;
    private Drawable background;
}
