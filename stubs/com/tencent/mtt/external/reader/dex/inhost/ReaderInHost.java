// Stand-in for the document reader module, a downloaded dex that can't load here: ReaderManager
// "loads" it by setting instance, and the reader windows 110 (documents) and 111 (music) get their
// page from it. The page shows the file it is given: its name, then a text file's text, or the
// type of any other file.
package com.tencent.mtt.external.reader.dex.inhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ReaderInHost {
    public static ReaderInHost instance;

    /** The page of a reader window, for the file named by the window's extras. */
    public FunctionPage createPage(Activity activity, FunctionWindow2 window) {
        return new ReaderPage(activity, window);
    }

    static class ReaderPage implements FunctionPage {
        final TextView text;

        ReaderPage(Activity activity, FunctionWindow2 window) {
            text = new TextView(activity);
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(text);
            window.setContentView(scroll);
            show(window.getExtras());
        }

        /** key_reader_path names the file; key_reader_extension, when given, its format. */
        void show(Bundle args) {
            String path = args.getString("key_reader_path");
            String ext = args.getString("key_reader_extension", FileUtils.getFileExt(path));
            String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
            byte[] body = type != null && type.startsWith("text/") ? FileUtils.read(new File(path)) : null;
            text.setText(FileUtils.getFileName(path) + "\n\n"
                    + (body != null ? new String(body, StandardCharsets.UTF_8) : type != null ? type : ext));
        }

        @Override
        public void onNewIntent(Intent intent) {
            show(intent.getExtras());
        }

        @Override
        public void onSizeChanged(int width, int height) {
        }

        @Override
        public void onResultReceived(int requestCode, int errorCode, Intent data) {
        }

        @Override
        public void onFocusChanged(boolean bFocused) {
        }

        @Override
        public boolean onBackKey(int context) {
            return false;
        }

        @Override
        public boolean isBackEnabled() {
            return true;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public boolean isTinted() {
            return false;
        }
    }
}
