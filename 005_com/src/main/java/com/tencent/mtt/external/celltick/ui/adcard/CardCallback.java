/*
 * Defines the calls a card view answers: data binding and release, shown and visibility events,
 * ripple control, view-type code.
 */
package com.tencent.mtt.external.celltick.ui.adcard;

public interface CardCallback {

    public void bindData(Object obj, boolean toBeReleased);

    public void release();

    public void onShown();

    public void onVisibilityChanged(final int type);

    public void startRipple(int x, int y);

    public void stopRipple();

    public int getViewType();
}
