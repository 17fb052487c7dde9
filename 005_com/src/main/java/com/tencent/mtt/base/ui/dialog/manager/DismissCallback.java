package com.tencent.mtt.base.ui.dialog.manager;

import android.os.Bundle;

/**
 * Told when a managed dialog is dismissed, with the id of the dialog and its result.
 */
public interface DismissCallback {
    void onDismissed(int dialogId, Bundle result);
}
