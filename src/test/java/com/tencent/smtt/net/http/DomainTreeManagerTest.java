package com.tencent.smtt.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.tencent.smtt.util.MTTDBHelper;
import com.tencent.smtt.webkit.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

// Application stand-in: only a context for the core's database is needed. Needs Robolectric's SQLite
// (x86_64 or mac hosts; linux aarch64 has none).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DomainTreeManagerTest {

    @Test
    public void subHostsOfALoadedPageAreStoredAndReadBack() throws Exception {
        ContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        DomainTreeManager manager = DomainTreeManager.getInstance();
        String page = "http://news.example/index.html?id=5";
        manager.addSubHostIfNeed(page, "img.example");
        manager.addSubHostIfNeed(page, "img.example");
        manager.addSubHostIfNeed(page, "img.example"); // a third repeat is dropped
        manager.addSubHostIfNeed(page, "js.example");
        assertNull(manager.findSubHost(page)); // nothing is kept before the page finishes

        manager.applayFinishedOperation(page);
        DomainTreeManager.DomainLeaf leaf = null;
        for (int i = 0; i < 100 && leaf == null; i++) {
            Thread.sleep(20);
            leaf = manager.findSubHost(page);
        }
        assertNotNull(leaf);
        assertEquals("img.example#img.example#js.example#", leaf.serializeToString());
        // the same page with another query value shares the key
        assertNotNull(manager.findSubHost("http://news.example/index.html?id=6"));

        Cursor c = MTTDBHelper.getInstance().query("domainTreeTable", null);
        assertEquals(1, c.getCount());
        c.close();

        // a new start reads the table back
        Field f = DomainTreeManager.class.getDeclaredField("sDomainTreeManager");
        f.setAccessible(true);
        f.set(null, null);
        assertEquals("img.example#img.example#js.example#",
                DomainTreeManager.getInstance().findSubHost(page).serializeToString());

        // a page whose key holds an underscore loads again with other hosts: a new start reads the new ones
        String other = "http://news.example/top_stories.html";
        manager = DomainTreeManager.getInstance();
        manager.addSubHostIfNeed(other, "a.example");
        manager.applayFinishedOperation(other);
        for (int i = 0; i < 100 && manager.findSubHost(other) == null; i++) {
            Thread.sleep(20);
        }
        manager.addSubHostIfNeed(other, "b.example");
        manager.applayFinishedOperation(other);
        for (int i = 0; i < 100 && !"b.example#".equals(manager.findSubHost(other).serializeToString()); i++) {
            Thread.sleep(20);
        }
        f.set(null, null);
        assertEquals("b.example#", DomainTreeManager.getInstance().findSubHost(other).serializeToString());
    }
}
