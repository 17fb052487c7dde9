package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import com.tencent.mtt.browser.popup.PopupDialog;

/**
 * The browser's one-line input (address bar, find in page): a text field with input styles,
 * an action listener for its keys and the copy/paste popup.
 */
public class MttEditTextViewNew extends MttCtrlEditTextViewBaseNew {

    /** The owner of the field. */
    public interface Callback {
    }

    /**
     * Told of the field's actions. The address input takes action 8 as "submit the typed text",
     * so edits are not reported (the IME action reaches it through AddressBarLayout).
     */
    public interface ActionListener {
        void onAction(int action);
    }

    protected PopupDialog popupDialog;
    private ActionListener actionListener;
    private Object editListener;
    private int options = 0;
    private int inputStyle = 0;
    private boolean addressBarMode = false;
    private boolean suggestEnabled = false;
    private boolean textWatchEnabled = true;

    public MttEditTextViewNew(Context context) {
        super(context);
        editText.setSingleLine(true);
    }

    public MttEditTextViewNew(Context context, Callback callback) {
        this(context);
    }

    /** The copy/paste popup shown for a long press. */
    protected PopupDialog createPopupDialog(Context context) {
        return new PopupDialog(context);
    }

    @Override
    public boolean showContextMenu() {
        if (popupDialog == null) {
            popupDialog = createPopupDialog(getContext());
        }
        if (popupDialog != null && !popupDialog.isShowing()) {
            popupDialog.show();
            return true;
        }
        return super.showContextMenu();
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /** An edit-state listener; null removes it. */
    public void setEditListener(Object listener) {
        editListener = listener;
    }

    /** Turns an option bit on or off. */
    public void setInputOption(int option, boolean on) {
        options = on ? (options | option) : (options & ~option);
    }

    /** 0 plain text, 1 address or search (URI keyboard, go key), 2 password. */
    public void setInputStyle(int style) {
        inputStyle = style;
        applyInputStyle();
    }

    public void applyInputStyle() {
        switch (inputStyle) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    public void setAddressBarMode(boolean mode) {
        addressBarMode = mode;
        if (mode) {
            setInputStyle(1);
        }
    }

    public void setSuggestEnabled(boolean enabled) {
        suggestEnabled = enabled;
    }

    /** While off, edits are not reported to the action listener. */
    public void setTextWatchEnabled(boolean enabled) {
        textWatchEnabled = enabled;
    }

    /** Redraws the text (e.g. after a skin change). */
    public void refreshDisplay() {
        editText.invalidate();
        invalidate();
    }

    /** The field's state; with the text when withText is set. */
    public Bundle getExtras(boolean withText) {
        Bundle b = new Bundle();
        b.putBoolean("addressBarMode", addressBarMode);
        b.putBoolean("suggestEnabled", suggestEnabled);
        b.putInt("inputStyle", inputStyle);
        if (withText) {
            b.putString("text", getInputText());
        }
        return b;
    }

    public void addTextWatcher(TextWatcher watcher) {
        addInputWatcher(watcher);
    }
}
