// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.extension.interfaces;

/**
 * The browser's own page callbacks, set with IX5WebViewExtension.setWebViewClientExtension. The
 * platform web view behind this stand-in raises none of them, so it declares no method.
 */
public interface IX5WebViewClientExtension {
    /** Asked before a URL load is offered to shouldOverrideUrlLoading; true takes the load over. */
    default boolean preShouldOverrideUrlLoading(IX5WebViewExtension view, String url) {
        return false;
    }

    /** A named call from the core with its arguments (e.g. "onVideoScreenModeChanged"); null for none. */
    default Object onMiscCallBack(String method, android.os.Bundle bundle) {
        return null;
    }
}
