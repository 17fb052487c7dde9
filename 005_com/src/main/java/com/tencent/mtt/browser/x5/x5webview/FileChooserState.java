package com.tencent.mtt.browser.x5.x5webview;

/**
 * State of the file chooser between starting a capture activity and its result.
 */
public class FileChooserState {
    /** Where the camera was asked to save the photo; null when no capture is pending. */
    public static String capturedImagePath;
}
