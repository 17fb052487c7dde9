/*
 * Runs downloads end to end against a local HTTP server that serves one fixed body and records
 * each request's User-Agent and Range header. Before each test, the network is set to connected
 * over wifi, external storage is mounted, and file system stats with free space are registered;
 * the server is stopped after each test. Tests start the app through WindowHands, hand over a
 * download as a page or another app would, poll until the task reaches the awaited status, and
 * then compare the saved file byte for byte with the served body.
 */
package com.tencent.mtt.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.base.functionwindow.WindowHands;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskDao;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.download.task.TaskNotifier;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.webkit.DownloadStartListener;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * A page's download as a user gets it: the chooser first, the file in its category's folder,
 * fetched with the app's User-Agent; a finished row shows its file type's icon; the row's
 * operation button pauses and resumes; in edit mode a tap checks a row; an older version's paused
 * download resumes where it stopped. The files come from a
 * server on 127.0.0.1 that answers Range requests.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DownloadJobsTest {
    final WindowHands h = new WindowHands();
    RangedFileServer files;

    @Before
    public void serve() throws Exception {
        // The body is 400,000 bytes long; the old-download test relies on that size when it writes
        // half of it, 200,000 bytes, as the part file.
        files = new RangedFileServer(400_000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each checked path gets 2,000,000 blocks, with 1,000,000 free and available, so storage
        // checks see room for the 400,000-byte body.
        ShadowStatFs.registerStats("/", 2_000_000, 1_000_000, 1_000_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), 2_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void stop() {
        files.server.stop(0);
    }

    String url(String name) {
        return files.url(name);
    }

    /**
     * Polls up to 150 times, settling the UI and sleeping 50 ms each round, so a wait lasts about
     * 7.5 s plus settle time; the final call returns the condition's value.
     */
    boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 150 && !cond.getAsBoolean(); i++) {
            h.settle();
            Thread.sleep(50);
        }
        return cond.getAsBoolean();
    }

    /** The task: the live one while it's in the manager's list, else its stored row. */
    DownloadTask task(String name) {
        // A live task is looked up first, so a running download shows its current status rather
        // than the stored one.
        DownloadTask live = BrowserEngineManager.getInstance().getDownloadManager().getTask(url(name));
        return live != null ? live : BrowserEngineManager.getInstance().getDownloadManager().getTaskByUrlAny(url(name));
    }

    /** The page hands the download over; the user confirms it in the chooser. */
    void pageDownload(String name) throws Exception {
        // The listener gets the url, a content disposition naming the file, a generic binary type
        // and the body length.
        new DownloadStartListener(null, null).onDownloadStart(url(name), null, "attachment; filename=\"" + name + "\"",
                "application/octet-stream", files.body.length);
        h.settle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        View root = chooser.getWindow().getDecorView();
        // The chooser must show the file name from the content disposition before its download
        // button is clicked.
        assertTrue(AppStarter.dumpViews(root).contains("text=\"" + name + "\""));
        // Clicks every styled button with the download label; if none matches, nothing is clicked
        // and the later wait fails.
        for (View b : AppStarter.findByClass(root, "com.tencent.mtt.uifw2.base.ui.widget.StyledButton")) {
            if ("Download original download".equals(WindowHands.textOf(b))) {
                b.performClick();
            }
        }
        h.settle();
    }

    @Test
    public void pageDownloadAsksThenSavesInItsFolderWithTheAppsAgent() throws Exception {
        h.start(null);
        pageDownload("report.pdf");
        // Polls until the task exists and reaches status 3, which this test waits for before
        // reading the file.
        assertTrue(waitFor(() -> task("report.pdf") != null && task("report.pdf").getStatus() == 3));
        File file = new File(task("report.pdf").getFileFolderPath(), "report.pdf");
        // The .pdf file is saved in a folder named Document.
        assertEquals("Document", file.getParentFile().getName());
        assertArrayEquals(files.body, Files.readAllBytes(file.toPath()));
        // The last request's User-Agent must equal the app's own agent string.
        assertEquals(UserAgentUtils.getUserAgent(), files.agents.get(files.agents.size() - 1));
    }

    @Test
    public void aFinishedRowShowsItsFileTypesIcon() throws Exception {
        h.start(null);
        pageDownload("report.pdf");
        assertTrue(waitFor(() -> task("report.pdf") != null && task("report.pdf").getStatus() == 3));
        h.menu(105);
        // The row is found from its file name text, and the first DrawableHost in it is the icon
        // whose drawable resource is compared.
        View icon = AppStarter.findByClass(WindowHands.rowOf(h.text("report.pdf")), "com.tencent.mtt.uifw2.base.ui.widget.DrawableHost").get(0);
        assertEquals(R.drawable.filesystem_icon_document, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void operationButtonPausesAndResumes() throws Exception {
        h.start(null);
        // A 40 ms delay per chunk keeps the task at status 2 long enough for the window to open
        // and the button to be tapped.
        files.chunkDelayMs = 40;
        pageDownload("big.bin");
        assertTrue(waitFor(() -> task("big.bin") != null && task("big.bin").getStatus() == 2));
        Activity window = h.menu(105);
        View button = AppStarter.findByClass(h.root(), "com.tencent.mtt.uifw2.base.ui.widget.AnnulusProgressButton").get(0);
        assertTrue(button.isShown());
        // The button's right edge must fit inside the root's width.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        assertTrue(at[0] + button.getWidth() <= h.root().getWidth());
        h.tap(button);
        assertTrue(waitFor(() -> task("big.bin").getStatus() == 6));
        files.chunkDelayMs = 0;
        Thread.sleep(600); // taps within 500 ms of the last are ignored
        h.tap(button);
        assertTrue(waitFor(() -> task("big.bin").getStatus() == 3));
        // The resume request carries a Range header, which shows the download continued rather
        // than starting over.
        assertTrue(files.ranges.get(files.ranges.size() - 1).startsWith("bytes="));
        assertArrayEquals(files.body, Files.readAllBytes(new File(task("big.bin").getFileFolderPath(), "big.bin").toPath()));
        // Pausing and resuming must not open another window over the list.
        assertSame(window, h.front());
    }

    @Test
    public void operationButtonRetriesAFailedDownload() throws Exception {
        h.start(null);
        // While the file is missing, the download fails and the task reaches status 5 before the
        // retry.
        files.missing = true;
        pageDownload("late.zip");
        assertTrue(waitFor(() -> task("late.zip") != null && task("late.zip").getStatus() == 5));
        h.menu(105);
        files.missing = false; // the server has the file now
        h.tap(AppStarter.findByClass(h.root(), "com.tencent.mtt.uifw2.base.ui.widget.AnnulusProgressButton").get(0));
        assertTrue(waitFor(() -> task("late.zip").getStatus() == 3));
        assertArrayEquals(files.body, Files.readAllBytes(new File(task("late.zip").getFileFolderPath(), "late.zip").toPath()));
    }

    @Test
    public void aTapInEditModeChecksTheRow() throws Exception {
        h.start(null);
        pageDownload("notes.txt");
        assertTrue(waitFor(() -> task("notes.txt") != null && task("notes.txt").getStatus() == 3));
        Activity window = h.menu(105);
        h.longPress(h.text("notes.txt"));
        View delete = h.toolButton(3);
        assertEquals("Delete", WindowHands.textOf(delete));
        h.tap(h.text("notes.txt"));
        assertSame(window, h.front()); // no details window
        assertTrue(delete.isEnabled());
        // Checking a row leaves the task in place.
        assertNotNull(task("notes.txt"));
    }

    /** A paused download kept in an older version's table, with no ETag stored, resumes from where it stopped. */
    @Test
    public void anOldPausedDownloadResumesWhereItStopped() throws Exception {
        h.start(null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // Writes the first 200,000 bytes as the partial file of the stopped download.
        try (FileOutputStream part = new FileOutputStream(new File(dir, "old.bin"))) {
            part.write(files.body, 0, 200_000);
        }
        SQLiteDatabase old = MainDbHelper.getInstance().getSQLiteDatabase();
        // Creates the older table layout in the main database, then inserts a row at status 6,
        // with 200,000 of 400,000 bytes done and resume supported.
        old.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY, url TEXT, filename TEXT, filefolderpath TEXT, totalsize LONG,"
                + " downloadsize LONG, status BYTE, supportresume INTEGER, createdate INTEGER, donedate INTEGER, referer TEXT,"
                + " flag INTEGER, costtime INTEGER, etag TEXT, threadnum INTEGER, annotation TEXT, annotationext TEXT,"
                + " extend_1 INTEGER, extend_2 INTEGER, extend_3 INTEGER)");
        old.execSQL("INSERT INTO download (id, url, filename, filefolderpath, totalsize, downloadsize, status, supportresume, createdate)"
                + " VALUES (9005, ?, 'old.bin', ?, 400000, 200000, 6, 1, 1)", new Object[] { url("old.bin"), dir.getPath() });
        new DownloadTaskDao(); // the download manager's store, made at its start, moves the old rows over
        DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTaskByUrlAny(url("old.bin"));
        // The task runs on the test thread, so its request and file writes are finished when run
        // returns.
        task.run();
        // Resuming from the stored 200,000 bytes asks for an open range that starts at that
        // offset.
        assertEquals("bytes=200000-", files.ranges.get(files.ranges.size() - 1));
        assertEquals(3, task.getStatus());
        assertArrayEquals(files.body, Files.readAllBytes(new File(dir, "old.bin").toPath()));
    }

    /** A download held while storage was short is added once the user switches storage, with the added-to-list toast, and fetched. */
    @Test
    public void aHeldDownloadIsAddedWithItsToastAfterAStorageSwitch() throws Exception {
        h.start(null);
        DownloadTaskInfo2 info = new DownloadTaskInfo2();
        info.url = url("held.zip");
        info.fileSize = files.body.length;
        TaskNotifier notifier = BrowserEngineManager.getInstance().getDownloadManager().getNotifier();
        notifier.setPendingTask(info); // as the no-space dialog does
        notifier.flushPendingTask(); // as the storage setting does after the switch
        // Idling the main looper runs the posted toast work that is due now, without advancing
        // time past its display.
        shadowOf(Looper.getMainLooper()).idle(); // the toast shows for 3 s
        assertTrue(NotifyToast.isShowing());
        // The toast's text view is read from a private static field, and its text must start with
        // the added-to-list string.
        TextView toast = ReflectionHelpers.getStaticField(NotifyToast.class, "toastView");
        assertTrue(String.valueOf(toast.getText()).startsWith(RuntimeEnvironment.getApplication().getString(R.string.notify_add_to_task_list)));
        assertTrue(waitFor(() -> task("held.zip") != null && task("held.zip").getStatus() == 3));
        assertArrayEquals(files.body, Files.readAllBytes(new File(task("held.zip").getFileFolderPath(), "held.zip").toPath()));
    }

    /** Another app hands over a video (its address, its page and its title): the video itself is fetched. */
    @Test
    public void anotherAppsVideoIsFetched() throws Exception {
        h.start(null);
        // The view intent carries the page address as data, and the video address, referring page
        // and title as extras; the wait that follows is on the video's task, not the page's.
        h.starter.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url("watch.html"))).addCategory(Intent.CATEGORY_DEFAULT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("VIDEO_URL", url("clip.mp4"))
                .putExtra("VIDEO_REFER_URL", url("watch.html")).putExtra("VIDEO_TITLE", "Clip"));
        h.settle();
        assertTrue(waitFor(() -> task("clip.mp4") != null && task("clip.mp4").getStatus() == 3));
        // The file name is taken from the task because the test does not set the saved name.
        assertArrayEquals(files.body, Files.readAllBytes(new File(task("clip.mp4").getFileFolderPath(), task("clip.mp4").getFileName()).toPath()));
    }
}
