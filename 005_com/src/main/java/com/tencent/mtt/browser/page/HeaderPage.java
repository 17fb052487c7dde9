package com.tencent.mtt.browser.page;

import java.util.HashMap;

/** A page that supplies its own page data (meta headers) in place of what its content reports. */
public interface HeaderPage {
    HashMap<String, String> getHeaders();
}
