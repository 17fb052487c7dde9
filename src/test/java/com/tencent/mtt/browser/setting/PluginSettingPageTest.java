package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** qb://setting/plugin opens the plugins list (its rows' "open" label is read by a fixed id). */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PluginSettingPageTest extends SettingWindowUser {

    @Test
    public void pluginPageOpens() throws Exception {
        assertTrue(open("qb://setting/plugin") instanceof PluginSettingView);
    }
}
