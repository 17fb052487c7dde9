/*
 * A full-window editor for long text, shown at the top of the screen with the soft keyboard raised
 * and linked to a caller through LongTextEditCallback. setCallback loads the callback's text,
 * selection, input type and hint into the LongTextEdit. While the user types, afterTextChanged may
 * cache the trimmed text in the memory cache. Tapping the cancel or OK button or pressing back
 * dismisses the dialog. onDismiss hands the text back through onTextEdited unless cancel was
 * tapped, then clears the callback, the text and the background; onStart resets the cancel flag
 * and restores the background, so the same instance can be shown again.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.addressbar.input.LongTextEdit;
import com.tencent.mtt.browser.BrowserConfig;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.input.HintTextCallback;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class LongTextEditDialog extends BaseDialog implements DialogInterface.OnDismissListener, TextWatcher,
        View.OnClickListener {

    private QBRelativeLayout contentLayout;
    private QBRelativeLayout titleBar;
    private QBRelativeLayout inputArea;
    private LongTextEdit inputEdit;
    private ThemeLinearLayout buttonBar;

    private StateTextView confirmButton;
    private StateTextView cancelButton;
    private StateTextView titleView;
    private final int textSize16;
    private final int textSize20;

    /**
     * True only after the cancel button is tapped; onDismiss skips delivering the text while it is
     * set, and onStart clears it.
     */
    private boolean confirmed = false;

    private LongTextEditCallback callback = null;

    public LongTextEditDialog(Context context) {
        super(context, R.style.FloatDlgStyle);

        // Read before initViews, which sizes the buttons and the title with these values.
        textSize16 = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16);
        textSize20 = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_20);

        // initWindow must run first, because it sets mContext to the current activity, and
        // initViews inflates the layout with that context.
        initWindow();
        initViews();
    }

    /**
     * 以铺满窗口的大小显示，并按状态栏设置切换全屏标志
     */
    public void showDialog() {
        // The window is stretched to fill its parent after show. The fullscreen flag follows
        // FullscreenManager: it is added when the status bar may not be shown and cleared
        // otherwise.
        super.show();
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!FullscreenManager.canShowStatusBar(null)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Undoes resetState from the previous dismiss, so a reused dialog starts with the cancel
        // flag cleared and its background in place.
        confirmed = false;
        contentLayout.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.theme_func_content_bkg_normal);
    }

    /**
     * 皮肤改变
     */
    @Override
    public void onSkinChanged() {
        super.onSkinChanged();

        // 更新背景图
        contentLayout.onThemeChanged();
        // 更新edittext 的文字颜色
        inputEdit.setInputHintColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c3));
        inputEdit.setInputTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c1));

    }

    private void initWindow() {

        // 无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取当前的Activity
        mContext = FunctionWindowManager.getInstance().getCurrentActivity();

        // 设置对话框在顶部显示 并用FLAG_DIM_BEHIND值使背景后面的窗口暗下来
        Window wind = getWindow();
        // Asks for the soft keyboard to be shown when the window gets focus, together with
        // requestFocus on the edit box in initViews.
        wind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        wind.setBackgroundDrawableResource(com.tencent.mtt.R.color.transparent);
        wind.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = wind.getAttributes();

        // Gravity TOP anchors the window to the top edge instead of the default center.
        lp.gravity = Gravity.TOP;
        wind.setAttributes(lp);

    }

    private void initViews() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.long_text_editbox_dialog, null);
        setContentView(v);

        contentLayout = (QBRelativeLayout) findViewById(R.id.longTextEditLayout);
        contentLayout.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.theme_func_content_bkg_normal);

        titleBar = (QBRelativeLayout) findViewById(R.id.title_bar);

        buttonBar = new ThemeLinearLayout(getContext());
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        buttonBar.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.clipboard_title_bkg);
        // The bar fills the title bar. Its children are added left to right: cancel, then the
        // title, whose weight of 1 fills the space between the buttons, then confirm.
        titleBar.addView(buttonBar);

        String okButtonText = SkinUtils.getString2(R.string.ok);
        String cancelButtonText = SkinUtils.getString2(R.string.cancel);
        String titleText = SkinUtils.getString2(R.string.longtext_edit_dialog_title);
        int textMargin = SkinUtils.getDimensionPixelSize2(R.dimen.func_btn_margin_border);

        // 取消
        cancelButton = new StateTextView(getContext());
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText(cancelButtonText);
        cancelButton.setTextSize(textSize16);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lParams.leftMargin = textMargin;
        cancelButton.setLayoutParams(lParams);
        cancelButton.setSelectedColors(com.tencent.mtt.R.color.theme_common_color_c1,
                com.tencent.mtt.R.color.theme_common_color_b1);
        cancelButton.setOnClickListener(this);
        buttonBar.addView(cancelButton);

        // 标题
        titleView = new StateTextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setPressedColorRes(com.tencent.mtt.R.color.theme_common_color_c1);
        titleView.setTextSize(textSize20);
        titleView.setText(titleText);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1.0f;
        titleView.setLayoutParams(param);
        buttonBar.addView(titleView);

        // 确认
        confirmButton = new StateTextView(getContext());
        confirmButton.setText(okButtonText);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(textSize16);
        lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lParams.rightMargin = textMargin;
        confirmButton.setLayoutParams(lParams);
        confirmButton.setSelectedColors(com.tencent.mtt.R.color.theme_common_color_b1,
                com.tencent.mtt.R.color.theme_common_color_b4);
        confirmButton.setOnClickListener(this);
        buttonBar.addView(confirmButton);

        // 文字输入区域
        inputArea = (QBRelativeLayout) findViewById(R.id.area_input);
        inputArea.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.theme_list_item_bg_normal);

        inputEdit = (LongTextEdit) findViewById(R.id.etInputContent);
        inputEdit.setInputHintColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c3));
        inputEdit.setInputHint(SkinUtils.getString2(R.string.longtext_input_hint));
        inputEdit.setInputTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c1));

        // 设置输入监听器
        inputEdit.addInputWatcher(this);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();

        // FROYO is API level 8; on older systems the edit box is not attached to BrowserConfig.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
            BrowserConfig.attachInputDialog(this, inputEdit);
        }

        // 为标题栏预留高度
        inputEdit.setTopReservedHeight(getTitleBarHeight());
    }

    /**
     * Callers implement one of two sets: the input bar's (getText, onTextEdited, getCacheKey, ...)
     * or the page's (getInitText, onTextChanged, getTag, ...); each defaults to the other's leaf.
     */
    public interface LongTextEditCallback {
        /**
         * The only method without a default, so every callback must implement it; a true result
         * selects a password input type and turns off text caching.
         */
        boolean isPassword();

        default boolean isPhoneInput() {
            return false;
        }

        /**
         * Falls back along getText, getInitText and "", so a callback that overrides neither opens
         * with an empty box.
         */
        default String getText() {
            return getInitText();
        }

        /**
         * Places the cursor after the text by default: text "abc" gives a selection of 3 to 3, and
         * a null text gives 0.
         */
        default int getSelectionStart() {
            String text = getText();
            return text == null ? 0 : text.length();
        }

        default int getSelectionEnd() {
            return getSelectionStart();
        }

        /**
         * With the defaults getCacheKey returns getTag, which returns null, so caching stays off
         * until a callback supplies a key.
         */
        default boolean isInputCacheEnabled() {
            return getCacheKey() != null;
        }

        default String getCacheKey() {
            return getTag();
        }

        /**
         * By default forwards to onTextChanged, whose own default does nothing, so the edited text
         * is dropped unless one of them is overridden.
         */
        default void onTextEdited(CharSequence text) {
            onTextChanged(text);
        }

        default String getInitText() {
            return "";
        }

        default void onTextChanged(CharSequence text) {
        }

        default boolean isEditable() {
            return true;
        }

        default boolean showClearButton() {
            return true;
        }

        default String getTag() {
            return null;
        }

        default int getIconId() {
            return -1;
        }

        default int getInputType() {
            return -1;
        }
    }

    /**
     * A null callback is only stored, with no other change; resetState depends on this to detach
     * the caller.
     */
    public void setCallback(LongTextEditCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            // Password takes priority over phone input, and every branch keeps the multi-line
            // flag.
            if (callback.isPassword()) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            } else if (callback.isPhoneInput()) {
                setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }

            setEditText(this.callback.getText());
            int selectionStart = this.callback.getSelectionStart();
            int selectionEnd = this.callback.getSelectionEnd();
            // -1 in either bound leaves the cursor where setEditText put it, at the end of the
            // text; with the default callback methods the range is text length to text length.
            if (selectionStart != -1 && selectionEnd != -1) {
                inputEdit.setSelectionRange(selectionStart, selectionEnd);
            }

            // Only a callback that also implements HintTextCallback replaces the default hint set
            // in initViews.
            if (callback instanceof HintTextCallback) {
                inputEdit.setCustomHintEnabled(true);
                inputEdit.setInputHint(((HintTextCallback) callback).getHintText());
            }
        }
    }

    /**
     * Moves the cursor to the end of the new text; null text leaves the cursor unset. Any
     * exception from setCursorPosition is caught and discarded, so a failed move does not reach
     * the caller.
     */
    private void setEditText(CharSequence text) {
        inputEdit.setInputText(text);
        try {
            if (text != null) {
                inputEdit.setCursorPosition(text.length());
            }
        } catch (Exception ex) {
            // ignore exception
        }
    }

    /**
     * 设置inputType，主要用于密码和文本的区分
     * 
     * @param type 输入类型
     */
    public void setInputType(int type) {
        inputEdit.setEditInputType(type);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The text is read and delivered before resetState runs, because resetState clears both
        // the callback and the edit box.
        if (!confirmed && callback != null) {
            callback.onTextEdited(inputEdit.getInputText());
        }
        resetState();
    }

    private void resetState() {
        setCallback(null);
        inputEdit.setInputText(null);

        // The background is cleared here and set again in onStart.
        contentLayout.setBackgroundIds(BackgroundBase.NONE, BackgroundBase.NONE);
    }

    @Override
    public void onClick(View v) {
        // Only cancel sets the flag, so any other click, the OK button included, dismisses with
        // the flag false and the text is delivered in onDismiss.
        if (v == cancelButton) {
            confirmed = true;
        }

        dismiss();

    }

    private int getTitleBarHeight() {
        int nHeight = -1;

        View titleBar = findViewById(R.id.title_bar);
        if (titleBar != null) {
            // The cast assumes the title bar sits inside a RelativeLayout; the result is -1 when
            // no view with that id is found.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            // Adds the height, both vertical margins and twice longtext_ver_margin. Example:
            // height 48, margins 0 and a 8-pixel margin give 48 + 0 + 0 + 16 = 64.
            nHeight = params.height + params.topMargin;
            nHeight += params.bottomMargin;

            nHeight += SkinUtils.getDimensionPixelSize2(R.dimen.longtext_ver_margin) << 1;

        }

        return nHeight;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Caching skips password callbacks and runs only when the callback reports a cache key.
        if (callback != null && !callback.isPassword() && s != null && callback.isInputCacheEnabled()) {
            String key = callback.getCacheKey();
            // The text is trimmed before saving, so "  hi " is stored as "hi" under the callback's
            // key.
            BrowserEngineManager.getInstance().getMemoryCache().saveInputText(s.toString().trim(), key);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = super.onKeyDown(keyCode, event);
        // Back closes the dialog only when the superclass did not handle the key; either way the
        // event is reported as consumed once it is handled.
        if (!isConsumed && keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            isConsumed = true;
        }

        return isConsumed;
    }
}
