package com.tencent.mtt.base.ui.base;

/**
 * Told of an EditBox's edits and focus.
 */
public interface EditBoxListener {
    void onTextChanged(EditBox editBox, String text);

    void onEditFocusGained();

    void onEditFocusLost();
}
