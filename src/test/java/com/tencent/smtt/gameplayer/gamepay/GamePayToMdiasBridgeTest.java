/*
 * Checks that a pay request made in the main process goes through the billing bridge and comes
 * back as a single failed result. A bare Robolectric activity supplies the context. ContextHolder
 * gets its application so ProcessUtils can tell which process this is. The bridge's result sink is
 * a list's add method.
 */
package com.tencent.smtt.gameplayer.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tencent.smtt.gameplayer.GameResultCode;
import com.tencent.smtt.webkit.ContextHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A game's pay request in the browser's process goes to the billing SDK, which answers unpaid. */
// Application stand-in: the pay bridge needs only an activity.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GamePayToMdiasBridgeTest {

    @Test
    public void payInMainProcessAnswersTheGameAsFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextHolder.getInstance().setContext(activity.getApplicationContext());
        // The main-process case is what is being tested, so the test first asserts that it runs
        // there.
        assertTrue(ProcessUtils.isMainProcess());

        final List<JSONObject> results = new ArrayList<JSONObject>();
        // results::add receives each JSONObject the bridge reports; pay() must report exactly
        // once, with RET_FAILED.
        new GamePayToMdiasBridge(activity, null, null, results::add, false).pay();

        assertEquals(1, results.size());
        assertEquals(GameResultCode.RET_FAILED, results.get(0).getInt("result"));
    }
}
