package com.tencent.mtt.base.ui.dialog.manager;

/**
 * Told when a managed dialog shows and when it goes away.
 */
public interface DialogEventListener {
    void addDialog(BaseDialog dialog);

    void removeDialog(BaseDialog dialog);
}
