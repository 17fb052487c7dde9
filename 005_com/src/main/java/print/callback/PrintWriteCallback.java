package print.callback;

import android.print.PageRange;
import android.print.PrintDocumentAdapter;

/**
 * Passes a print document's write result on to the print system's callback, then tells the
 * listener (the print job queue) that the write ended.
 */
public class PrintWriteCallback extends PrintDocumentAdapter.WriteResultCallback {

    /** Told once per write: finished, failed or cancelled. */
    public interface PrintJobListener {
        void onWriteFinished();

        void onWriteFailed();

        void onWriteCancelled();
    }

    private final PrintDocumentAdapter.WriteResultCallback callback;
    private final PrintJobListener listener;

    public PrintWriteCallback(PrintDocumentAdapter.WriteResultCallback callback, PrintJobListener listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onWriteFinished(PageRange[] pages) {
        callback.onWriteFinished(pages);
        listener.onWriteFinished();
    }

    @Override
    public void onWriteFailed(CharSequence error) {
        callback.onWriteFailed(error);
        listener.onWriteFailed();
    }

    @Override
    public void onWriteCancelled() {
        callback.onWriteCancelled();
        listener.onWriteCancelled();
    }
}
