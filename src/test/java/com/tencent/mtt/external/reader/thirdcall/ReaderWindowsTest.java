/*
 * Writes a text file and a three-byte mp3-named file to external storage, then hands each to the
 * app. The text file goes as a VIEW intent typed text/plain, the song as the reader SDK action
 * with the file path as an extra. AppStarter.start returns the activity each intent lands on,
 * whose class is checked. shown gives that activity focus, drains the looper, and joins every
 * TextView's text with '|', so the name-and-content text can be matched as a substring.
 */
package com.tencent.mtt.external.reader.thirdcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.utils.permission.PermissionCallback;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Files other apps send open in the reader's windows: a text file shows its name and text (110), music its name and type (111). */
@RunWith(StartRunner.class)
public class ReaderWindowsTest {

    /** The window gains focus, as on a device (the reader asks for storage first), then its text. */
    private static String shown(Activity front) {
        // Texts are read only after focus and the idle, so content set up from the focus change is
        // already in place.
        front.onWindowFocusChanged(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        for (View v : AppStarter.findByClass(front.getWindow().getDecorView(), TextView.class.getName())) {
            // Each text is followed by '|', so "notes.txt\n\nhello from another app|" matches only
            // a TextView whose text ends with that content.
            texts.append(((TextView) v).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void textAndMusicFromOtherApps() throws Exception {
        // Permissions are granted before any activity starts, so the storage request made on focus
        // is already satisfied.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionCallback.create(4).getPermissions());
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        FileUtils.save(notes, "hello from another app".getBytes("UTF-8"));
        // Only three bytes are written, so the audio/mpeg the window shows does not need a
        // playable file.
        FileUtils.save(song, new byte[] {'I', 'D', '3'});
        AppStarter starter = new AppStarter();

        // One starter launches both intents, and each returned activity is checked for its reader
        // class before its text is read.
        Activity text = starter.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/plain"));
        assertEquals(ThirdCallFileReaderActivity.class, text.getClass());
        assertTrue(shown(text).contains("notes.txt\n\nhello from another app|"));

        Intent sdk = new Intent(ThirdCallBaseReaderActivity.ACTION_FROM_OTHERAPP)
                .putExtra(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH, song.getAbsolutePath());
        Activity music = starter.start(sdk);
        assertEquals(ThirdCallMusicReaderActivity.class, music.getClass());
        assertTrue(shown(music).contains("song.mp3\n\naudio/mpeg|"));
    }
}
