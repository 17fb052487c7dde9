package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of pages shown one at a time in a frame: pages are pushed, then shown with forward()
 * and left with back(). Other windows are opened through FunctionWindowManager.
 */
public class WindowController {

    /** Shows a page of the window by id. */
    public interface Callback {
        void showPage(int pageId, Bundle bundle);
    }

    /** Told after the shown page changed. */
    public interface PageChangeListener {
        void onPageChanged(int oldIndex, WindowPage oldPage, int newIndex, WindowPage newPage);
    }

    private final FrameLayout frame;
    private final List<WindowPage> pages = new ArrayList<WindowPage>();
    private int shownIndex = -1;
    private WindowPage.WindowInfo pendingInfo;
    private Bundle arguments;
    private Callback callback;
    private PageChangeListener pageChangeListener;

    public WindowController(Context context, Bundle arguments) {
        this.frame = new FrameLayout(context);
        this.arguments = arguments;
    }

    /** The frame that shows the pages. */
    public View getView() {
        return frame;
    }

    public Bundle getArguments() {
        return arguments != null ? arguments : new Bundle();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setPageChangeListener(PageChangeListener l) {
        pageChangeListener = l;
    }

    /** Bar information for the page pushed next. */
    public void pushPageInfo(WindowPage.WindowInfo info) {
        pendingInfo = info;
    }

    /** Adds a page on top of the stack; forward() shows it. */
    public void pushPage(View content) {
        pages.add(new WindowPage(content, pendingInfo));
        pendingInfo = null;
        if (shownIndex < 0) {
            show(0);
        }
    }

    /** The content of the shown page, or null. */
    public View getCurrentPage() {
        return shownIndex >= 0 && shownIndex < pages.size() ? pages.get(shownIndex).getContentView() : null;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Shows the top page. */
    public void forward(boolean animated, int delay) {
        show(pages.size() - 1);
    }

    /** Drops the shown page and shows the one under it. */
    public void back(boolean animated, int delay) {
        if (shownIndex <= 0) {
            return;
        }
        int old = shownIndex;
        show(old - 1);
        while (pages.size() > shownIndex + 1) {
            pages.remove(pages.size() - 1);
        }
    }

    private void show(int index) {
        if (index < 0 || index >= pages.size() || index == shownIndex) {
            return;
        }
        WindowPage old = shownIndex >= 0 && shownIndex < pages.size() ? pages.get(shownIndex) : null;
        int oldIndex = shownIndex;
        WindowPage page = pages.get(index);
        frame.removeAllViews();
        View v = page.getContentView();
        if (v != null) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            frame.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shownIndex = index;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(oldIndex, old, index, page);
        }
    }

    /** Opens another function window by id. */
    public void startWindow(int windowId, Context context, Bundle extras) {
        FunctionWindowManager.getInstance().startWindow(windowId, extras);
    }
}
