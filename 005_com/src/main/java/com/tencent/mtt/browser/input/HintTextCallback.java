package com.tencent.mtt.browser.input;

/**
 * A long-text editor callback that also gives the hint shown in the empty editor.
 */
public interface HintTextCallback {
    String getHintText();
}
