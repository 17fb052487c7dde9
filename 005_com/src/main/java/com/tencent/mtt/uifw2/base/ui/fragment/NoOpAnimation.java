package com.tencent.mtt.uifw2.base.ui.fragment;

import android.view.animation.Animation;

/**
 * An animation that changes nothing and ends at once: a fragment shown without animation.
 */
public class NoOpAnimation extends Animation {
    public NoOpAnimation() {
        setDuration(0);
    }
}
