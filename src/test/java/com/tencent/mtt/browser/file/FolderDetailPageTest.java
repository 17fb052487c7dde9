/*
 * Covers the rename page and the file helper's folder stats. The rename test builds a page from
 * extras naming a file, then clicks done with several names, checking the result intent after each
 * step. The stats test builds a small tree in the cache directory and checks the sums and counts.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindow2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderDetailPageTest {

    /**
     * Writes the given number of zero bytes, replacing any file already there.
     */
    private static void write(File f, int bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
    }

    /** Window 124 answers the new name under "newFileName"; a clash or a bad name answers nothing. */
    @Test
    public void renameWindowReturnsNewName() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getFilesDir();
        write(new File(dir, "a.txt"), 1);
        write(new File(dir, "taken.txt"), 1);
        Bundle args = new Bundle();
        args.putString("fileParentPath", dir.getAbsolutePath());
        args.putString("fileName", "a.txt");
        FunctionWindow2 window = new FunctionWindow2(null, activity, null);
        // The page reads the parent path and file name from these extras, as the first assertion
        // shows with "a.txt" in the input.
        window.setExtras(args);
        FolderDetailPage page = new FolderDetailPage(activity, window);
        assertEquals("a.txt", page.nameInput.getText().toString());

        // Neither a name already taken in the folder nor one with a slash sets a result, so the
        // intent is still null after both clicks.
        page.nameInput.setText("taken.txt");
        page.doneButton.performClick();
        page.nameInput.setText("x/y");
        page.doneButton.performClick();
        assertNull(shadowOf(activity).getResultIntent());

        // The spaces around the name are trimmed away, so the result is "b.txt".
        page.nameInput.setText(" b.txt ");
        page.doneButton.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("b.txt", result.getStringExtra("newFileName"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The folder row of the details page: size, files and folders below it. */
    @Test
    public void folderStatsCountNestedFiles() throws IOException {
        File root = new File(Robolectric.buildActivity(Activity.class).get().getCacheDir(), "stats");
        File sub = new File(root, "sub");
        sub.mkdirs();
        write(new File(root, "one"), 10);
        write(new File(sub, "two"), 5);
        // 15 is 10 bytes plus 5 bytes, 2 counts the files one and two, and 1 counts the folder
        // sub.
        assertArrayEquals(new long[] { 15, 2, 1 }, FSFileOpHelper.getFolderStats(root));
        assertEquals(true, FSFileOpHelper.getFileInfo(root).isDirectory);
        // A path that does not exist gives null instead of an info object.
        assertNull(FSFileOpHelper.getFileInfo(new File(root, "missing")));
    }
}
