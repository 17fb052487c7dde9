/*
 * load wraps the current default uncaught-exception handler in a CrashWriter. On a crash the
 * writer saves the thread name and stack trace to a new file, then passes the same error to the
 * wrapped handler. The singleton holds no state of its own; the installed handler is kept by the
 * Thread class.
 */
package com.tencent.mtt.external.rqd;

import android.content.Context;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.boot.browser.Loadable;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Crash reports: loaded at startup, it writes the stack trace of an uncaught exception to
 * files/crash/ before the previous handler ends the process.
 */
public class RqdManager implements Loadable {
    private static RqdManager instance;

    public static synchronized RqdManager getInstance() {
        if (instance == null) {
            instance = new RqdManager();
        }
        return instance;
    }

    @Override
    public void load() {
        final Context context = MttApplication.sContext;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Without a context there is no files directory. A CrashWriter already in place means load
        // ran before, and wrapping it again would write each crash twice.
        if (context == null || previous instanceof CrashWriter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashWriter(new File(context.getFilesDir(), "crash"), previous));
    }

    static class CrashWriter implements Thread.UncaughtExceptionHandler {
        private final File dir;
        private final Thread.UncaughtExceptionHandler previous;

        CrashWriter(File dir, Thread.UncaughtExceptionHandler previous) {
            this.dir = dir;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            // If the directory can't be made, opening the file throws and the catch below takes
            // it.
            dir.mkdirs();
            // One file per crash, named by the current time in milliseconds plus .txt, so crashes
            // in different milliseconds never overwrite each other.
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
                out.println(thread.getName());
                error.printStackTrace(out);
            } catch (Exception e) {
            }
            // Any failure while writing was swallowed above, so the wrapped handler still gets the
            // error here.
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
