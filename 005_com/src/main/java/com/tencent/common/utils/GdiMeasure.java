package com.tencent.common.utils;

/**
 * Measures text at a font size.
 */
public interface GdiMeasure {
    void setFontSize(int size);

    /** Fills the size with the pixel width and line height of the text. */
    void getStringWidthHeight(String text, QSize size);
}
