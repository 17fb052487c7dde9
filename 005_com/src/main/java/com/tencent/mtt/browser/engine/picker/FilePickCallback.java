package com.tencent.mtt.browser.engine.picker;

/**
 * Gets the paths of the files the user picked; null when nothing was picked.
 */
public interface FilePickCallback {
    void onFilesPicked(String[] filePaths);
}
