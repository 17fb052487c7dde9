package com.tencent.mtt.base.functionwindow;

/**
 * The function window activity of the tablet layout; the manifest gives it the dialog-like theme
 * and configuration of large screens.
 */
public class MttFunctionActivityForPad extends MttFunctionActivity {
}
