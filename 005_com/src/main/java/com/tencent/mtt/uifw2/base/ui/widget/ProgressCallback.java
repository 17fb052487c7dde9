/*
 * Callbacks for a progress sequence: start, proportion per index, selection, and switching with an
 * immediate flag.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

public interface ProgressCallback {
    void onStart();

    void onProgress(float proportion, int index);

    void onSelect(int index);

    void onSwitch(int index, boolean immediate);
}
