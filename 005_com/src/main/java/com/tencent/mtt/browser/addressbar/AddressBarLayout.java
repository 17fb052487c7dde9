/*
 * Lays out the address bar as a relative layout: left icon (id 200), centred URL text (id 201,
 * mode 0 only) or an edit field built in mode 1 or on demand, and extra buttons on the right (id
 * 202). `applyState` is the main entry: it refreshes the text, passes the state to both buttons,
 * and on a change of `viewState` either closes the current page's slide layout (0, 4) or shows and
 * focuses the edit field (5). Clicks and long clicks on the children are routed by view id to
 * `BrowserWindowManager` input calls and stat reports. The inner `AddressEditText` reports text
 * changes to the listener, toggles the right buttons, and updates the IME mode and action label.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.dialog.manager.DialogEventListener;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.input.DecorHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.popup.PopupDialog;
import com.tencent.mtt.browser.webkit.SlideLayout;
import com.tencent.mtt.browser.webkit.SnapshotPage;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class AddressBarLayout extends QBRelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    protected static final int leftButtonSize = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_left_btn_size);
    protected static final int leftButtonLeftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_leftBtn_left_margin);
    public static final int iconSize = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_icon_size);
    /**
     * The two colours are static and not final, so `onThemeChanged` on any instance updates them
     * for all instances.
     */
    protected static int inputTextColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);
    protected static int urlTextColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_url_normal);
    protected static final int textSize = SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_T3);
        
    AddressBarActionView leftButton;
    StateTextView urlText;
    AddressBarExtraButtons rightButton;
    /**
     * 0 builds the static URL text, 1 builds the edit field at once, and other values build
     * neither in `initViews`.
     */
    private int mode = 0;

    MttEditTextViewNew inputView;
    AddressBarState state;
    AddressBarView.AddressBarListener listener;
    /**
     * Starts at 4, so a first state whose `viewState` is 4 runs no case of the switch in
     * `applyState`; any other first value runs its case.
     */
    byte lastState = 4;
    /**
     * -1 means not yet checked. updateImeActionLabel sets it once to 1 or 0 from DecorHelper and
     * never checks again.
     */
    private int inputMode = -1;
    /**
     * Id of the URL text, used by the left button's layout rule and by `onClick` and
     * `onLongClick`.
     */
    static final int URL_TEXT_ID = 201;
    
    public AddressBarLayout(Context context, int mode) {
        super(context);
        initViews(context, mode);
    }
    
    private void initViews(Context context, int mode) {
        
        this.mode = mode;
        
        leftButton = new AddressBarActionView(context);
        leftButton.setOnClickListener(this);
        // Ids 200 and 202 are fixed because the edit field's layout rules and the click switch
        // refer to them.
        leftButton.setId(200);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(LEFT_OF, URL_TEXT_ID);
        leftButton.setLayoutParams(leftParams);
        addView(leftButton);

        rightButton = new AddressBarExtraButtons(context, mode);
        rightButton.setOnClickListener(this);
        rightButton.setId(202);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The extra buttons are pinned to the right edge and centred vertically.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        rightButton.setLayoutParams(rightParams);
        addView(rightButton);
        
        // Mode 0 shows the static URL text. Mode 1 creates the hidden edit field at once. Other
        // modes add neither until ensureInputView is called.
        if(this.mode == 0) {
            urlText = new StateTextView(context);
            urlText.setOnClickListener(this);
            urlText.setOnLongClickListener(this);
            urlText.setFocusable(true);
            urlText.setGravity(Gravity.CENTER);
            urlText.setId(URL_TEXT_ID);
            urlText.setSingleLine();
            urlText.setEllipsize(TextUtils.TruncateAt.END);
            urlText.setTextSize(textSize);
            urlText.setPadding(0, 0, 0, 0);
            LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            centerParams.addRule(CENTER_IN_PARENT);
            centerParams.addRule(CENTER_HORIZONTAL);
            centerParams.addRule(CENTER_VERTICAL);
            centerParams.alignWithParent = true;
            urlText.setLayoutParams(centerParams);
            addView(urlText);
        } else if(this.mode == 1) {
            ensureInputView();
        }
        
        // A click on the bar itself reaches `onClick` as an `AddressBarLayout` and opens the
        // address input.
        setOnClickListener(this);
        setPadding(0, 0, 0, 0);
        super.setTint(DeviceUtils.isPad() ? com.tencent.mtt.R.drawable.theme_adrbar_input_bkg_pad
                : com.tencent.mtt.R.drawable.theme_adrbar_input_bkg, 0, 0);
    }

    /**
     * Moves the action (go) button into this layout, at the right end before the extra buttons,
     * as the typing mode shows it; its label follows the typed text.
     */
    void attachActionView(AddressBarActionView2 actionView) {
        // The watcher is registered before the parent check, so it is in place even when the
        // button is already attached; `addTextWatcher` keeps it from being added twice.
        addTextWatcher(actionView);
        if (actionView.getParent() == this) {
            return;
        }
        // A view can have only one parent and `addView` throws otherwise, so the button is first
        // detached from wherever it is.
        if (actionView.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionView.getParent()).removeView(actionView);
        }
        // The edit field's layout params are also changed below, so `ensureInputView` must have
        // run before this call, or `inputView` is null.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(LEFT_OF, 202);
        lp.addRule(CENTER_VERTICAL);
        // While the extra buttons are gone the button keeps to the right end; the field ends at it.
        lp.alignWithParent = true;
        ((LayoutParams) inputView.getLayoutParams()).addRule(LEFT_OF, actionView.getId());
        addView(actionView, lp);
    }

    /**
     * `pro` is an alpha fraction. It is scaled by 225 and truncated for the text and colour mode;
     * for example, 0.5 gives 112.
     */
    public void applyAlpha(float pro) {
        leftButton.setAlpha(pro);
        rightButton.setAlpha(pro);
        if(urlText != null) {
            urlText.setStateAlpha((int)(pro*225.0f));
        }
        super.setColorMode((int)(pro * 225));
    }
    
    /**
     * Returns null when no URL text exists, as in modes other than 0.
     */
    String getUrlText() {
        String str = null;
        if(urlText != null) {
            str = urlText.getText().toString();
        } else {
            str = null;
        }
        return str;
    }
    
    /**
     * Builds the edit field once and does nothing on later calls. The field
     * starts hidden, sits between ids 200 and 202, and has leftButton as its text watcher.
     */
    void ensureInputView() {
        if(inputView == null) {
            // An anonymous subclass so IME actions can reach this layout's listener.
            inputView = new AddressEditText(getContext(), this, null) {
                @Override
                public void onImeAction(int actionId) {
                    // 6, 2 and 3 are the IME done, go and search actions
                    if ((actionId == 6 || actionId == 2 || actionId == 3) && AddressBarLayout.this.listener != null) {
                        // The listener gets the classification of the current text before the
                        // default handling runs.
                        AddressBarLayout.this.listener.onInputAction(
                                AddressBarActionView2.classifyInput(getInputText().toString()));
                    }
                    super.onImeAction(actionId);
                }
            };
            inputView.setInputGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            inputView.applyInputStyle();
            inputView.setInputText("");
            inputView.setInputTextSize((float) textSize);
            inputView.setInputTextColor(urlTextColor);
            inputView.setInputHintColor(inputTextColor);

            inputView.setInputHint((CharSequence) SkinUtils.getString2(R.string.search_or_input_url));
            inputView.setVisibility(View.GONE);
            inputView.setFocusable(true);
            inputView.setInputOption(8, true);
            // The field is the bar's height less its margins: no padding, so the text stays whole.
            inputView.getInputView().setPadding(0, 0, 0, 0);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, 200);
            params.addRule(RelativeLayout.LEFT_OF, 202);
            inputView.setLayoutParams(params);
            // `inputView` is assigned by now, so the left button's watcher really registers
            // (`addTextWatcher` does nothing while the field is null).
            addTextWatcher(leftButton);
            addView(inputView);
        }
    }
    
    /**
     * Removing before adding leaves exactly one registration however often this is called. Does
     * nothing until the edit field exists.
     */
    void addTextWatcher(TextWatcher tw) {
        if(inputView != null) {
            inputView.removeInputWatcher(tw);
            inputView.addInputWatcher(tw);
        }
    }
    
    void applyState(AddressBarState s) {
        // The text is set again only when what it would show (the URL, else the title) changed.
        String shown = !TextUtils.isEmpty(s.url) && !s.url.startsWith("qb://home") ? UrlUtils2.fixUrl(s.url) : s.title;
        // Skipped when there is no URL text or it already shows `shown`.
        if(this.urlText != null && !this.urlText.getText().toString().equals(shown)) {
            // `viewState` 0 uses the input text colour when pressed, and any other value the URL
            // colour.
            if(s.viewState == 0) {
                urlText.setPressedColorRes(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);
            } else {
                urlText.setPressedColorRes(com.tencent.mtt.R.color.theme_adrbar_text_url_normal);
            }
            try {
                if (!TextUtils.isEmpty(s.url) && !s.url.startsWith("qb://home")) {
                    urlText.setText(UrlUtils2.fixUrl(s.url));
                } else {
                    if (TextUtils.isEmpty(s.title))
                        s.title = SkinUtils.getString2(R.string.search_or_input_url);

                    urlText.setText(s.title);
                    s.viewState = 0;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
        // Stored before the buttons update; `onClick` later reads `leftButtonType` from it.
        this.state = s;
        leftButton.updateIcon(s);
        rightButton.updateForState(s);
        // The switch runs only on a change of `viewState`, so repeated states with the same view
        // state cost only the text and button updates.
        if(lastState != s.viewState) {
            lastState = s.viewState;
            getLayoutParams();
            switch(s.viewState) {
            // For view states 0 and 4 the current page, when it is a `WebPageContainer` or
            // `SnapshotPage` inside a `SlideLayout`, has that layout animated closed. Other page
            // types are left alone.
            case 0:
            case 4:
                PageController t = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
                if(t != null) {
                    if(t instanceof WebPageContainer) {
                        WebPageContainer container = (WebPageContainer) t;
                        if (container.getParent() instanceof SlideLayout) {
                            SlideLayout sl = (SlideLayout) container.getParent();
                            if(sl != null) {
                                sl.animateClose();
                            }
                        }
                    } else if(t instanceof SnapshotPage) {
                        SnapshotPage page = (SnapshotPage) t;
                        if (page.getParent() instanceof SlideLayout) {
                            SlideLayout sl = (SlideLayout) page.getParent();
                            if(sl != null) {
                                sl.animateClose();
                            }
                        }
                    }
                }
                break;
            // View state 5 hides the URL text, builds the edit field if needed, and shows and
            // focuses it.
            case 5:
                if(urlText != null) {
                    urlText.setVisibility(View.GONE);
                }
                ensureInputView();
                inputView.setVisibility(View.VISIBLE);
                inputView.requestFocus();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * May be null; every use checks it first.
     */
    void setListener(AddressBarView.AddressBarListener l) {
        listener = l;
    }
    
    @Override
    public void onClick(View v) {
        if(v instanceof AddressBarLayout) {
            StatReport.getInstance().recordCode(10);
            BrowserWindowManager.getInstance().showAddressInput(false);
            StatManager2.getInstance().reportUserBehavior("N40");
            BrowserWindowManager.getInstance().setInputEntry(1);
        } else {
            switch(v.getId()) {
                case 200:
                    // Reads `state`, so `applyState` must have run before the left button can be
                    // clicked.
                    switch(state.leftButtonType) {
                        case 0:
                            StatReport.getInstance().recordCode(1);
                            StatManager2.getInstance().reportUserBehavior("N58");
                            break;
                        case 2:
                            // Opens the input only when no loading view was ever built or it is
                            // not loading. A click while loading does nothing.
                            if (leftButton.loadingView == null
                                    || !leftButton.loadingView.isLoading) {
                                BrowserWindowManager.getInstance().showAddressInput(false);
                            }
                            break;
                        case 3:
                        case 4:
                            BrowserWindowManager.getInstance().showAddressInput(false);
                            break;
                        case 5:
                            // The stats are recorded only when an edit field exists and its text
                            // does not classify as 1.
                            if(null != inputView && AddressBarActionView2.classifyInput(inputView.getInputText().toString()) != 1) {
                                StatReport.getInstance().recordCode(1);
                                StatManager2.getInstance().reportUserBehavior("N58");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 201:
                    StatReport.getInstance().recordCode(10);
                    BrowserWindowManager.getInstance().showAddressInput(false);
                    StatManager2.getInstance().reportUserBehavior("N40");
                    BrowserWindowManager.getInstance().setInputEntry(1);
                    break;
                case 203:
                    StatReport.getInstance().recordCode(3);
                    BrowserEngineManager.getInstance().postMessageWithArg("qb://ext/qrcode", (byte) 0, 33);
                    StatManager2.getInstance().reportUserBehavior("N26");
                    break;
                case 206:
                    if(inputView != null) {
                        // Clears the edit field when one exists; without it the click is ignored.
                        inputView.setInputText("");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the URL text handles long clicks. It opens the input with `true` where a plain click
     * passes `false`, and returns true to consume the event. Any other view returns false so
     * default handling continues.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean retval = true;
        if(v.getId() == 201) {
            StatManager2.getInstance().reportUserBehavior("N28");
            BrowserWindowManager.getInstance().showAddressInput(true);
            BrowserWindowManager.getInstance().setInputEntry(1);
        } else {
            retval = false;
        }
        return retval;
    }

    /**
     * `mode` is a `classifyInput` result: 0 sets the cancel label, 1 go, 2 search, and other
     * values leave the label. Nothing happens unless the field exists, the state is at view state
     * 5, and `DecorHelper` reported label support on the first check.
     */
    void updateImeActionLabel(int mode) {
        if (inputView != null && state != null && state.viewState == 5) {
            if (inputMode == -1) {
                inputMode = (DecorHelper.hasImeActionLabel() ? 1 : 0);
            }
            if (inputMode == 1) {
                if (inputView != null) {
                    if (mode == 0) {
                        inputView.setImeActionLabel(SkinUtils.getString2(R.string.cancel));
                    } else if (mode == 2){
                        inputView.setImeActionLabel(SkinUtils.getString2(R.string.search));
                    } else if (mode == 1) {
                        inputView.setImeActionLabel(SkinUtils.getString2(R.string.go));
                    }
                }
            }
        }
    }

    /**
     * Builds the field on demand, so the result is never null.
     */
    public MttEditTextViewNew getEditText() {
        ensureInputView();
        return inputView;
    }
    
    /**
     * Does nothing before the edit field exists; `b` additionally shows the soft keyboard after
     * focusing.
     */
    public void setInputFocus(boolean b) {
        if(inputView != null) {
            inputView.requestInputFocus();
            if(b) {
                inputView.showSoftInput();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Only the edit field is recoloured here; the URL text keeps its colours until the next
        // `applyState`.
        inputTextColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);
        urlTextColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_text_url_normal);
        if(inputView != null) {
            inputView.setInputHintColor(inputTextColor);
            inputView.setInputTextColor(urlTextColor);
        }
        super.setPadding(0, 0, 0, 0);
    }

    /**
     * Read by `getImeState`; true forces IME state 1 whatever the text.
     */
    boolean keepFocus = false;
    public void setKeepFocus(boolean keep) {
        keepFocus = keep;
    }
    
    /**
     * Inner class so it can reach the enclosing layout's `rightButton`, `listener`, `keepFocus`
     * and `updateImeActionLabel`.
     */
    public class AddressEditText extends MttEditTextViewNew {
        public AddressEditText(Context context, ViewGroup parent, MttEditTextViewNew.Callback handler) {
            super(context, handler);
        }

        @Override
        protected PopupDialog createPopupDialog(Context context) {
            PopupDialog dialog = super.createPopupDialog(context);
            // Lets the popup sit over the field without taking over the soft keyboard.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setWindowAnimations(R.style.popupWindowAnimationStyle);
            dialog.setDialogEventListener(createDialogListener());
            return dialog;
        }

        @Override
        public boolean showContextMenu() {
            if(popupDialog != null) {
                // Re-applies the listener to an already built dialog before the menu is shown.
                popupDialog.setDialogEventListener(createDialogListener());
            }
            return super.showContextMenu();
        }
        
        @Override
        protected void setInputSize(int w, int h) {
            // The given height is ignored; the field always uses the input height plus its inner
            // top margin (for example, 30 px + 4 px gives 34 px), while the width is passed
            // through.
            int inputViewHeight = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_input_height) +
                    SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_input_internal_margin_top);
            super.setInputSize(w, inputViewHeight);
        }

        private DialogEventListener createDialogListener(){
            // Returns null, so the dialogs are given no event listener.
            return null;
        }

        @Override
        protected void onInputTextChanged(CharSequence s, int start, int before, int count) {
            // Steps in order: close an open popup, hide the extra buttons on empty text and show
            // them otherwise, report the text, update the decor's input mode, then set the IME
            // label. For example, clearing the field hides the buttons and the decor gets IME
            // state 1.
            super.onInputTextChanged(s, start, before, count);
            if(popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
            if(TextUtils.isEmpty(s)) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
            if(listener != null) {
                // The listener is skipped for null text, while the label step below treats null as
                // an empty string.
                if (s!=null)
                    listener.onUrlChanged(s.toString());
            }
            BrowserEngineManager.getInstance().getDecorHelper().updateInputMode(getImeState());
            updateImeActionLabel(AddressBarActionView2.classifyInput( (s == null ? "" : s.toString()) ));
        }

        @Override
        public int getImeState() {
            // 0 only when there is text and `keepFocus` is false, 1 otherwise. For example, "abc"
            // with `keepFocus` false gives 0, and "" gives 1.
            return !TextUtils.isEmpty(getInputText()) && !keepFocus ? 0 : 1;
        }
    }
}
