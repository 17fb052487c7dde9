/*
 * Hosts a platform EditText that fills a frame, and in onDraw paints a border or an underline
 * whose colour follows whether the field has focus. The constructor wires the field's text
 * watcher, action listener and click handling to overridable hooks. It repaints on every focus
 * change and, on focus gain, points the keyboard's extra bar at inputBarListener, through which
 * picked clipboard text and the long-text editor's text come back into the field. Text, hint, ime
 * options, selection and keyboard visibility go through thin wrappers over the inner field, which
 * getInputView exposes for anything else.
 */
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text field in a frame: the frame draws an optional border (normal and focused) and an
 * underline around a platform EditText. Subclasses hook clicks (handleClick), measuring
 * (onMeasureSize), text changes (onInputTextChanged) and IME actions (onImeAction).
 */
public class MttCtrlEditTextViewBaseNew extends FrameLayout {
    /**
     * Created and added in the constructor; the wrappers below reach the field through this
     * reference.
     */
    protected final EditText editText;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean defaultFrameEnabled = true;
    private boolean focusedFrameEnabled = true;
    private boolean underlineEnabled = true;

    public MttCtrlEditTextViewBaseNew(Context context) {
        this(context, null);
    }

    public MttCtrlEditTextViewBaseNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MttCtrlEditTextViewBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A FrameLayout is a ViewGroup and skips onDraw by default; without this the frame and the
        // underline would never be painted.
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        // At least one pixel: density 3 gives a 3 px stroke, density 0.75 gives 1 px.
        framePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        editText = new EditText(context);
        // Without a background of its own, the platform's field decoration does not show under the
        // frame drawn here.
        editText.setBackgroundDrawable(null);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change reaches the hook here; afterTextChanged stays empty.
                onInputTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onImeAction(actionId);
                // Returning false leaves the action unconsumed, so the platform's default handling
                // still runs after the hook.
                return false;
            }
        });
        // An owner that sets its own focus listener replaces this one and must call it to keep the
        // repaint and the bar hookup, as EditBox does.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The frame colour depends on focus, so it is repainted on each change.
                invalidate();
                if (hasFocus) {
                    registerWithInputBar();
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
    }

    /** The keyboard's extra bar (clipboard, long-text editor) serves the focused field. */
    void registerWithInputBar() {
        // Reaches the extra bar through the browser engine singleton; nothing happens when there
        // is no helper or no bar.
        com.tencent.mtt.browser.input.DecorHelper helper =
                com.tencent.mtt.browser.engine.BrowserEngineManager.getInstance().getDecorHelper();
        if (helper != null && helper.getInputExtBar() != null) {
            helper.getInputExtBar().setListener(inputBarListener);
        }
    }

    /** What the extra bar does to this field: picked clipboard text, the long-text editor's text. */
    private final com.tencent.mtt.browser.input.ToolbarListener inputBarListener = new com.tencent.mtt.browser.input.ToolbarListener() {
        /** A clipboard entry was picked: it goes in at the cursor, over any selection. */
        @Override
        public void onItemSelected(String info) {
            if (info == null) {
                return;
            }
            // The selection ends can come in either order and are -1 when there is no cursor.
            // Ordering and clamping give a valid range: a selection of 7..3 replaces characters 3
            // to 7, and -1/-1 inserts at 0.
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            editText.getText().replace(start, end, info);
        }

        @Override
        public boolean onButtonClicked(View v) {
            // Bar buttons go to the same hook as clicks on the frame; the base version returns
            // false for any view but this one.
            return handleClick(v);
        }

        @Override
        public void onDialogDismissed(android.app.Dialog dialog) {
            // Focus comes back to this field once the bar's dialog closes.
            requestInputFocus();
        }

        @Override
        public boolean isPassword() {
            // Only the variation bits are compared, so a visible-password or number-password type
            // is not reported as a password.
            int variation = editText.getInputType() & android.text.InputType.TYPE_MASK_VARIATION;
            return variation == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        }

        @Override
        public boolean isPhoneInput() {
            // Only the class bits are compared, so every phone variation counts as phone input.
            return (editText.getInputType() & android.text.InputType.TYPE_MASK_CLASS) == android.text.InputType.TYPE_CLASS_PHONE;
        }

        @Override
        public String getText() {
            return editText.getText().toString();
        }

        @Override
        public int getSelectionStart() {
            return editText.getSelectionStart();
        }

        @Override
        public int getSelectionEnd() {
            return editText.getSelectionEnd();
        }

        /** The long-text editor's text replaces the field's. */
        @Override
        public void onTextEdited(CharSequence text) {
            editText.setText(text);
            // The cursor goes to the end of the new text.
            editText.setSelection(editText.getText().length());
        }
    };

    /** A click on this view or one of its buttons; true when handled. */
    protected boolean handleClick(View view) {
        // Only the frame itself is handled here, by focusing the field and opening the keyboard. A
        // subclass that handles its own buttons can pass the rest to this version.
        if (view == this) {
            requestInputFocus();
            showSoftInput();
            return true;
        }
        return false;
    }

    /** Told the measured size of the field. */
    protected void onMeasureSize(int width, int height) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after super, so the measured width and height are final for this pass.
        onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /** Told on every change of the text. */
    protected void onInputTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Told the IME action (EditorInfo.IME_ACTION_*) of the keyboard's action key. */
    public void onImeAction(int actionId) {
    }

    /** 1 when the keyboard should stay up, 0 when it may go. */
    public int getImeState() {
        // Tied only to the inner field's focus.
        return editText.hasFocus() ? 1 : 0;
    }

    /** Sets the size of the text field. */
    protected void setInputSize(int width, int height) {
        // The cast holds because the constructor added the field with FrameLayout params.
        LayoutParams lp = (LayoutParams) editText.getLayoutParams();
        lp.width = width;
        lp.height = height;
        editText.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean focused = editText.hasFocus();
        // The frame for the current focus state wins; the underline is drawn only when that
        // state's frame is off. For example, with the focused frame off and the default frame and
        // underline on, an unfocused field shows a box and a focused one shows only a bottom line.
        if ((focused && focusedFrameEnabled) || (!focused && defaultFrameEnabled)) {
            framePaint.setColor(focused ? 0xff2f93f5 : 0xffcccccc);
            // A half-pixel inset keeps a 1 px stroke on whole pixels inside the view's bounds.
            canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, framePaint);
        } else if (underlineEnabled) {
            framePaint.setColor(focused ? 0xff2f93f5 : 0xffcccccc);
            // Drawn along the last pixel row of the view.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, framePaint);
        }
    }

    public void setDefaultFrameEnabled(boolean enabled) {
        defaultFrameEnabled = enabled;
        // Invalidated so the new setting shows without waiting for another change.
        invalidate();
    }

    public void setFocusedFrameEnabled(boolean enabled) {
        focusedFrameEnabled = enabled;
        invalidate();
    }

    public void setUnderlineEnabled(boolean enabled) {
        underlineEnabled = enabled;
        invalidate();
    }

    public EditText getInputView() {
        return editText;
    }

    public String getInputText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setInputText(CharSequence text) {
        editText.setText(text);
    }

    public void setInputTextColor(int color) {
        editText.setTextColor(color);
    }

    /** In pixels. */
    public void setInputTextSize(float px) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** unit is a TypedValue.COMPLEX_UNIT_ value. */
    public void setInputTextSize(int unit, float size) {
        editText.setTextSize(unit, size);
    }

    public void setInputHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setInputHintColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setInputGravity(int gravity) {
        editText.setGravity(gravity);
    }

    public void setTextLineSpacing(float add, float mult) {
        editText.setLineSpacing(add, mult);
    }

    public void setInputImeOptions(int options) {
        editText.setImeOptions(options);
    }

    /** The label of the keyboard's action key. */
    public void setImeActionLabel(String label) {
        // The label is tied to the action already in the ime options, so those options must be set
        // first.
        editText.setImeActionLabel(label, editText.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
    }

    /** Selects the text from start to end (clamped to the text). */
    public void setSelectionRange(int start, int end) {
        int len = editText.length();
        // Each end is clamped to 0..length on its own, without reordering: with text "abcd", (-2,
        // 10) selects 0..4.
        editText.setSelection(Math.max(0, Math.min(start, len)), Math.max(0, Math.min(end, len)));
    }

    /** An InputType value. */
    public void setEditInputType(int type) {
        editText.setInputType(type);
    }

    /** Keeps height free above the text (e.g. under a title bar). */
    public void setTopReservedHeight(int height) {
        // Padding goes on the frame, so the field moves down while the other sides keep their
        // padding; the border is still drawn around the full bounds.
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }

    /** A hint set by the owner replaces the default one; the field then keeps it on style changes. */
    public void setCustomHintEnabled(boolean enabled) {
        customHint = enabled;
    }

    /**
     * This class only stores the flag.
     */
    protected boolean customHint = false;

    public void setCursorPosition(int position) {
        int len = editText.length();
        // Clamped: with 4 characters, 9 puts the cursor at 4 and -1 puts it at 0.
        editText.setSelection(Math.max(0, Math.min(position, len)));
    }

    public void selectAllText() {
        editText.selectAll();
    }

    public void addInputWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void removeInputWatcher(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    public void showSoftInput() {
        // The input method only opens for the focused view, so focus is taken first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token with no flags.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Drops the focus and hides the keyboard. */
    public void cancelFocus() {
        hideSoftInput();
        editText.clearFocus();
    }
}
