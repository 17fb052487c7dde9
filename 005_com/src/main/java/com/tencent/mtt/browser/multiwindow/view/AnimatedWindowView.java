/*
 * Shows the open browser windows as a list over the page and lets the user switch to one, close
 * one or leave, with a fade on entry and exit. onShow rebuilds the rows from ThumbnailManager's
 * window list and keeps WindowConfig's itemViews in step with them. Each action goes to the
 * MultiWindowManager singleton, which also receives the bottom bar as multiWindowLayer. showWith
 * and hideWith retain the caller's callbacks for the length of the fade, and animateTo is the
 * single place that drives it, so a subclass can change how the transition runs.
 */
package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowView;
import com.tencent.mtt.browser.multiwindow.WindowConfig;
import com.tencent.mtt.browser.multiwindow.WindowHost;
import com.tencent.mtt.browser.multiwindow.thumbnail.ThumbnailManager;
import com.tencent.mtt.browser.multiwindow.thumbnail.WindowThumbnail;
import com.tencent.mtt.intl.R;

import java.util.List;

/**
 * The window switcher laid over the browser: one row per open window (its title and a close
 * button; the current one highlighted) and a bar with close and new-window buttons. A tap on a
 * row switches to that window. Shows and hides fade.
 */
public class AnimatedWindowView extends FrameLayout implements MultiWindowView {
    /**
     * Length of the fade in milliseconds, used for both showing and hiding.
     */
    static final long FADE_MS = 200;
    /**
     * Used only by onScreenChange, which passes it to WindowConfig.updateLayout.
     */
    final WindowHost host;
    /**
     * The vertical list inside the ScrollView; onShow empties it before adding rows, so it never
     * holds duplicates.
     */
    final LinearLayout list;
    final WindowSwitcherOverlay overlay;

    public AnimatedWindowView(Context context, WindowHost host) {
        super(context);
        this.host = host;
        setBackgroundColor(WindowConfig.getInstance().backgroundColor);
        // Being clickable keeps touches on the switcher from reaching the page underneath. Being
        // focusable in touch mode lets it take the key events that dispatchKeyEvent handles.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        // The bar is 48 dp high, for example 144 px at density 3. The same value serves as the
        // bar's height and as the list's bottom margin, so the last row is never hidden under the
        // bar.
        int barHeight = (int) (context.getResources().getDisplayMetrics().density * 48);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        slp.bottomMargin = barHeight;
        addView(scroll, slp);

        overlay = new WindowSwitcherOverlay(context);
        FrameLayout.LayoutParams olp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight);
        olp.gravity = Gravity.BOTTOM;
        addView(overlay, olp);
        overlay.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiWindowManager.getInstance().startDefaultHide();
            }
        });
        overlay.getCenterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the manager reports windows, the current one is closed; otherwise a short
                // toast shows the reach_max_window_size text.
                if (MultiWindowManager.getInstance().hasWindows()) {
                    MultiWindowManager.getInstance().closeCurrentWindow();
                } else {
                    ToastUtils.show(R.string.reach_max_window_size, Toast.LENGTH_SHORT);
                }
            }
        });
        // Registers the bar with the manager so code outside this view can reach it.
        MultiWindowManager.getInstance().multiWindowLayer = overlay;
        // Builds the rows in the constructor so they exist before the first showWith.
        onShow();
    }

    /** Fills the rows from the open windows. */
    @Override
    public void onShow() {
        // Clears the visible rows and WindowConfig's copies together, so the two lists always
        // match one for one and in the same order as collectWindows.
        list.removeAllViews();
        WindowConfig.getInstance().clearItemViews();
        List<WindowThumbnail> windows = ThumbnailManager.peekInstance().collectWindows();
        for (final WindowThumbnail w : windows) {
            View row = createRow(w);
            WindowConfig.getInstance().itemViews.add(row);
            list.addView(row);
        }
    }

    /**
     * Row height is 56 dp; at density 2 that is 112 px, giving 28 px of title padding, a 112 px
     * square close area and a 14 px gap above each row. The WindowThumbnail goes into the row's
     * tag.
     */
    View createRow(final WindowThumbnail w) {
        Context c = getContext();
        int h = (int) (c.getResources().getDisplayMetrics().density * 56);
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setTag(w);
        // The current window's row uses a lighter grey than the others.
        boolean current = MultiWindowManager.getInstance().isCurrentWindow(w.windowId);
        row.setBackgroundColor(current ? 0xff3a3a3a : 0xff2a2a2a);
        TextView title = new TextView(c);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(h / 4, 0, h / 4, 0);
        title.setTextColor(Color.WHITE);
        // An empty or null title falls back to WindowConfig's noTitleText.
        title.setText(TextUtils.isEmpty(w.title) ? WindowConfig.getInstance().noTitleText : w.title);
        row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        TextView close = new TextView(c);
        close.setText("\u00d7");
        close.setTextSize(22);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        row.addView(close, new LinearLayout.LayoutParams(h, LinearLayout.LayoutParams.MATCH_PARENT));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiWindowManager m = MultiWindowManager.getInstance();
                // Selects the window before starting the hide, so the switcher closes onto the
                // chosen window.
                m.selectWindow(w.windowId);
                m.startDefaultHide();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiWindowManager m = MultiWindowManager.getInstance();
                // If removeWindow returns 0, the current window is closed through the manager. Any
                // other result rebuilds the rows to show the window list as it now stands.
                if (m.removeWindow(w.windowId) == 0) {
                    m.closeCurrentWindow();
                } else {
                    onShow();
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        lp.topMargin = h / 8;
        row.setLayoutParams(lp);
        return row;
    }

    /** Puts the switcher over the windows and fades it in; the callbacks are held meanwhile. */
    @Override
    public void showWith(Object params) {
        // The cast throws ClassCastException unless params is a ShowParams.
        final SwitcherAnimation.ShowParams p = (SwitcherAnimation.ShowParams) params;
        ViewGroup root = BrowserEngineManager.getInstance().getWindowManager().getContentView();
        // The switcher is added to the content view only when it is not already attached and that
        // view exists, so showing it again does not add it a second time.
        if (getParent() == null && root != null) {
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The callbacks are retained before the fade begins and released in its end action, which
        // holds them for the length of the fade.
        p.callbacks.retain();
        animateTo(1f, new Runnable() {
            @Override
            public void run() {
                p.callbacks.release();
            }
        });
    }

    @Override
    public void hideWith(Object params) {
        // The cast throws ClassCastException unless params is a HideParams.
        final SwitcherAnimation.HideParams p = (SwitcherAnimation.HideParams) params;
        p.callbacks.retain();
        animateTo(0f, new Runnable() {
            @Override
            public void run() {
                p.callbacks.release();
            }
        });
    }

    /**
     * A fade-in first sets alpha to 0 so it always starts fully transparent. A fade-out starts
     * from whatever alpha the view has. The end action runs when the view animation finishes.
     */
    void animateTo(float alpha, Runnable end) {
        if (alpha > 0) {
            setAlpha(0f);
        }
        animate().alpha(alpha).setDuration(FADE_MS).withEndAction(end).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, and the hide starts only on up, so one press hides
        // exactly once and the key never reaches the page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                MultiWindowManager.getInstance().startDefaultHide();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onScreenChange() {
        // Recomputes WindowConfig's layout for the new screen before rebuilding the rows, so the
        // new rows use it.
        WindowConfig.getInstance().updateLayout(getContext(), host);
        onShow();
    }
}
