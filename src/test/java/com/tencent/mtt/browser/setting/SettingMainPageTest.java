package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.WindowHands;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The main page's rows stand one under another, so a finger on a row opens its page. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SettingMainPageTest extends SettingWindowUser {

    @Test
    public void rowsOpenTheirPages() throws Exception {
        open("qb://setting");
        tap(page().findViewById(1)); // font size (the about/help rows lay over it)
        assertTrue(page() instanceof FontSizeSettingPage);
        back();
        tap(page().findViewById(31)); // help: loads the help page in the browser
        assertEquals("http://help.example/feedback", BrowserEngineManager.getInstance().getWindowManager().getCurrentPage().getUrl());
    }

    /** Each sub-page's title bar names that page; Back names the main page again. */
    @Test
    public void subPagesNameThemselves() throws Exception {
        open("qb://setting");
        tap(page().findViewById(1)); // font size
        assertEquals("Dr menu changetextsize", WindowHands.textOf(window.findViewById(101)));
        back();
        assertEquals("Menu setting", WindowHands.textOf(window.findViewById(101)));
        tap(page().findViewById(0)); // search engine
        assertEquals("Setting search engine", WindowHands.textOf(window.findViewById(101)));
    }
}
