/*
 * Opens the default-browser settings page while the package manager knows a second browser and no
 * default. One test checks that the page stays open, shows its button label fully opaque, and
 * starts an activity for an http link when tapped. The other checks that the first setup step is
 * on screen.
 */
package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** With a second browser and no default, qb://setting/default shows its page and the button asks the system. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DefaultBrowserPageTest extends SettingWindowUser {

    /** A second browser that opens web links; none is the default. */
    static void secondBrowser() {
        ComponentName other = new ComponentName("com.example.browser", "com.example.browser.Main");
        // Registers the activity, then gives it an intent filter for viewing http links with the
        // default and browsable categories, which a web-link resolve needs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, web);
        // With this on, resolving a link answers with the chooser instead of a single app, which
        // is how "no default" is modelled here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowActivityChooser(true);
    }

    @Test
    public void pageOpensWhenNotDefault() throws Exception {
        secondBrowser();
        assertTrue(open("qb://setting/default") instanceof DefaultBrowserSettingView);
        assertFalse("the settings window stays open", window.isFinishing());
        // An alpha of 255 means the label colour is fully opaque.
        assertEquals("its label shows", 255, Color.alpha(((TextView) page().findViewById(0)).getCurrentTextColor()));
        tap(page().findViewById(0)); // set as default: the system chooser for a web link
        // The activity started by the tap is read from the application shadow; its data must be an
        // http URI.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http", chooser.getData().getScheme());
    }

    @Test
    public void pageShowsTheSteps() throws Exception {
        secondBrowser();
        View page = open("qb://setting/default");
        ArrayList<View> step = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        page.findViewsWithText(step, RuntimeEnvironment.getApplication().getString(com.tencent.mtt.intl.R.string.setting_start_set_default_step1), View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the first step is on the page", 1, step.size());
        // isShown also requires every ancestor to be visible, so the step is really on screen.
        assertTrue(step.get(0).isShown());
    }
}
