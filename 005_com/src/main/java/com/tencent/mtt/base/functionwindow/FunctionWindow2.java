package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionContainer.BarParams;
import com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One function window (bookmarks, settings, downloads, ...) inside a FunctionWindowContainer:
 * a stack of pages, each a FunctionContainer holding a content view and its bar styles (a normal
 * and an edit style). Pages slide in with forward() and out with back().
 */
public class FunctionWindow2 {

    /** Told when the window is shown, hidden and resumed. */
    public interface StateListener {
        void onShow();

        void onHide();

        void onResume();
    }

    /** Told after the window switched from one page to another. */
    public interface PageChangeListener {
        void onPageSwitched(int newIndex, FunctionContainer newPage, int oldIndex, FunctionContainer oldPage);
    }

    /** Told after a page change and when the bar animation ends. */
    public interface PageListener {
        void onPageChanged(int fromIndex, FunctionContainer fromPage, int toIndex, FunctionContainer toPage);

        void onAnimationEnd();
    }

    /** Life cycle of a window's content. */
    public interface WindowCallback {
        void onAttach();

        void onDetach();

        void onShow();

        void onHide();

        void onResume(boolean newState);

        void onPause(boolean isForeground);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean handleBackKey(int keyCode);

        boolean isFullScreen();

        boolean isReusable();

        void destroy();
    }

    /** The window is active (shown and not paused). */
    public boolean resumed = false;

    private final FunctionWindowContainer controller;
    private final Activity activity;
    private final com.tencent.mtt.base.functionwindow.WindowCallback host;
    private final List<FunctionContainer> pages = new ArrayList<FunctionContainer>();
    private Bundle extras;
    private StateListener stateListener;
    private PageChangeListener pageChangeListener;
    private PageListener pageListener;
    private ContainerStyle primaryStyle = new ContainerStyle();
    private ContainerStyle secondaryStyle = null;
    private ContainerStyle normalToolbar = null;
    private ContainerStyle editToolbar = null;
    private BarParams normalBarParams = new BarParams();
    private BarParams editBarParams = new BarParams();
    /** Pages whose bars are built from bar parameters or tool bars: their normal and edit sources. */
    private final Map<FunctionContainer, Object[]> barSources = new HashMap<FunctionContainer, Object[]>();
    /** Bar sources for the page added next. */
    private Object[] pendingBars;
    private boolean editMode = false;
    private boolean useAnimation = true;
    private int currentIndex = -1;

    public FunctionWindow2(FunctionWindowContainer controller, Activity activity, com.tencent.mtt.base.functionwindow.WindowCallback host) {
        this.controller = controller;
        this.activity = activity;
        this.host = host;
        if (controller != null) {
            controller.pushWindow(this);
        }
    }

    // ---- arguments -------------------------------------------------------------------------

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras != null ? extras : new Bundle();
    }

    public Bundle getArguments() {
        return getExtras();
    }

    // ---- listeners -------------------------------------------------------------------------

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public void setPageChangeListener(PageChangeListener l) {
        pageChangeListener = l;
    }

    public void setPageListener(PageListener l) {
        pageListener = l;
    }

    // ---- pages -----------------------------------------------------------------------------

    private FunctionContainer newPage(View content) {
        FunctionContainer.ContainerConfig config = new FunctionContainer.ContainerConfig();
        config.normalStyle = primaryStyle != null ? primaryStyle : new ContainerStyle();
        if (secondaryStyle != null) {
            config.altStyle = secondaryStyle;
        }
        FunctionContainer page = new FunctionContainer(activity, config);
        if (pendingBars != null) {
            buildBars(page, pendingBars);
            pendingBars = null;
        }
        if (content != null) {
            page.setContent(content, true);
        }
        return page;
    }

    /** Adds a page at the end of the stack (it is shown by forward()). */
    public void addPage(View content) {
        addPage(content, pages.size());
    }

    /** Adds a page at index (0..count); pages after it move up. */
    public void addPage(View content, int index) {
        FunctionContainer page = newPage(content);
        int i = Math.max(0, Math.min(index, pages.size()));
        pages.add(i, page);
        if (controller != null) {
            controller.addWindowViewAt(page.getContainer(), i == pages.size() - 1 ? -1 : i,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (currentIndex < 0) {
            currentIndex = 0;
            applyStyles();
        } else if (i <= currentIndex) {
            currentIndex++;
        }
    }

    /** Like addPage(content, index); with replace, an existing page at index gets the content instead. */
    public void addPage(View content, int index, boolean replace) {
        if (replace && index >= 0 && index < pages.size()) {
            pages.get(index).setContent(content, true);
        } else {
            addPage(content, index);
        }
    }

    /** Sets the bar style of the page at index. */
    public void setPageBarParams(ContainerStyle style, int index) {
        if (index >= 0 && index < pages.size()) {
            pages.get(index).setStyles(style, null);
            barSources.remove(pages.get(index));
            if (index == currentIndex) {
                applyStyles();
            }
        }
    }

    /** A page with a style and optional content; it becomes the next page. */
    public void openContainer(ContainerStyle style, View content) {
        if (style != null) {
            primaryStyle = style;
        }
        addPage(content);
    }

    /** Adds a page with the style pushed last (pushStyle); setPageAnimated slides to it. */
    public void setContent(View content) {
        addPage(content);
    }

    /** Replaces the content of the current page (adding a page when there is none). */
    public void setContentView(View content) {
        FunctionContainer page = currentContainer();
        if (page == null) {
            addPage(content);
        } else {
            page.setContent(content, true);
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The index the next added page gets. */
    public int nextPageIndex() {
        return pages.size();
    }

    public boolean hasSecondPage() {
        return pages.size() > 1;
    }

    private FunctionContainer currentContainer() {
        return currentIndex >= 0 && currentIndex < pages.size() ? pages.get(currentIndex) : null;
    }

    /** The content view of the shown page, or null. */
    public View getCurrentPage() {
        FunctionContainer page = currentContainer();
        return page == null ? null : page.getContent();
    }

    /** Slides to the next page. */
    public void forward() {
        if (controller != null && currentIndex < pages.size() - 1) {
            controller.showTopWindow(useAnimation, 0);
        }
    }

    /** Slides back to the previous page; on the first page the window closes. */
    public void back() {
        if (controller == null) {
            return;
        }
        if (pages.size() <= 1) {
            close();
        } else {
            controller.showWindow(useAnimation, 0, false);
        }
    }

    /** Removes the top page (going back to the one under it); the last page stays. */
    public void popPage() {
        if (pages.size() > 1) {
            back();
        }
    }

    public void clearPages() {
        if (controller != null) {
            for (int i = 0; i < pages.size(); i++) {
                controller.removeTopView();
            }
        }
        pages.clear();
        barSources.clear();
        currentIndex = -1;
    }

    public boolean isAnimating() {
        return controller != null && controller.isBusy();
    }

    /** Slides to the page added last, animated or not. */
    public void setPageAnimated(boolean animated, int delay) {
        useAnimation = animated;
        forward();
    }

    public void setUseAnimation(boolean use) {
        useAnimation = use;
    }

    /** Called by the container after a slide: keeps the page index and tells the listeners. */
    public void onWindowSwitched(int fromIndex, int toIndex, int operation) {
        FunctionContainer from = fromIndex >= 0 && fromIndex < pages.size() ? pages.get(fromIndex) : null;
        currentIndex = toIndex;
        // a page left behind on the way back is dropped (the container has removed its view)
        while (pages.size() > toIndex + 1 && fromIndex > toIndex) {
            barSources.remove(pages.remove(pages.size() - 1));
        }
        FunctionContainer to = currentContainer();
        Object[] src = barSources.get(to);
        if (src != null && src[0] instanceof BarParams) {
            normalBarParams = (BarParams) src[0];
            editBarParams = src[1] instanceof BarParams ? (BarParams) src[1] : editBarParams;
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSwitched(toIndex, to, fromIndex, from);
        }
        if (pageListener != null) {
            pageListener.onPageChanged(fromIndex, from, toIndex, to);
        }
    }

    /** Back key on the first page: true when the window handled it. */
    public boolean handleBack() {
        if (pages.size() > 1) {
            back();
            return true;
        }
        return false;
    }

    public void onBarAnimationEnd() {
        if (pageListener != null) {
            pageListener.onAnimationEnd();
        }
    }

    // ---- styles ----------------------------------------------------------------------------

    /** The bar style of the top page: the shown one, or the one a slide is bringing in. */
    public ContainerStyle getContainerStyle() {
        FunctionContainer page = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        return page != null ? page.getActiveStyle() : primaryStyle;
    }

    /** The bar style of the page under the top one. */
    public ContainerStyle getPreviousContainerStyle() {
        int i = pages.size() - 2;
        return i >= 0 ? pages.get(i).getActiveStyle() : getContainerStyle();
    }

    public void setContainerStyle(ContainerStyle style) {
        FunctionContainer page = currentContainer();
        if (page != null) {
            page.setStyles(style, null);
        } else {
            primaryStyle = style;
        }
        applyStyles();
    }

    /** Normal and edit styles for pages added from now on (null keeps one). */
    public void setStyles(ContainerStyle primary, ContainerStyle secondary) {
        if (primary != null) {
            primaryStyle = primary;
        }
        if (secondary != null) {
            secondaryStyle = secondary;
        }
        FunctionContainer page = currentContainer();
        if (page != null) {
            page.setStyles(primary, secondary);
        }
    }

    public ContainerStyle getPrimaryStyle() {
        return primaryStyle;
    }

    public ContainerStyle getSecondaryStyle() {
        return secondaryStyle;
    }

    public ContainerStyle getNormalStyle() {
        return primaryStyle;
    }

    public ContainerStyle getEditStyle() {
        return secondaryStyle != null ? secondaryStyle : primaryStyle;
    }

    /** The style of the page added next. */
    public void pushStyle(ContainerStyle style) {
        if (style != null) {
            primaryStyle = style;
        }
    }

    public void addStyle(ContainerStyle style) {
        pushStyle(style);
    }

    /** Replaces the shown page's style and redraws the bars. */
    public void updateStyle(ContainerStyle style) {
        setContainerStyle(style);
    }

    /** Replaces the normal and edit styles (null keeps one) and redraws the bars. */
    public void updateStyle(ContainerStyle primary, ContainerStyle secondary) {
        setStyles(primary, secondary);
        applyStyles();
    }

    /** Redraws the bars from the shown page's style. */
    public void applyStyles() {
        if (controller != null) {
            controller.applyTopBarStyle();
            controller.applyTopWindow();
            // set without a slide, so the bars are settled now (a slide reports its end itself)
            onBarAnimationEnd();
        }
    }

    public void setTitle(String title) {
        ContainerStyle style = getContainerStyle();
        if (style != null) {
            style.titleText = title;
            style.title = title;
        }
        if (controller != null) {
            controller.setTitleText(style, title);
        }
    }

    // ---- tool bars and edit mode ------------------------------------------------------------

    public void setToolbars(ContainerStyle normal, ContainerStyle edit) {
        if (normal != null) {
            normalToolbar = normal;
        }
        if (edit != null) {
            editToolbar = edit;
        }
        setBars(normalToolbar, editToolbar);
    }

    public ContainerStyle getNormalToolbar() {
        return normalToolbar;
    }

    public ContainerStyle getEditToolbar() {
        return editToolbar;
    }

    public void refreshToolbars() {
        applyStyles();
    }

    public void setToolBarVisible(boolean visible) {
        ContainerStyle style = getContainerStyle();
        if (style != null) {
            style.visible = visible;
        }
        applyStyles();
    }

    public BarParams getNormalBarParams() {
        return normalBarParams;
    }

    public BarParams getEditBarParams() {
        return editBarParams;
    }

    /** Replaces the bar parameters (null keeps one) and redraws the bars. */
    public void updateBarParams(BarParams normal, BarParams edit) {
        if (normal != null) {
            normalBarParams = normal;
        }
        if (edit != null) {
            editBarParams = edit;
        }
        setBars(normalBarParams, editBarParams);
    }

    /** Sets the bar parameters of the page added next; returns that page's index. */
    public int addBarParams(BarParams normal, BarParams edit) {
        normalBarParams = normal;
        editBarParams = edit;
        pendingBars = new Object[] { normal, edit };
        return nextPageIndex();
    }

    /** The shown page's bars follow these sources (the page added next, when none is shown yet). */
    private void setBars(Object normal, Object edit) {
        FunctionContainer page = currentContainer();
        if (page == null) {
            pendingBars = new Object[] { normal, edit };
        } else if (barSources.containsKey(page)) {
            buildBars(page, new Object[] { normal, edit });
        }
        applyStyles();
    }

    private void buildBars(FunctionContainer page, Object[] src) {
        barSources.put(page, src);
        page.setStyles(barStyle(src[0]), barStyle(src[1]));
    }

    /**
     * The bar style of bar parameters (title; buttons first and second in the title bar, third and
     * fourth in the tool bar) or of a tool bar (title; first, left in the title bar, middle, right in
     * the tool bar). A button type 0 keeps the style's default.
     */
    private static ContainerStyle barStyle(Object src) {
        BarParams p;
        boolean visible = true;
        if (src instanceof BarParams) {
            p = (BarParams) src;
        } else if (src instanceof ContainerStyle) {
            ContainerStyle t = (ContainerStyle) src;
            p = new BarParams();
            p.title = t.title;
            p.firstButtonType = t.firstButtonType;
            p.secondButtonType = t.leftButtonType;
            p.secondButtonText = t.leftButtonText;
            p.secondButtonListener = t.leftButtonListener;
            p.thirdButtonType = t.middleButtonType;
            p.thirdButtonText = t.middleButtonText;
            p.thirdButtonListener = t.middleButtonListener;
            p.thirdButtonEnabled = t.middleButtonEnabled;
            p.fourthButtonType = t.rightButtonType;
            p.fourthButtonText = t.rightButtonText;
            p.fourthButtonListener = t.rightButtonListener;
            p.fourthButtonEnabled = t.rightButtonEnabled;
            visible = t.visible;
        } else {
            return null;
        }
        ContainerStyle s = new ContainerStyle();
        s.hintText = p.title;
        s.titleBarAlpha = p.firstButtonType != 0 ? p.firstButtonType : s.titleBarAlpha;
        s.titleText = p.firstButtonText;
        s.leftClickListener = p.firstButtonListener;
        s.showLeft = p.firstButtonEnabled;
        s.backButtonAlpha = p.secondButtonType != 0 ? p.secondButtonType : s.backButtonAlpha;
        s.subtitleText = p.secondButtonText;
        s.rightClickListener = p.secondButtonListener;
        s.showRight = p.secondButtonEnabled;
        s.forwardButtonAlpha = p.thirdButtonType != 0 ? p.thirdButtonType : s.forwardButtonAlpha;
        s.leftButtonText = p.thirdButtonText;
        s.backClickListener = p.thirdButtonListener;
        s.showCenter = p.thirdButtonEnabled;
        s.menuButtonAlpha = p.fourthButtonType != 0 ? p.fourthButtonType : s.menuButtonAlpha;
        s.rightButtonText = p.fourthButtonText;
        s.menuClickListener = p.fourthButtonListener;
        s.showMenu = p.fourthButtonEnabled;
        s.showShadow = visible && (p.thirdButtonType != 0 || p.fourthButtonType != 0);
        return s;
    }

    public void enterEditMode() {
        editMode = true;
        FunctionContainer page = currentContainer();
        if (page != null) {
            page.setStyle(barSources.containsKey(page) ? null : secondaryStyle);
        }
        applyStyles();
    }

    public void exitEditMode() {
        exitEditMode(currentIndex);
    }

    /** Leaves edit mode on the page at index. */
    public void exitEditMode(int index) {
        editMode = false;
        if (index >= 0 && index < pages.size()) {
            pages.get(index).clearStyleOverride();
        }
        applyStyles();
    }

    public boolean isEditMode() {
        return editMode;
    }

    // ---- window state ----------------------------------------------------------------------

    public void onActivate() {
        resumed = true;
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    public void onDeactivate() {
        resumed = false;
        if (stateListener != null) {
            stateListener.onHide();
        }
    }

    public void resume() {
        resumed = true;
        if (stateListener != null) {
            stateListener.onResume();
        }
    }

    public void pause() {
        resumed = false;
    }

    /** Nothing runs in the background for a window: true, the window may close. */
    public boolean stopWorker() {
        return true;
    }

    public void setFullScreen(boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Lets the content draw under the status bar. */
    public void setImmersive(boolean immersive) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(immersive ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
    }

    /** Closes the window (its activity or fragment host finishes). */
    public void close() {
        if (controller != null) {
            controller.popWindow(this);
        }
        if (host == null || host.canClose()) {
            if (activity != null && !(activity instanceof com.tencent.mtt.MainActivity)) {
                activity.finish();
            }
        }
    }

    public void release() {
        clearPages();
        stateListener = null;
        pageChangeListener = null;
        pageListener = null;
    }
}
