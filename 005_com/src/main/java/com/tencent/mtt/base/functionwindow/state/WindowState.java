package com.tencent.mtt.base.functionwindow.state;

/**
 * Life-cycle states of a window's activity.
 */
public enum WindowState {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
}
