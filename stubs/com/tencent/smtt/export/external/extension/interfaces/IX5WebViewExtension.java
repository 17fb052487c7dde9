// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.extension.interfaces;

import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;

/** The browser's own web view calls, beyond the common ones. */
public interface IX5WebViewExtension {
    IX5WebSettingsExtension getSettingsExtension();

    void setWebViewClientExtension(IX5WebViewClientExtension client);

    IX5WebViewClientExtension getWebViewClientExtension();

    void setWebChromeClientExtension(IX5WebChromeClientExtension client);

    void setScrollListener(IX5ScrollListener listener);
}
