package com.tencent.mtt.browser.addressbar;

import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.WebPageView;

/**
 * Puts a page's state into an address bar: init() readies a bar for typing (the search input),
 * bindPage() fills the page's AddressBarState from the page and shows it.
 */
public class AddressBarInitializer {
    private final AddressBarView view;
    private final AddressBarState inputState = new AddressBarState();

    public AddressBarInitializer(AddressBarView view) {
        this.view = view;
    }

    /** The bar of the search input: typing mode, text in the input colour. */
    public void init() {
        inputState.mode = 5;
        inputState.leftButtonType = 5;
        inputState.viewState = 5;
        view.updateState(inputState);
    }

    public void bindPage(PageState page) {
        AddressBarState s = page.addressBar;
        // A web page shows its address until its title comes (page.title is the tab's text: the
        // url, then the title); the home page shows the bar's hint.
        boolean web = !(page.url == null || page.url.length() == 0 || page.url.startsWith("qb://home"));
        boolean titled = web && page.title != null && page.title.length() > 0 && !page.title.equals(page.url);
        s.url = titled ? null : page.url;
        s.title = web ? page.title : null;
        s.progress = page.progress;
        s.viewState = (byte) (web ? 1 : 0);
        s.type = (byte) (s.viewState == 0 ? 6 : 1);
        s.mode = 2;
        s.leftButtonType = (byte) (s.viewState == 0 ? 0 : 2);
        WebPageView tab = page.tab;
        s.backState = (byte) (tab != null && tab.goBack(false) ? 0 : 1);
        s.forwardState = (byte) (tab != null && tab.canGoForward() ? 0 : 1);
        view.updateState(s);
        if (view.inputView != null) {
            view.inputView.applyState(s);
        }
    }
}
