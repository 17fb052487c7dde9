/*
 * Puts a single-line field (MttEditTextViewNew) and a "×" clear button side by side, and passes
 * the field's events on to the owner. A text watcher on the field shows the clear button while
 * there is text, then hands each new text first to the text listener and then to the box listener.
 * A focus listener passes focus gain and loss to the box listener. The keyboard's action key moves
 * the focus to the next box when one is set. dismissInput either drops the focus or, after
 * keepFocus(), only hides the keyboard.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.drawable.SkinUtils;

/**
 * A labelled input box of forms (bookmark editing, login, find in page): an input field with
 * an optional clear button. Edits go to the text and box listeners; the next box gets the
 * focus from the keyboard's next key.
 */
public class EditBox extends LinearLayout {
    private final MttEditTextViewNew input;
    private final TextView clearButton;
    private EditBoxListener boxListener;
    private EditBoxTextListener textListener;
    private EditBox nextBox;
    private boolean keepFocus = false;

    public EditBox(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new MttEditTextViewNew(context);
        // Zero width with weight 1 lets the field take all the width that the clear button leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new TextView(context);
        clearButton.setText("\u00d7");
        clearButton.setTextColor(Color.GRAY);
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Raw pixels, not dips: 16 px on each side at any density.
        clearButton.setPadding(16, 0, 16, 0);
        // Hidden until the clear button is enabled and the field holds text.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field runs the watcher below, which hides this button and reports
                // "" to both listeners.
                input.setInputText("");
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input.addInputWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as empty text.
                String text = s == null ? "" : s.toString();
                // With the clear button off, its visibility is left alone;
                // setClearButtonEnabled(false) has already hidden it.
                if (clearEnabled) {
                    clearButton.setVisibility(text.length() > 0 ? VISIBLE : GONE);
                }
                // The text listener is told before the box listener.
                if (textListener != null) {
                    textListener.onTextChanged(EditBox.this, text);
                }
                if (boxListener != null) {
                    boxListener.onTextChanged(EditBox.this, text);
                }
            }
        });
        // Captured before it is replaced. It is the base field's listener, which repaints the
        // frame and hooks up the keyboard's extra bar. The new listener calls it first so both
        // keep working.
        final OnFocusChangeListener baseFocusListener = input.getInputView().getOnFocusChangeListener();
        input.getInputView().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (baseFocusListener != null) {
                    baseFocusListener.onFocusChange(v, hasFocus);
                }
                if (boxListener != null) {
                    if (hasFocus) {
                        boxListener.onEditFocusGained();
                    } else {
                        boxListener.onEditFocusLost();
                    }
                }
                input.invalidate();
            }
        });
        // Replaces the base field's action listener. Returning true consumes the action, so the
        // keyboard's default handling does not run; with no next box, false lets it run.
        input.getInputView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (nextBox != null) {
                    nextBox.requestInputFocus();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Field initialisers run before the constructor body whatever their place, so the watcher sees
     * false until setClearButtonEnabled is called.
     */
    private boolean clearEnabled = false;

    public MttEditTextViewNew getEditText() {
        return input;
    }

    public String getInputText() {
        return input.getInputText();
    }

    public String getText() {
        return input.getInputText();
    }

    public void setInputText(String text) {
        input.setInputText(text);
    }

    public void setHintText(int resId) {
        input.setInputHint(SkinUtils.getString2(resId));
    }

    public void setHintTextColor(int color) {
        input.setInputHintColor(color);
    }

    /** In pixels. */
    public void setHintTextSize(float px) {
        // the hint uses the text size of the field
        if (input.getInputText().length() == 0) {
            // Applied only while the field is empty; with text present the call does nothing.
            input.setInputTextSize(px);
        }
    }

    public void setInputTextColor(int color) {
        input.setInputTextColor(color);
    }

    /** In pixels. */
    public void setInputTextSize(float px) {
        input.setInputTextSize(px);
    }

    /** Background colours of the box: normal and focused (0 keeps none). */
    public void setBackgroundStyle(int normalColor, int focusedColor) {
        setBackgroundColor(normalColor);
    }

    public void setInputPadding(int left, int top, int right, int bottom) {
        input.getInputView().setPadding(left, top, right, bottom);
    }

    public void setInputDimensions(int width, int height) {
        input.setInputSize(width, height);
    }

    public void setInputType(int type) {
        input.getInputView().setInputType(type);
    }

    public void setPasswordMode() {
        // Style 2 of MttEditTextViewNew sets a text password input type; the ime options stay as
        // they were.
        input.setInputStyle(2);
    }

    public void setSingleLine(boolean single) {
        input.getInputView().setSingleLine(single);
    }

    public void setMaxLines(int lines) {
        input.getInputView().setMaxLines(lines);
    }

    public void setMaxLength(int length) {
        // Replaces every input filter of the field with this single length filter.
        input.getInputView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /** A read-only box keeps its text but takes no input. */
    public void setEditable(boolean editable) {
        // Neither touch nor keyboard focus reaches a field that is not focusable and is disabled,
        // while setInputText still changes its text.
        input.getInputView().setFocusable(editable);
        input.getInputView().setFocusableInTouchMode(editable);
        input.getInputView().setEnabled(editable);
    }

    public void setClearButtonEnabled(boolean enabled) {
        clearEnabled = enabled;
        // Shown at once when the button is enabled while text is already present.
        clearButton.setVisibility(enabled && getInputText().length() > 0 ? VISIBLE : GONE);
    }

    /** The box that gets the focus from the keyboard's next key. */
    public void setNextInput(EditBox next) {
        nextBox = next;
        // Replaces the whole ime options value. A later setPasswordMode leaves it as set here.
        input.setInputImeOptions(next != null ? android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
                : android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    public void setEditBoxListener(EditBoxListener listener) {
        boxListener = listener;
    }

    public void setTextListener(EditBoxTextListener listener) {
        textListener = listener;
    }

    public void requestInputFocus() {
        input.requestInputFocus();
    }

    public void showSoftInput() {
        input.showSoftInput();
    }

    /** Hides the keyboard and drops the focus (unless keepFocus() was called). */
    public void dismissInput() {
        // Without keepFocus, the field's cancelFocus hides the keyboard and also clears the focus.
        if (!keepFocus) {
            input.cancelFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(input.getInputView().getWindowToken(), 0);
            }
        }
    }

    /** The box keeps its focus when the keyboard is dismissed. */
    public void keepFocus() {
        // No call turns this back off; it holds for the life of the box.
        keepFocus = true;
    }

    @Override
    public boolean isFocused() {
        // Reports the inner field's focus rather than the layout's own.
        return input.getInputView().isFocused();
    }

    public void moveCursorToEnd() {
        // setCursorPosition clamps to the text length, so this always lands after the last
        // character.
        input.setCursorPosition(getInputText().length());
    }
}
