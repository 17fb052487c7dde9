/*
 * Tests the browser's share flow end to end. A posted ShareInfo2 opens ShareMenuDialog; picking
 * its chooser item starts a chooser wrapping a SEND intent, and its grid must sit wholly inside
 * the dialog window. ShareImpl answers which share targets and which QZone package are available,
 * based on packages installed in the shadow package manager. The last two tests run individual
 * channels from ShareItemFactory and collect the results their ShareStateListener reports. Every
 * test first sets up a QbActivityBase activity. The posted-share tests read the menu as the latest
 * dialog after idling the main looper.
 */
package com.tencent.mtt.browser.share.export.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.share.ShareStateListener;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(QbActivityBase.class).setup();
    }

    /**
     * Both package name fields are filled so the installed package looks like a complete app to
     * package lookups.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A posted share (as the page menu posts it) opens the menu; its chooser item sends the page. */
    @Test
    public void postedShareOpensMenuAndChooserSendsPage() {
        // The menu is only found after the main looper is idled, so the posted share runs before
        // the dialog is read.
        BrowserEngineManager.getInstance().postShareInfo(new ShareInfo2(0).setTitle("Page").setUrl("http://example.com/a"));
        shadowOf(Looper.getMainLooper()).idle();

        ShareMenuDialog menu = (ShareMenuDialog) ShadowDialog.getLatestDialog();
        assertNotNull("menu opened", menu);
        assertTrue(menu.isShowing());
        // Item 5 is the chooser item named in the test's description. Picking it must close the
        // dialog and start exactly the intent read next.
        menu.onItemClick(5);
        assertFalse("menu closes after a pick", menu.isShowing());

        // The chooser carries the real SEND intent in EXTRA_INTENT. The page URL travels as the
        // text and its title as the subject.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://example.com/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Page", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The menu's grid is drawn inside its window, not laid out below it, each item with its icon. */
    @Test
    public void menuGridIsDrawnInTheWindow() {
        BrowserEngineManager.getInstance().postShareInfo(new ShareInfo2(0).setTitle("Page").setUrl("http://example.com/a"));
        shadowOf(Looper.getMainLooper()).idle();

        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Grid items are matched by class name string and searched within the dialog's own decor
        // view.
        List<View> items = AppStarter.findByClass(root, "com.tencent.mtt.base.ui.dialog.GridItemView");
        assertFalse("grid items", items.isEmpty());
        assertNotNull("channel icon", ((QBTextView) items.get(0)).icon.getDrawable());
        Rect shown = new Rect();
        assertTrue("on screen", items.get(0).getGlobalVisibleRect(shown));
        // A visible height equal to the full height means the item is not clipped. The bottom
        // check keeps it inside the window.
        assertEquals("whole item visible", items.get(0).getHeight(), shown.height());
        assertTrue("above the window's bottom", shown.bottom <= root.getHeight());
    }

    /** Which targets a share request may name, by the apps installed, and the QZone app chosen. */
    @Test
    public void shareTargetsFollowInstalledApps() {
        ShareImpl share = ShareImpl.getInstance();
        // canShareTo gives 1 or -1. An unknown target, a missing "to_app" key and unparsable text
        // all give -1, and getRet on unparsable text returns the fallback passed in, here 7.
        assertEquals(1, share.canShareTo("{\"to_app\":5}"));
        assertEquals("WeChat missing", -1, share.canShareTo("{\"to_app\":1}"));
        assertEquals(-1, share.canShareTo("{\"to_app\":99}"));
        assertEquals(-1, share.canShareTo("{}"));
        assertEquals(-1, share.canShareTo("not json"));
        assertEquals(7, share.getRet("not json", 7));
        // Installing this package changes the answer for target 8 to 1.
        install("com.tencent.mm");
        assertEquals(1, share.canShareTo("{\"to_app\":8}"));

        // qzonePackageName is static and overwritten by each isSupportQZone call, so the order of
        // the source 18 and source 3 checks matters.
        assertFalse(share.isSupportQZone(3));
        install("com.tencent.mobileqq");
        install("com.qzone");
        assertTrue(share.isSupportQZone(18));
        assertEquals("source 18 prefers QQ", "com.tencent.mobileqq", ShareManager.qzonePackageName);
        assertTrue(share.isSupportQZone(3));
        assertEquals("com.qzone", ShareManager.qzonePackageName);
    }

    /** Shares to QQ (channel 4) and gives the share results (result, type) it reported. */
    private static List<int[]> shareToQq(ShareInfo2 info) {
        // Only results reported before share() returns are collected, because the listener is
        // removed right afterwards. That removal also keeps later shares from adding to this list.
        final List<int[]> results = new ArrayList<>();
        ShareStateListener l = new ShareStateListener() {
            @Override
            public void onShareStateChanged(int result, int type) {
                results.add(new int[]{result, type});
            }
        };
        ShareImpl.getInstance().addShareStateListener(l);
        ShareChannel qq = ShareItemFactory.create(4);
        qq.setShareInfo(info);
        qq.share();
        ShareImpl.getInstance().removeShareStateListener(l);
        return results;
    }

    /** The copy-link channel puts the fixed URL on the clipboard; QQ without QQ reports a failure. */
    @Test
    public void channelsCopyLinkAndReportQqFailure() {
        // The test checks that the clipboard text contains the URL rather than equals it, so a URL
        // changed by the channel before copying still passes.
        ShareChannel copy = ShareItemFactory.create(0);
        copy.setShareInfo(new ShareInfo2(0).setUrl("example.com/b"));
        copy.share();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("example.com/b"));

        List<int[]> results = shareToQq(new ShareInfo2(0).setTitle("T").setUrl("http://example.com/c"));
        assertEquals(1, results.size());
        // The single report is -2 with type 4, the QQ channel, because no QQ package is installed.
        assertEquals(-2, results.get(0)[0]);
        assertEquals(4, results.get(0)[1]);
    }

    /** A share to QQ by intent (the game's to_app 4) without QQ reports its failure, once. */
    @Test
    public void qqIntentShareWithoutQqReportsFailureOnce() {
        // With checkActivities on, starting an activity that nothing resolves throws. The QQ
        // intent therefore fails as it would without QQ, and exactly one failure report is
        // expected.
        shadowOf(app).checkActivities(true);
        List<int[]> results = shareToQq(new ShareInfo2(4).setTitle("T").setUrl("http://example.com/d"));
        assertEquals(1, results.size());
        assertEquals(-2, results.get(0)[0]);
        assertEquals(4, results.get(0)[1]);
    }
}
