/*
 * Shows a strip of shortcut buttons pinned to the bottom of the screen in a window that does not
 * take focus, and switches its content between a normal, a sunk and a favorite layout. The
 * constructor sets the window flags and gravity, builds one row of five buttons separated by four
 * dividers, and then sizes the window to full width and barHeight. Clicks go first to the
 * ToolbarListener, which may consume them; otherwise the long-text button opens a
 * LongTextEditDialog and the clipboard button opens the clipboard window. The isBusy flag is set
 * while either of these is open and cleared in its dismiss listener, so a second one cannot open
 * unless showPopup is called with interrupt set.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.LongTextEditDialog;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.input.ClipboardWindow;
import com.tencent.mtt.browser.input.ToolbarListener;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 输入法上方的扩展按钮栏
 */

public class InputExtBarDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Button ids start at 0x00010001 and divider ids at 0x00020001, so the two ranges never clash
     * when findButtonById scans the toolbar's children.
     */
    public static final int BUTTON_DOT_COM = 0x00010001;
    public static final int BUTTON_DOT_CN = 0x00010002;
    public static final int BUTTON_SLASH = 0x00010003;
    public static final int BUTTON_LONGTEXT = 0x00010004;
    public static final int BUTTON_CLIPBOARD = 0x00010005;

    /**
     * BUTTON_IDS and BUTTON_CONTENTS are read in parallel by index, and setState relies on this
     * order: index 3 is the long-text button and index 4 the clipboard button.
     */
    private static final int[] BUTTON_IDS = {BUTTON_DOT_COM, BUTTON_DOT_CN, BUTTON_SLASH,
            BUTTON_LONGTEXT, BUTTON_CLIPBOARD};
    private static final Object[] BUTTON_CONTENTS = {".com", ".cn", "/",
            SkinUtils.getString2(R.string.longtext_title),
            SkinUtils.getString2(R.string.clipboard_title)};
    private static final String[] PREV_NEXT_TEXTS = {SkinUtils.getString2(R.string.clipboard_previous),
            SkinUtils.getString2(R.string.clipboard_next)};
    private static final float[] BUTTON_WEIGHTS = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * buildLayout places a divider after every button except the last, so DIVIDER_IDS[4] and
     * DIVIDER_IDS[5] have no view and lookups for them return null.
     */
    private static final int[] DIVIDER_IDS = {
            0x00020001, 0x00020002, 0x00020003, 0x00020004, 0x00020005, 0x00020006};
    private static final int BUTTON_COUNT = BUTTON_IDS.length;

    private ThemeLinearLayout rootLayout;
    private ThemeLinearLayout toolbar = null;
    private final int barHeight;

    // 按钮状态管理
    private int currentState = -1;
    /**
     * currentState starts at -1, which matches neither constant, so the first setState call with
     * any value other than -1 is applied; any value other than these two constants selects the
     * default layout.
     */
    public static final int STATE_SUNK = 1;
    public static final int STATE_FAVORITE = 2;

    /**
     * True while the clipboard window or the long-text dialog opened from this bar is showing.
     */
    boolean isBusy = false;
    ToolbarListener toolbarListener = null;

    public InputExtBarDialog(Context context) {
        super(context, R.style.MttFuncWindowTheme);
        barHeight = SkinUtils.getDimensionPixelSize2(R.dimen.input_method_ext_bar_height);
        // The window is pinned to the bottom-right with the flags from adjustWindowFlags, and is
        // given full width and barHeight once the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        enableShowingFilter(true);
        Window win = getWindow();
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        wlp.flags = adjustWindowFlags(wlp.flags);
        win.setAttributes(wlp);
        win.setWindowAnimations(R.style.inputExtBarAnimation);
        buildLayout();
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, barHeight);
    }

    /**
     * buildLayout
     */
    private void buildLayout() {
        rootLayout = new ThemeLinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ThemeLinearLayout toolbar = new ThemeLinearLayout(getContext());
        toolbar.setTintColor(0, com.tencent.mtt.R.color.input_method_ext_bar_bkg, 0,
                com.tencent.mtt.R.color.input_method_ext_bar_bkg_pressed);
        toolbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        final int size = BUTTON_IDS.length;
        View button;
        View divider;
        // Children are added as button, divider, button and so on, ending with a button: nine
        // views for five buttons, with divider i following button i.
        for (int i = 0; i < size; i++) {
            button = createButton(BUTTON_IDS[i], BUTTON_CONTENTS[i], BUTTON_WEIGHTS[i]);
            toolbar.addView(button);
            if (i < size - 1) {
                divider = createDivider(DIVIDER_IDS[i]);
                toolbar.addView(divider);
            }
        }
        // The field is assigned only after all children are added; until then the local variable
        // shadows it.
        this.toolbar = toolbar;

        rootLayout.addView(createTopLine());
        rootLayout.addView(toolbar);
        setContentView(rootLayout);
    }

    private QBTextView createButton(int id, Object content, float weight) {
        QBTextView button = new QBTextView(getContext());
        button.setId(id);
        // A String gets a text label and a Drawable gets an icon, dimmed to 0.4 alpha in night
        // mode; any other content leaves the button's default look.
        if (content instanceof String) {
            button.icon.setVisibility(View.GONE);
            button.label.setVisibility(View.VISIBLE);
            button.setTextColors(com.tencent.mtt.R.color.input_method_ext_bar_text_color,
                    com.tencent.mtt.R.color.input_method_ext_bar_text_color, BackgroundBase.NONE, 0x66);
            button.setTextSize((float) SkinUtils.getDimensionPixelSize2(R.dimen.textsize_13));
            button.setText((String) content);
        } else if (content instanceof Drawable) {
            button.label.setVisibility(View.GONE);
            button.setIcon((Drawable) content);
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                ViewAnimUtils.setAlpha(button, 0.4f);
            }
        }
        // Each button shares the row's leftover width by its weight, and a GONE button takes no
        // space, so hiding buttons widens the others.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, weight));
        button.setBackgroundIds(0, com.tencent.mtt.R.color.input_method_ext_bar_bkg, 0,
                com.tencent.mtt.R.color.input_method_ext_bar_bkg_pressed);
        button.setOnClickListener(this);
        return button;
    }

    private View createTopLine() {
        ThemeView line = new ThemeView(getContext());
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundIds(0, com.tencent.mtt.R.color.input_method_ext_bar_top_line, 0, 0);
        return line;
    }

    private View createDivider(int id) {
        ThemeView divider = new ThemeView(getContext());
        divider.setId(id);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, SkinUtils.getDimensionPixelSize2(R.dimen.input_method_ext_bar_devider_height));
        lp.gravity = Gravity.CENTER_VERTICAL;
        divider.setLayoutParams(lp);
        divider.setBackgroundIds(0, com.tencent.mtt.R.color.input_method_ext_bar_devider, 0, 0);
        return divider;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Scans the toolbar row linearly, dividers included, and returns the first child whose id
     * matches, or null; the top line sits outside the row and is never found.
     */
    public View findButtonById(int id) {
        View result = null;
        View child = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            child = toolbar.getChildAt(i);
            if (child.getId() == id) {
                result = child;
                break;
            }
        }
        return result;
    }

    public void setState(int newState) {

        // Asking for the current state again returns early, so the layout is not re-applied after
        // calls such as setNavButtonsEnabled have changed visibility.
        if ((toolbar == null) || (currentState == newState)) {
            return;
        }

        QBTextView button;
        View divider;
        for (int i = 0; i < BUTTON_COUNT; i++) {
            button = (QBTextView) findButtonById(BUTTON_IDS[i]);
            // A missing button stops the loop and returns before currentState is updated, so the
            // next call with the same state tries again.
            if (button == null) {
                return;
            }
            button.setTextColors(com.tencent.mtt.R.color.input_method_ext_bar_text_color,
                    com.tencent.mtt.R.color.input_method_ext_bar_text_color, BackgroundBase.NONE, 0x66);
            divider = findButtonById(DIVIDER_IDS[i]);
            // Sunk hides buttons 0 to 3 and their dividers; the clipboard button is not touched
            // and keeps whatever visibility it had.
            if (newState == STATE_SUNK) {
                if (i < 4) {
                    button.setVisibility(View.GONE);
                    button.setClickable(false);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
            } else if (newState == STATE_FAVORITE) {
                // Favorite relabels the .com and .cn buttons as previous and next, shown but not
                // clickable, hides the slash button, and shows the long-text and clipboard buttons
                // as clickable.
                if (i < 2) {
                    // 显示 上一条 下一条

                    button.setText(PREV_NEXT_TEXTS[i]);

                    button.setVisibility(View.VISIBLE);
                    button.setClickable(false);
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                } else if (i == 2) {
                    button.setVisibility(View.GONE);
                    button.setClickable(false);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setClickable(true);
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Any other state hides the long-text button and restores each of the other
                // buttons' original content, visibility, clickability and focus.
                if (i == 3) {
                    // 长文本
                    button.setVisibility(View.GONE);
                    button.setClickable(false);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else {

                    if (BUTTON_CONTENTS[i] instanceof String) {
                        button.setText((String) BUTTON_CONTENTS[i]);
                    } else if (BUTTON_CONTENTS[i] instanceof Drawable) {
                        button.setIcon((Drawable) BUTTON_CONTENTS[i]);
                        if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                            ViewAnimUtils.setAlpha(button, 0.4f);
                        }

                    }
                    button.setVisibility(View.VISIBLE);
                    button.setClickable(true);
                    button.setFocusable(true);
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        currentState = newState;
    }

    private int adjustWindowFlags(int flags) {
        // FLAG_NOT_TOUCHABLE is cleared so the bar still receives touches, FLAG_NOT_FOCUSABLE
        // keeps key input with the window behind it, and FLAG_WATCH_OUTSIDE_TOUCH asks for an
        // outside event when the user touches beyond the bar.
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return flags;
    }

    public void setListener(ToolbarListener l) {
        this.toolbarListener = l;
    }

    /**
     * Uses the .com and .cn buttons as left and right navigation: both are hidden when neither
     * side is enabled, otherwise both are shown and each is enabled by its own flag; for example
     * (true, false) shows both with only .com clickable.
     */
    public void setNavButtonsEnabled(boolean leftEnabled, boolean rightEnabled) {
        if (!leftEnabled && !rightEnabled) {
            setButtonVisibility(View.GONE, BUTTON_DOT_COM);
            setButtonVisibility(View.GONE, BUTTON_DOT_CN);
        } else {
            setButtonVisibility(View.VISIBLE, BUTTON_DOT_COM);
            setButtonVisibility(View.VISIBLE, BUTTON_DOT_CN);
        }
        setButtonEnabled(leftEnabled, BUTTON_DOT_COM);
        setButtonEnabled(rightEnabled, BUTTON_DOT_CN);
    }

    private void setButtonEnabled(boolean enabled, int tag) {
        QBTextView button = (QBTextView) findButtonById(tag);
        if (button != null) {
            button.setEnabled(enabled);
            button.setFocusable(enabled);
            button.setClickable(enabled);
            // The redraw is posted only while the row is visible; a hidden row draws fresh when it
            // is shown again.
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.postInvalidate();
            }
        }
    }

    private void setButtonVisibility(int visibility, int tag) {
        QBTextView button = (QBTextView) findButtonById(tag);
        if (button != null) {
            button.setVisibility(visibility);
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.postInvalidate();
            }
        }
    }

    public void showDialog(boolean animated) {
        showPopup(animated, false);
    }

    /**
     * @param animated 是否启用动画
     * @param interrupt 当前是否被占用 true是直接启动，false为普通
     */
    public void showPopup(boolean animated, boolean interrupt) {
        // Without interrupt, a call while the bar is busy is ignored; with interrupt, as from the
        // long-text editor's clipboard button, the clipboard opens even though the long-text
        // dialog has set isBusy.
        if (isBusy && !interrupt) {
            return;
        }
        isBusy = true;
        // The bar is hidden before the clipboard window opens, and shown again only when that
        // window is dismissed, or at once if showClipboard returns null.
        hideToolbar();

        final ClipboardWindow cbWindow =
                BrowserEngineManager.getInstance().getMemoryCache().showClipboard(toolbarListener, animated);
        if (cbWindow != null) {
            cbWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isBusy = false;
                    showToolbar();
                    if (toolbarListener != null) {
                        toolbarListener.onDialogDismissed(cbWindow);
                    }
                }
            });
        } else {
            isBusy = false;
            showToolbar();
        }
    }

    private void hideToolbar() {
        // With animations off the dialog is really dismissed, and showToolbar shows it again;
        // otherwise only rootLayout fades to alpha 0 over 200 ms while the window stays open.
        if (DeviceUtils.noAnimation) {
            dismiss();
        } else {
            ViewAnimator.animate(rootLayout).alpha(0.0f).setDuration(200L).start();
        }
    }

    void showToolbar() {
        if (DeviceUtils.noAnimation) {
            show();
        } else {
            ViewAnimator.animate(rootLayout).alpha(1.0f).setDuration(200L).start();
        }
    }

    private void showClipboardDialog() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        // Opens the long-text editor dialog, not the clipboard window.
        final LongTextEditDialog dialog = new LongTextEditDialog(getContext());
        // The listener is captured now, so a later setListener call does not change which listener
        // receives this dialog's callback and dismissal.
        final ToolbarListener listener = toolbarListener;

        // The long-text button is disabled and hidden while the dialog is open; the dismiss
        // listener restores it and also calls the dialog's own onDismiss.
        setPasteButtonEnabled(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                isBusy = false;
                setPasteButtonEnabled(true);
                dialog.onDismiss(dlg);
                if (listener != null) {
                    listener.onDialogDismissed(dialog);
                }
            }
        });
        dialog.setCallback(listener);
        dialog.showDialog();
        BrowserEngineManager.getInstance().getDecorHelper().hideKeyboard();
    }

    /**
     * Switches the long-text button's enabled, focusable and clickable state together with its
     * visibility, so disabling it also removes it from the row.
     */
    public void setPasteButtonEnabled(boolean enabled) {
        QBTextView button = (QBTextView) findButtonById(BUTTON_LONGTEXT);
        if (button != null) {
            button.setEnabled(enabled);
            button.setFocusable(enabled);
            button.setClickable(enabled);
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.postInvalidate();
            }
        }
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void refreshToolbar() {
        toolbar.requestLayout();
        toolbar.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        // Clicks on hidden buttons are ignored, and a listener returning true consumes the click
        // before the built-in long-text and clipboard handling; the clipboard click also reports a
        // user-behaviour statistic.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (toolbarListener != null && toolbarListener.onButtonClicked(v)) {
            return;
        }
        int id = v.getId();
        if (id == BUTTON_LONGTEXT) {
            showClipboardDialog();
        } else if (id == BUTTON_CLIPBOARD) {
            showPopup(true, false);

            StatManager2.getInstance().reportUserBehavior("N51");
        }
    }
}
