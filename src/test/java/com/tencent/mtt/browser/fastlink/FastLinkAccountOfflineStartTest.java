package com.tencent.mtt.browser.fastlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The first start offline with an account that has no links of its own shows the presets and stores them once. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FastLinkAccountOfflineStartTest {

    @Test
    public void offlineStartWithAnAccountStoresThePresetsOnce() throws Exception {
        // signed in on an earlier run
        RuntimeEnvironment.getApplication().getSharedPreferences("account_info", Context.MODE_PRIVATE).edit()
                .putString("qq", "10001").putString("sid", "s1").commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        EditableRecyclerView rv = FastLinkOfflineStartTest.grid(new AppStarter().start(null, null));
        assertEquals(4, rv.getChildCount());
        assertEquals(4, FastLinkOfflineStartTest.rows("1"));
    }
}
