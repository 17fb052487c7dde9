package com.tencent.mtt.browser.setting.item;

import android.os.Bundle;

/** Opens a settings page by its id (the window-104 page ids of SettingPageController). */
public interface SettingActionHandler {
    void openPage(int id, Bundle arg);
}
