package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

/**
 * The business side of a window run by a WindowController (settings, language, video lists):
 * told of the window's life cycle and asked about keys and menus.
 */
public interface WindowHost {
    /** The window's pages may be built now. */
    void startBusiness();

    void onStart(boolean isSwitch);

    void onStop(boolean isSwitch);

    void onDestroy();

    void onReceiveInfo(Bundle info);

    void onRequestResult(int requestCode, int resultCode, Intent data);

    /** True when the back key was used on the page at pageIndex. */
    boolean onBackPressed(int pageIndex);

    boolean enableMenu();

    int getWindowId();
}
