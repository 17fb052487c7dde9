// Stands in for the web engine core's select-box row view (part of the core's renderer UI, which
// can't be rebuilt): a text row that keeps its checked, pressed and enabled state.
package com.tencent.smtt.listbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Keeps checked, pressed and enabled state in fields; pressed starts equal to checked, and only
 * the pressed state picks which of the two stored backgrounds is shown.
 */
public class ListBoxItemView extends TextView {
    private boolean mChecked;
    private boolean mPressed;
    private final boolean mEnabled;
    private final boolean mMul;
    private Drawable mNormalBg;
    private Drawable mPressedBg;

    public ListBoxItemView(Context context, String text, boolean checked, boolean enabled, boolean mul, int id, int fontSize) {
        super(context);
        setText(text);
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
        setGravity(Gravity.CENTER_VERTICAL);
        setId(id);
        mChecked = checked;
        mPressed = checked;
        mEnabled = enabled;
        mMul = mul;
    }

    public void setTextIndent(int indent) {
        setPadding(indent, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setContentMargin(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setBgDrawable(Drawable normal, Drawable pressed) {
        mNormalBg = normal;
        mPressedBg = pressed;
        setBackground(mPressed ? pressed : normal);
    }

    public boolean getIsChecked() {
        return mChecked;
    }

    public void setIsChecked(boolean checked) {
        mChecked = checked;
    }

    public void setIsPressed(boolean pressed) {
        mPressed = pressed;
        setBackground(pressed ? mPressedBg : mNormalBg);
    }

    public boolean getDisabled() {
        return !mEnabled;
    }

    public boolean isMul() {
        return mMul;
    }
}
