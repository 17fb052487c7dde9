package com.tencent.mtt.browser.input;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.addressbar.input.InputExtBarDialog;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the soft keyboard over the current activity's decor view and tells the input views
 * when it opens, closes or changes size; also holds the input extension bar.
 */
public class DecorHelper
{
    /** Registered by views that follow the decor (the find-in-page bar). */
    public interface Listener
    {
        /** A touch or key event on a view of the decor (view id, event type). */
        void onViewEvent(int x, int y, int viewid, int eventtype);
    }

    public interface KeyboardListener
    {
        void onKeyboardShow();

        void onKeyboardHide();

        void onKeyboardBoundsChanged(int left, int top, int right, int bottom);
    }

    public interface InputMethodListener
    {
        void onShowInputMethod();

        void onHiddenInputMethod();

        void onInputMethodViewSizeChange(int left, int top, int right, int bottom);
    }

    public interface InputListener
    {
        void onInputShown();

        void onInputHidden();

        /** type 0: the keyboard's top y moved; x, y, z are left, top and right. */
        void onInputResized(int type, int x, int y, int z);
    }

    /** Below this many pixels a change of the visible frame is not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 100;

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final List<KeyboardListener> keyboardListeners = new ArrayList<KeyboardListener>();
    private final List<InputMethodListener> inputMethodListeners = new ArrayList<InputMethodListener>();
    private final List<InputListener> inputListeners = new ArrayList<InputListener>();

    private View decorView;
    private InputExtBarDialog inputExtBar;
    private int keyboardHeight;
    private int inputMode = -1;
    private boolean inputFullscreen;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            checkKeyboard();
        }
    };

    /** The platform shows the action label of the IME (go, search) on every supported version. */
    public static boolean hasImeActionLabel()
    {
        return true;
    }

    /** The address bar hands extra data (entry type, page) to the IME. */
    public static boolean isExtrasEnabled()
    {
        return true;
    }

    /** Follows the keyboard over this decor view (the current activity's). */
    public void setDecorView(View view)
    {
        if (view == decorView) {
            return;
        }
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        decorView = view;
        inputExtBar = null;
        keyboardHeight = 0;
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void checkKeyboard()
    {
        if (decorView == null) {
            return;
        }
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int height = decorView.getRootView().getHeight() - visible.bottom;
        if (height < MIN_KEYBOARD_HEIGHT) {
            height = 0;
        }
        if (height == keyboardHeight) {
            return;
        }
        int old = keyboardHeight;
        keyboardHeight = height;
        int left = visible.left;
        int top = visible.bottom;
        int right = visible.right;
        int bottom = top + height;
        for (KeyboardListener l : new ArrayList<KeyboardListener>(keyboardListeners)) {
            if (height == 0) {
                l.onKeyboardHide();
            } else if (old == 0) {
                l.onKeyboardShow();
            }
            l.onKeyboardBoundsChanged(left, top, right, bottom);
        }
        for (InputMethodListener l : new ArrayList<InputMethodListener>(inputMethodListeners)) {
            if (height == 0) {
                l.onHiddenInputMethod();
            } else if (old == 0) {
                l.onShowInputMethod();
            }
            l.onInputMethodViewSizeChange(left, top, right, bottom);
        }
        for (InputListener l : new ArrayList<InputListener>(inputListeners)) {
            if (height == 0) {
                l.onInputHidden();
            } else {
                if (old == 0) {
                    l.onInputShown();
                }
                l.onInputResized(0, left, top, right);
            }
        }
    }

    public void addListener(Listener l)
    {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l)
    {
        listeners.remove(l);
    }

    public void addKeyboardListener(KeyboardListener l)
    {
        if (!keyboardListeners.contains(l)) {
            keyboardListeners.add(l);
        }
    }

    public void removeKeyboardListener(KeyboardListener l)
    {
        keyboardListeners.remove(l);
    }

    public void addInputMethodListener(InputMethodListener l)
    {
        if (!inputMethodListeners.contains(l)) {
            inputMethodListeners.add(l);
        }
    }

    public void addInputListener(InputListener l)
    {
        if (!inputListeners.contains(l)) {
            inputListeners.add(l);
        }
    }

    public void removeInputListener(InputListener l)
    {
        inputListeners.remove(l);
    }

    public void hideKeyboard()
    {
        if (decorView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) decorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /** 0 while text is typed, 1 otherwise; a change makes the IME read its action label again. */
    public void updateInputMode(int mode)
    {
        if (mode == inputMode) {
            return;
        }
        inputMode = mode;
        View focused = decorView != null ? decorView.findFocus() : null;
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) focused.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.restartInput(focused);
            }
        }
    }

    /** The keyboard covers the whole window (landscape extract mode). */
    public void setInputFullscreen(boolean fullscreen)
    {
        inputFullscreen = fullscreen;
    }

    /** Height of the keyboard now showing, 0 when hidden. */
    public int getPanelHeight()
    {
        return keyboardHeight;
    }

    public int getTopBarHeight()
    {
        return SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height);
    }

    public int getBottomBarHeight()
    {
        return SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height);
    }

    /** The bar above the keyboard (clipboard and input helpers), made for the current activity. */
    public InputExtBarDialog getInputExtBar()
    {
        if (inputExtBar == null && decorView != null) {
            inputExtBar = new InputExtBarDialog(decorView.getContext());
        }
        return inputExtBar;
    }

    public boolean isScreenLocked()
    {
        KeyguardManager km = (KeyguardManager) MttApplication.sContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }
}
