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
        s.url = page.url;
        s.title = page.title;
        s.progress = page.progress;
        s.viewState = (byte) (s.url == null || s.url.length() == 0 || s.url.startsWith("qb://home") ? 0 : 1);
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
