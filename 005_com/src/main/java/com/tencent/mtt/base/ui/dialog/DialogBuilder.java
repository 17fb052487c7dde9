/*
 * Collects text, buttons, styles and listeners for a ConfigurableAlertDialog through chained
 * setters and turns them into a dialog in create or show. Setters that take a resource id resolve
 * the string at call time, using the context that the constructor takes from BrowserEngineManager.
 * create(Context) passes the title, button texts and styles, header style, auto-cancel flag, style
 * byte and window width to the dialog's constructor. It then adds the optional body text and
 * applies the remaining flags and listeners. create() and show() run on the current activity from
 * FunctionWindowManager and return null when there is none.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class DialogBuilder {
    private View.OnClickListener clickListener;

    private String title;
    private String message;
    private String subMessage;
    private int messageStyle = 3;
    private int titleStyle = 1;
    private int subMessageStyle = 3;
    private String extraText = "";
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * No method in this class assigns centerText or titleBold, so create always passes true and
     * false for them.
     */
    private boolean centerText = true;
    private String positiveText;
    private int titleTextSize = 0;
    private boolean autoCancel = true;
    private boolean titleBold = false;
    private boolean flag = true;
    private ConfigurableAlertDialog.HeaderStyle headerStyle = ConfigurableAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER;
    private byte style = 101;
    private int windowWidth = -1;
    private String negativeText;
    private int positiveStyle = 1;
    private int negativeStyle = 3;
    private String otherText;
    private int otherStyle = 3;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private int titleHeight = 0;

    /**
     * Used only to look up strings in the resource-id setters; the dialog itself is built with the
     * activity or the context passed to create.
     */
    private Context context;

    public DialogBuilder() {
        context = BrowserEngineManager.getInstance().getContext();
    }

    /**
     * setWindowWidth, setStyle and setHeaderStyle return void, so they cannot sit inside a setter
     * chain and must be called as separate statements.
     */
    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setStyle(byte style) {
        this.style = style;
    }

    public void setHeaderStyle(ConfigurableAlertDialog.HeaderStyle headerStyle) {
        this.headerStyle = headerStyle;
    }

    public DialogBuilder setPositiveTextRes(int positiveTextResId) {
        // The string is resolved now, so a later change of resources does not update text that is
        // already stored.
        return setPositiveText(context.getResources().getString(positiveTextResId));
    }

    public DialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public DialogBuilder setExtraTextRes(int sId) {
        return setExtraText(context.getResources().getString(sId));
    }

    public DialogBuilder setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the title and its style together; the one-argument setTitle leaves titleStyle at its
     * default 1 or at an earlier value.
     */
    public DialogBuilder setTitle(String title, int style) {
        this.title = title;
        this.titleStyle = style;
        return this;
    }

    public DialogBuilder setMessage(String message, int messageStyle) {
        this.message = message;
        this.messageStyle = messageStyle;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setSubMessage(String subMessage, int subMessageStyle) {
        this.subMessage = subMessage;
        this.subMessageStyle = subMessageStyle;
        return this;
    }

    public DialogBuilder setSubMessage(String subMessage) {
        this.subMessage = subMessage;
        return this;
    }

    public DialogBuilder setSubMessage(int resId) {
        return setSubMessage(context.getResources().getString(resId));
    }

    public DialogBuilder setTitleRes(int resId) {
        setTitle(context.getResources().getString(resId));
        return this;
    }

    public DialogBuilder setTitleRes(int resId, int titleStyle) {
        setTitle(context.getResources().getString(resId), titleStyle);
        return this;
    }

    public DialogBuilder setMessageRes(int resId) {
        setMessage(context.getResources().getString(resId));
        return this;
    }

    public DialogBuilder setMessageRes(int resId, int messageStyle) {
        setMessage(context.getResources().getString(resId), messageStyle);
        return this;
    }

    public DialogBuilder setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public DialogBuilder setAutoCancel(boolean flag) {
        this.autoCancel = flag;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, int style) {
        this.positiveText = text;
        this.positiveStyle = style;
        return this;
    }

    public DialogBuilder setPositiveButton(int resId, int style) {
        return setPositiveButton(context.getResources().getString(resId), style);
    }

    /**
     * Keeps the current positiveStyle, which is 1 unless an earlier call changed it, so the order
     * of calls decides the style.
     */
    public DialogBuilder setPositiveButton(int resId) {
        return setPositiveButton(resId, positiveStyle);
    }

    public DialogBuilder setNegativeButton(String text, int style) {
        this.negativeText = text;
        this.negativeStyle = style;
        return this;
    }

    public DialogBuilder setNegativeButton(int resId, int style) {
        return setNegativeButton(context.getResources().getString(resId), style);
    }

    /**
     * Reuses the current negativeStyle, 3 by default, in the same way as setPositiveButton(int).
     */
    public DialogBuilder setNegativeButton(int resId) {
        return setNegativeButton(resId, negativeStyle);
    }

    public DialogBuilder setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public DialogBuilder setNegativeTextRes(int resId) {
        return setNegativeText(context.getResources().getString(resId));
    }

    /** A third button (id 102). */
    public DialogBuilder addButton(String text, int style) {
        this.otherText = text;
        this.otherStyle = style;
        return this;
    }

    public DialogBuilder addButton(int resId, int style) {
        return addButton(context.getResources().getString(resId), style);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public DialogBuilder setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
        return this;
    }

    public DialogBuilder setTitleHeight(int px) {
        this.titleHeight = px;
        return this;
    }

    /**
     * Returns null when no activity is current; callers must check before using the result.
     */
    public ConfigurableAlertDialog create() {
        QbActivityBase act = FunctionWindowManager.getInstance().getCurrentActivity();
        return (act == null ? null : create(act));
    }

    public ConfigurableAlertDialog create(Context context) {
        // Buttons whose text was never set are passed as null, and this constructor receives them
        // exactly as set.
        ConfigurableAlertDialog dlg = new ConfigurableAlertDialog(context, title, positiveText, positiveStyle,
                negativeText, negativeStyle, otherText, otherStyle, headerStyle, autoCancel, style, windowWidth);
        // The message goes in before the sub-message, so the two lines appear in that order; null
        // or empty strings add no line.
        if (!TextUtils.isEmpty(message)) {
            dlg.addTextLine(message);
        }
        if (!TextUtils.isEmpty(subMessage)) {
            dlg.addTextLine(subMessage);
        }
        // With the default 0 the dialog keeps its own title height; only a positive pixel value
        // overrides it.
        if (titleHeight > 0) {
            dlg.setTitleHeight(titleHeight);
        }
        dlg.setCancelable(cancelable);
        dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // extraText starts as an empty string, so this extra view, in theme color c1 at text size
        // 16, appears only after setExtraText or setExtraTextRes.
        if (!TextUtils.isEmpty(extraText)) {
            dlg.addMessageView(extraText, SkinUtils.getColor(R.color.theme_common_color_c1),
                    SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_16));
        }
        dlg.setCenterText(centerText);
        // The listeners are passed even when null, so an unset listener replaces none on the new
        // dialog.
        dlg.setClickListener(clickListener);
        dlg.setOnDismissListener(dismissListener);
        dlg.setTitleBold(titleBold);
        dlg.setTitleTextSize(titleTextSize);
        return dlg;
    }

    /**
     * Like create(), but also shows the dialog; it returns null without showing anything when no
     * activity is current.
     */
    public ConfigurableAlertDialog show() {
        QbActivityBase act = FunctionWindowManager.getInstance().getCurrentActivity();
        if (act == null) {
            return null;
        }
        ConfigurableAlertDialog dlg = create(act);
        dlg.show();
        return dlg;
    }
}
