package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The data-saving page leads to ad blocking, and, with the proxy on, to image quality. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FlowSettingPageTest extends SettingWindowUser {

    @Test
    public void flowPageReachesAdBlockAndImageQuality() throws Exception {
        open("qb://setting/superflow");
        tap(page().findViewById(931));
        assertTrue(page() instanceof FlowBlockSettingPage);
        back();
        tap(page().findViewById(933)); // data-saving proxy on: the image quality row shows
        tap(page().findViewById(17));
        assertTrue(page() instanceof ImageQualitySetting);
    }
}
