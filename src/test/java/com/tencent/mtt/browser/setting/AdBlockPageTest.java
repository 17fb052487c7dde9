package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Turning ad blocking on brings the block records back under its options (own start: the switch turns the proxy on). */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AdBlockPageTest extends SettingWindowUser {

    @Test
    public void adBlockOnPutsTheRecordsBack() throws Exception {
        open("qb://setting/superflow");
        tap(page().findViewById(931)); // ad blocking page, blocking off: the records are moved up
        tap(page().findViewById(10)); // ad blocking on
        assertEquals("the clear button is back in its place", 0f, page().findViewById(12).getTranslationY(), 0f);
    }
}
