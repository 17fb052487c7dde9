package com.tencent.mtt.base.ui.base;

/**
 * Told of an EditBox's edits.
 */
public interface EditBoxTextListener {
    void onTextChanged(EditBox editBox, String text);
}
