/*
 * Exercises HTML5NotificationPresenter through Robolectric shadows. showSimpleNotification posts
 * to the NotificationManager under the given id, and the tests inspect the saved tap intent, the
 * receivers registered for it and the notification's RemoteViews. One test idles the main looper
 * before reading the latest AlertDialog of the permission prompt. Each test sets the ContextHolder
 * context first, and the last reads CrashTracker's crash extra text.
 */
package com.tencent.smtt.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.util.CrashTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

/** A page's web notification is shown in the status bar; a tap on it comes back to this presenter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the core needs none of MttApplication
public class HTML5NotificationPresenterTest {
    @Test
    public void showsNotificationWhoseTapReachesThePresenter() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().setContext(app);
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // A 250x120 bitmap compressed to PNG gives real image bytes for the icon argument.
        Bitmap.createBitmap(250, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);

        new HTML5NotificationPresenter(0).showSimpleNotification(7, "Title", "Body", icon.toByteArray());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id passed to showSimpleNotification, 7, is the id the notification is found under.
        Notification n = shadowOf(nm).getNotification(7);
        assertNotNull(n);
        // getSavedIntent returns the Intent wrapped in the PendingIntent, which is what a tap
        // sends.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification id travels in the tap intent as an extra; 0 is the default when it is
        // missing.
        assertEquals(7, tap.getIntExtra("HTML5NOTIFICATION_ID", 0));
        // Only the prefix of the action is checked.
        assertEquals(true, tap.getAction().startsWith("com.tencent.smtt.webkit.action.HTML5NOTIFICATION."));
        // Exactly one registered receiver matches the tap intent.
        assertEquals(1, shadowOf(app).getReceiversForIntent(tap).size());
    }

    /** The permission prompt names the page's site, and the status bar shows the notification's own layout. */
    @Test
    public void permissionPromptAndNotificationViewUseTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().setContext(app);
        HTML5NotificationPresenter presenter = new HTML5NotificationPresenter(0);
        presenter.promptPermission("http://news.example.org");
        // Idling runs the work posted to the main thread, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, shadowOf(prompt).getMessage().toString().contains("news.example.org"));
        assertEquals("Accept", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Refuse", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // An empty byte array as icon.
        presenter.showSimpleNotification(8, "Breaking news", "A new article is out", new byte[0]);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        // A nonzero small icon id is required.
        assertNotEquals(0, n.icon);
        // apply inflates the RemoteViews into a real view tree whose texts can then be dumped.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        String views = AppStarter.dumpViews(shown);
        // The dump doubles as the failure message, so a failing run shows what was rendered.
        assertEquals(views, true, views.contains("Breaking news") && views.contains("A new article is out"));
    }

    /** A notification without an icon shows its text, without a picture. */
    @Test
    public void notificationWithoutIconShows() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().setContext(app);
        // Null icon bytes this time.
        new HTML5NotificationPresenter(0).showSimpleNotification(9, "No icon", "Body", null);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        View shown = n.contentView.apply(app, new FrameLayout(app));
        // The icon view in the applied layout holds no drawable.
        assertEquals(null, ((ImageView) shown.findViewById(R.id.x5_notifi_icon)).getDrawable());
        assertEquals(true, AppStarter.dumpViews(shown).contains("No icon"));
    }

    @Test
    public void crashExtraTextInMainProcessHasNoGamePlayerStats() {
        ContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        String text = CrashTracker.getCrashExtraInfo();
        assertEquals(true, text.contains("\nAdobe Flash ver: "));
        // In the main process the extra text carries no game player section.
        assertEquals(false, text.contains("X5GamePlayer:"));
    }
}
