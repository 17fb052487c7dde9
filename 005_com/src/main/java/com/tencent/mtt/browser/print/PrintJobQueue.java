/*
 * Starts system print jobs for a PrintSource whose document is a PrintDocumentAdapter, with at
 * most one job in the list at a time. print() gets the PrintManager from the current activity and
 * prints through a WrappedAdapter. That adapter forwards layout, write and finish to the source's
 * adapter, and routes write results back to this queue as the listener. A finished, failed or
 * cancelled write, an exception thrown during write, or the adapter's onFinish each remove the
 * head of the shared job list. Once the list is empty, the next print() call can start a job.
 * Before KitKat, print() does nothing.
 */
package com.tencent.mtt.browser.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.print.PrintLauncher.PrintCallback;

import java.util.LinkedList;

import print.callback.PrintWriteCallback;

public class PrintJobQueue implements PrintWriteCallback.PrintJobListener, PrintLauncher {
    /**
     * Created on the first getInstance() call, with no locking around the null check.
     */
    private static PrintJobQueue instance;

    /**
     * Jobs started by print(). A new job is added only while this list is empty, so it holds at
     * most one entry.
     */
    private LinkedList<PrintJob> jobs = new LinkedList<>();

    private PrintJobQueue() {
    }

    public static PrintJobQueue getInstance() {
        if (instance == null) {
            instance = new PrintJobQueue();
        }

        return instance;
    }

    /**
     * Drops the head job if there is one. A call on an empty list does nothing, so the several
     * paths below that fire for the same job do not fail.
     */
    private synchronized void removeFirstJob() {
        if (!jobs.isEmpty()) {
            jobs.removeFirst();
        }
    }

    @Override
    public void onWriteFinished() {
        removeFirstJob();
    }

    @Override
    public void onWriteFailed() {
        removeFirstJob();
    }

    @Override
    public void onWriteCancelled() {
        removeFirstJob();
    }

    @Override
    public void print(PrintSource source, PrintAttributes attr, PrintCallback callback) {
        // PrintManager and PrintDocumentAdapter exist only from KitKat on. Older versions return
        // without printing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A call made while a job is still listed is dropped, not queued.
                if (jobs.isEmpty()) {
                    PrintManager pm = (PrintManager) FunctionWindowManager.getInstance().getCurrentActivity().getSystemService(
                            Context.PRINT_SERVICE);
                    // A null job name, or a document that is not a PrintDocumentAdapter, ends the
                    // call with nothing added to the list.
                    if (source.getJobName() == null) return;

                    Object document = source.getDocument();
                    if (document == null || !(document instanceof PrintDocumentAdapter)) return;
                    // Wrapping lets this queue see the write result and the finish signal, so it
                    // can clear the job entry.
                    PrintDocumentAdapter wrappedAdapter = new WrappedAdapter((PrintDocumentAdapter) document, this);

                    PrintJob job = pm.print(source.getJobName(), wrappedAdapter, null);
                    // The job stays here until one of the removal paths runs.
                    jobs.add(job);
                }
        }
    }

    /**
     * Delegating adapter. Layout passes straight through, while write and finish also clear the
     * queue's head job.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class WrappedAdapter extends PrintDocumentAdapter {
        private PrintDocumentAdapter adapter;
        private PrintWriteCallback.PrintJobListener listener;

        public WrappedAdapter(PrintDocumentAdapter delegate, PrintWriteCallback.PrintJobListener listener) {
            this.adapter = delegate;
            this.listener = listener;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback,
                             Bundle metadata) {
            adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, metadata);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            // The wrapped callback gets the framework callback plus the queue as listener. The
            // queue's onWriteFinished, onWriteFailed and onWriteCancelled each remove the head
            // job.
            PrintWriteCallback wrappedCallback = new PrintWriteCallback(callback, listener);
            try {
                adapter.onWrite(pages, destination, cancellationSignal, wrappedCallback);
            } catch (Exception e) {
                removeFirstJob();
                callback.onWriteFailed(e.getMessage());
            }
        }

        @Override
        public void onFinish() {
            // onFinish marks the end of the document's use, so the list is cleared here even when
            // no write result arrived.
            super.onFinish();
            adapter.onFinish();
            removeFirstJob();
        }
    }
}
