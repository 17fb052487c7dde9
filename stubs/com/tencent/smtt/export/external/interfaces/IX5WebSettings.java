// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** The per-page settings of a web view. */
public interface IX5WebSettings {
    /** Font size steps of the page text. */
    enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);

        public final int value;

        TextSize(int value) {
            this.value = value;
        }
    }

    void setAppCachePath(String path);

    void setDatabasePath(String path);

    void setGeolocationDatabasePath(String path);

    void setLoadsImagesAutomatically(boolean flag);

    void setSavePassword(boolean save);

    void setTextSize(TextSize size);

    void setUserAgent(String userAgent);
}
