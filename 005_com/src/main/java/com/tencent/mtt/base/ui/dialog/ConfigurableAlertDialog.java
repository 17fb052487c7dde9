/*
 * Builds, in code, a vertical root holding a header container, title, title divider, scrolling
 * body and button bar, and sets it as the dialog's content. The constructor adds up to three
 * buttons and numbers them 100, 101 and 102 by slot, even when a slot is left empty; show() then
 * applies the window width. The body is filled afterwards by the add methods, which read the
 * padding, centerText and autoPadding values current at each call. Each button click goes first to
 * the single shared click listener, which can tell buttons apart by view id, and then dismisses
 * the dialog while dismissOnClick is on.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.base.ui.base.DialogInputView;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableOverlayLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;

/**
 * The app's alert dialog: an optional header view, a title, a scrolling body of text lines and
 * views, and up to three buttons. Buttons have ids 100 (first), 101 (second) and 102 (third);
 * a click goes to the click listener and, unless turned off, dismisses the dialog.
 * Button styles: 1 emphasised, 2 warning, 3 normal.
 */
public class ConfigurableAlertDialog extends BaseDialog {
    /**
     * Id of the first slot; the next two slots get 101 and 102.
     */
    public static final int BUTTON_ID_FIRST = 100;

    public enum HeaderStyle {
        WHITE_WITHOUT_HEADER, WHITE_WITH_HEADER
    }

    private static final int COLOR_TEXT = 0xff333333;
    private static final int COLOR_EMPHASIS = 0xff2f93f5;
    private static final int COLOR_WARNING = 0xffff5548;
    private static final int COLOR_DIVIDER = 0x1a000000;

    private final ThemeLinearLayout rootLayout;
    private final LinearLayout headerContainer;
    private final TextView titleView;
    private final View titleDivider;
    private final ScrollView bodyScroll;
    private final ThemeLinearLayout bodyLayout;
    private final LinearLayout buttonBar;
    private final ArrayList<StyledButton> buttons = new ArrayList<StyledButton>();
    /**
     * Counts slots, not buttons actually added.
     */
    private int nextButtonId = BUTTON_ID_FIRST;
    /**
     * Fixed at construction and applied in show().
     */
    private final int windowWidth;
    private View.OnClickListener clickListener;
    /**
     * Read at click time, so setDismissOnClick takes effect after construction too.
     */
    private boolean dismissOnClick;
    private boolean centerText = true;
    private boolean autoPadding = true;
    /**
     * 20 dp in pixels and the base of every inset. At density 2 it is 40: the title's bottom
     * padding is 20, the body's top and bottom padding 20, and the button bar's sides 20 and
     * bottom 10.
     */
    private final int padding;
    private TextView closeButton;

    /** A dialog with a title and a positive and a negative button; null leaves a part out. */
    public ConfigurableAlertDialog(Context context, String title, String positiveText, String negativeText) {
        // The first button is emphasised (style 1), the second normal (style 3), and there is no
        // third. Buttons dismiss the dialog, and width -1 picks the default width.
        this(context, title, positiveText, 1, negativeText, 3, null, 0, HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);
    }

    /**
     * A dialog with a title and up to three buttons (text and style each). autoDismiss closes it
     * on any button; windowWidth -1 takes 85% of the shorter screen side.
     */
    public ConfigurableAlertDialog(Context context, String title, String firstText, int firstStyle, String secondText,
                                   int secondStyle, String thirdText, int thirdStyle, HeaderStyle headerStyle,
                                   boolean autoDismiss, byte style, int windowWidth) {
        super(context);
        this.dismissOnClick = autoDismiss;
        // Any value of 0 or below picks the default: on a 1080 × 1920 screen the shorter side is
        // 1080, and 85% of it is 918 px.
        this.windowWidth = windowWidth > 0 ? windowWidth
                : (int) (Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) * 0.85f);
        float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (20 * density);

        rootLayout = new ThemeLinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(COLOR_TEXT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setPadding(padding, padding, padding, padding / 2);
        titleView.setText(title);
        // A null or empty title hides the title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleDivider = createHorizontalDivider();
        // Hidden until setDividerEnabled(true) is called.
        titleDivider.setVisibility(View.GONE);
        rootLayout.addView(titleDivider);

        bodyScroll = new ScrollView(context);
        bodyLayout = new ThemeLinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setPadding(padding, padding / 2, padding, padding / 2);
        // The body sits in a ScrollView so that content taller than the window can be scrolled.
        bodyScroll.addView(bodyLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(bodyScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.RIGHT);
        buttonBar.setPadding(padding / 2, 0, padding / 2, padding / 4);
        rootLayout.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Slots are added in order, so the buttons' left-to-right order follows the slot order.
        addButton(firstText, firstStyle);
        addButton(secondText, secondStyle);
        addButton(thirdText, thirdStyle);
        // With all three texts empty, the bar takes no space.
        buttonBar.setVisibility(buttons.isEmpty() ? View.GONE : View.VISIBLE);

        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootLayout);
    }

    @Override
    public void show() {
        // The width is set after super.show() so it applies to the window as shown; the height
        // follows the content.
        super.show();
        Window w = getWindow();
        if (w != null) {
            w.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addButton(String text, int style) {
        // The id is taken before the empty check, so a skipped slot still uses its number: with no
        // first text, the second button gets 101.
        int id = nextButtonId++;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        StyledButton b = new StyledButton(getContext());
        b.setId(id);
        b.setText(text);
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        b.setGravity(Gravity.CENTER);
        b.setMinWidth(padding * 3);
        b.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        applyButtonTheme(style, b);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first; dismissal does not depend on a listener being set.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        buttons.add(b);
        buttonBar.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Colours a button by style: 1 emphasised, 2 warning, others normal. */
    public void applyButtonTheme(int style, StyledButton button) {
        if (button == null) {
            return;
        }
        // Any style other than 1 or 2, such as 3 or 0, gets the normal text colour; only style 1
        // is bold.
        button.setTextColor(style == 1 ? COLOR_EMPHASIS : style == 2 ? COLOR_WARNING : COLOR_TEXT);
        button.setTypeface(null, style == 1 ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
    }

    /** The first button (id 100), or null. */
    public StyledButton getLeftButton() {
        // The first button actually added: with no first text, this is the one with id 101.
        return buttons.isEmpty() ? null : buttons.get(0);
    }

    /** The second button (id 101), or null. */
    public StyledButton getRightButton() {
        // The second button actually added: with no first text but a second and a third, this is
        // the one with id 102.
        return buttons.size() < 2 ? null : buttons.get(1);
    }

    /** Sets the text size of every button; size 0 keeps the default. */
    public void setButtonTextSize(int unit, int size) {
        // Sizes of 0 or below are ignored; buttons are only added in the constructor, so every
        // button is covered.
        if (size <= 0) {
            return;
        }
        for (StyledButton b : buttons) {
            b.setTextSize(unit, size);
        }
    }

    /** 1 stacks the buttons vertically, any other mode puts them side by side. */
    public void setButtonMode(int mode) {
        // Only the bar's orientation changes; the buttons keep their wrap-content size.
        buttonBar.setOrientation(mode == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setButtonBarBackground(Drawable background) {
        buttonBar.setBackgroundDrawable(background);
    }

    public ThemeLinearLayout getRootLayout() {
        return rootLayout;
    }

    public ThemeLinearLayout getBodyLayout() {
        return bodyLayout;
    }

    public void setContentBackground(Drawable background) {
        bodyScroll.setBackgroundDrawable(background);
    }

    public void setBodyBackgroundColor(int color) {
        bodyLayout.setBackgroundColor(color);
    }

    public void setContentMarginTop(int px) {
        // This and the next three setters change the body's padding, not its margins, and each
        // keeps the other three sides.
        bodyLayout.setPadding(bodyLayout.getPaddingLeft(), px, bodyLayout.getPaddingRight(), bodyLayout.getPaddingBottom());
    }

    public void setContentMarginBottom(int px) {
        bodyLayout.setPadding(bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(), bodyLayout.getPaddingRight(), px);
    }

    public void setContentMarginLeft(float px) {
        // The float is truncated: 12.7 becomes 12.
        bodyLayout.setPadding((int) px, bodyLayout.getPaddingTop(), bodyLayout.getPaddingRight(), bodyLayout.getPaddingBottom());
    }

    public void setContentMarginRight(float px) {
        bodyLayout.setPadding(bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(), (int) px, bodyLayout.getPaddingBottom());
    }

    /** Replaces the header view above the title. */
    public void setHeaderView(View header) {
        // Any earlier header is removed first; null only clears.
        headerContainer.removeAllViews();
        if (header != null) {
            headerContainer.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // ---- title -----------------------------------------------------------------------------

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleBold(boolean bold) {
        titleView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** In pixels; 0 keeps the default. */
    public void setTitleTextSize(int px) {
        if (px > 0) {
            // Set in pixels, so it ignores the user's font scale.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    public void setTitleHeight(int px) {
        // A minimum: taller title text still makes the row grow.
        titleView.setMinHeight(px);
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        titleView.setPadding(left, top, right, bottom);
    }

    /** Keeps only the side padding of the title. */
    public void clearTitlePadding() {
        // Top and bottom padding go to 0, and the sides go back to the default padding.
        titleView.setPadding(padding, 0, padding, 0);
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    public void setDividerEnabled(boolean enabled) {
        titleDivider.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // ---- body ------------------------------------------------------------------------------

    /** With auto padding off, the body content reaches the dialog's edges. */
    public void setAutoPadding(boolean auto) {
        autoPadding = auto;
        // Turning auto padding back on does not restore the body padding; only the flag changes,
        // and items added later read it.
        if (!auto) {
            bodyLayout.setPadding(0, 0, 0, 0);
        }
    }

    /** Whether text lines added later are centred. */
    public void setCenterText(boolean center) {
        // Affects only lines added after this call.
        centerText = center;
    }

    public void addBodyView(View view) {
        if (view != null) {
            bodyLayout.addView(view);
        }
    }

    /**
     * Shows a view in the body: a view already there (an item) is selected and scrolled to, any
     * other view is added.
     */
    public void setCustomView(final View view) {
        if (view == null) {
            return;
        }
        // A view already in the body is selected and scrolled to rather than added a second time.
        if (view.getParent() == bodyLayout) {
            view.setSelected(true);
            // Posted so the scroll runs after pending layout, when getTop is current.
            bodyScroll.post(new Runnable() {
                @Override
                public void run() {
                    bodyScroll.scrollTo(0, view.getTop());
                }
            });
        } else {
            bodyLayout.addView(view);
        }
    }

    /** Adds a line of text in the default colour and size. */
    public StateTextView addTextLine(String text) {
        return addMessageView(text, COLOR_TEXT, 0);
    }

    public StateTextView addMessageAligned(String text, boolean center) {
        StateTextView tv = addMessageView(text, COLOR_TEXT, 0);
        // Overrides the centerText setting for this line only.
        tv.setGravity(center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        return tv;
    }

    /** Adds a line of text in a colour and a size in pixels (0 keeps the default). */
    public StateTextView addMessageView(String text, int color, float sizePx) {
        StateTextView tv = new StateTextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        // A size of 0 keeps the view's default text size.
        if (sizePx > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
        tv.setGravity(centerText ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        // A quarter of the padding above and below each line.
        tv.setPadding(0, padding / 4, 0, padding / 4);
        bodyLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /** Adds a text field holding defaultValue. */
    public DialogInputView addInputView(String defaultValue) {
        DialogInputView input = new DialogInputView(getContext());
        if (defaultValue != null) {
            input.setText(defaultValue);
            // The cursor goes after the default text, so typing appends to it.
            input.setSelection(defaultValue.length());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding / 2;
        bodyLayout.addView(input, lp);
        return input;
    }

    /** A close mark at the end of the title row that dismisses the dialog. */
    public void setShowCloseButton(boolean show) {
        // Created on the first request to show it; false before that does nothing.
        if (closeButton == null && show) {
            closeButton = new TextView(getContext());
            closeButton.setText("\u00d7");
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            closeButton.setTextColor(0xff999999);
            closeButton.setGravity(Gravity.RIGHT);
            closeButton.setPadding(padding, padding / 4, padding / 2, 0);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(), so a cancel listener set on the dialog also
                    // runs.
                    cancel();
                }
            });
            // Index 0 puts the row above the header container and the title.
            rootLayout.addView(closeButton, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (closeButton != null) {
            closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Adds a progress bar under the text; callers set its progress. */
    public DrawableOverlayLayout addProgressBar() {
        DrawableOverlayLayout bar = new DrawableOverlayLayout(getContext());
        // A 4 dp tall bar with half the padding above and below it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (4 * getContext().getResources().getDisplayMetrics().density));
        lp.topMargin = padding / 2;
        lp.bottomMargin = padding / 2;
        bodyLayout.addView(bar, lp);
        return bar;
    }

    public View createHorizontalDivider() {
        View v = new View(getContext());
        v.setBackgroundColor(COLOR_DIVIDER);
        // One pixel tall at any density.
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    /** Adds a clickable one-line item; clicks go to listener. */
    public QBTextView addItem(String text, View.OnClickListener listener) {
        QBTextView item = new QBTextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // 2.5 times the padding: 100 px at density 2.
        item.setMinimumHeight(padding * 2 + padding / 2);
        // With auto padding on, the body already insets the sides, so the item has none. With it
        // off, the item insets itself by the padding, so its text keeps the same inset while its
        // tap area reaches the dialog's edges.
        item.setPadding(autoPadding ? 0 : padding, 0, autoPadding ? 0 : padding, 0);
        item.setOnClickListener(listener);
        bodyLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /** An item with an icon to the left of its text. */
    public QBTextView addImageItem(String text, View.OnClickListener listener, Bitmap icon) {
        QBTextView item = new QBTextView(getContext(), QBTextView.ICON_LEFT);
        item.setText(text);
        if (icon != null) {
            item.setIcon(new BitmapDrawable(getContext().getResources(), icon));
        }
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setMinimumHeight(padding * 2 + padding / 2);
        // Same inset rule as addItem.
        item.setPadding(autoPadding ? 0 : padding, 0, autoPadding ? 0 : padding, 0);
        item.setOnClickListener(listener);
        bodyLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /** An item with a title line and a smaller hint line under it. */
    public View addTwoLineItem(String text, String hint, View.OnClickListener listener) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Three times the padding, to fit two lines.
        item.setMinimumHeight(padding * 3);
        item.setPadding(autoPadding ? 0 : padding, padding / 4, autoPadding ? 0 : padding, padding / 4);
        TextView line1 = new TextView(getContext());
        line1.setText(text);
        line1.setTextColor(COLOR_TEXT);
        line1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        TextView line2 = new TextView(getContext());
        line2.setText(hint);
        line2.setTextColor(0xff999999);
        line2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        item.addView(line1);
        item.addView(line2);
        // The listener covers the whole item, both lines included.
        item.setOnClickListener(listener);
        bodyLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }
}
