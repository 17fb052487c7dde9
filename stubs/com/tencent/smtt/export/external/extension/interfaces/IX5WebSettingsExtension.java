// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.extension.interfaces;

/** The browser's own page settings, beyond the common ones. */
public interface IX5WebSettingsExtension {
    /** true: day colours; false: pages drawn dark for night mode. */
    void setDayOrNight(boolean day);

    void setShouldTrackVisitedLinks(boolean track);

    void setPreFectch(boolean prefetch);

    /** Lays pages out to fit the screen width. */
    void setFitScreen(boolean fit);

    boolean isFitScreen();

    void setWapSitePreferred(boolean preferred);

    /** Underlines links. */
    void setEnableUnderLine(boolean underline);

    /** Keeps the zoom of a page for its next visit. */
    void setRememberScaleValue(boolean remember);
}
