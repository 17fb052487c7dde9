package com.tencent.mtt.uifw2.base.resource;

import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

/** A view that reloads its skin resources on request. */
public interface SkinRefreshable {
    void refreshSkin();

    BackgroundBase getBackgroundBase();
}
