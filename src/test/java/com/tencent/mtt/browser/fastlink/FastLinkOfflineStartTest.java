package com.tencent.mtt.browser.fastlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.home.FastLinkView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The first start offline shows the presets and stores them once, where the next start reads them. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FastLinkOfflineStartTest {

    /** The links load on a thread of their own; the looper runs until the grid has cells. */
    static EditableRecyclerView grid(Activity main) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View flv = AppStarter.findByClass(main.getWindow().getDecorView(), FastLinkView.class.getName()).get(0);
            for (View v : AppStarter.findByClass(flv, EditableRecyclerView.class.getName())) {
                if (((ViewGroup) v).getChildCount() > 0) {
                    return (EditableRecyclerView) v;
                }
            }
        }
        throw new AssertionError("no fast links shown");
    }

    /** Count of the fast_link rows matching where. */
    static int rows(String where) {
        Context c = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("default_user.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cu = db.rawQuery("select count(*) from fast_link where " + where, null)) {
            cu.moveToFirst();
            return cu.getInt(0);
        }
    }

    @Test
    public void offlineStartStoresThePresetsOnceForTheNextStart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        EditableRecyclerView rv = grid(new AppStarter().start(null, null));
        assertEquals(4, rv.getChildCount());
        assertEquals(4, rows("1"));
        // what the next start reads (FastLinkDao.queryByType of the list type)
        assertEquals(4, rows("is_default = 0 or local_type = 2"));
    }
}
