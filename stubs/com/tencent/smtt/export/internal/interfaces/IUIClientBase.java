// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

import android.webkit.ValueCallback;

/** Dialogs and full-screen switches that the core asks the browser UI for. */
public interface IUIClientBase {
    /** type picks the picker: date, time, date and time, month or week. */
    void showDateDialog(ValueCallback<String> callback, int type);

    void showColorDialog(ValueCallback<Integer> callback, int color);

    void enterFullscreen();

    void exitFullscreen();
}
