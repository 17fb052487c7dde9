package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The switch-pad page's phone and pad buttons take room, and a tap on pad asks first. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SwitchPadSettingPageTest extends SettingWindowUser {

    @Test
    public void padButtonAsksToSwitch() throws Exception {
        View pad = open("qb://setting/switchpad").findViewById(1);
        assertTrue(pad.getHeight() > 0);
        tap(pad);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
