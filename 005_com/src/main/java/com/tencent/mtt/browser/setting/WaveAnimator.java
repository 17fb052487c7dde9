/*
 * Plays a wave on a WavedView by animating its maskY property, optionally followed by an endless
 * shake of maskX and degree. playWave builds the animation as a runnable and runs it at once if
 * the view's shader is ready. Otherwise it registers itself as the view's size listener, and
 * onSizeReady runs the stored runnable. The running AnimatorSet is kept in a field so cancel() can
 * stop it, and its listener clears the field when that same set ends or is cancelled.
 */
package com.tencent.mtt.browser.setting;

import android.view.animation.LinearInterpolator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

public class WaveAnimator implements WavedView.OnSizeChangedListener {

    /**
     * Durations are in milliseconds; expandDuration also delays the shake, so the shake starts as
     * the expansion ends.
     */
    long expandDuration = 1024;
    long collapseDuration = 256;
    long shakeDuration = 512;

    public void setExpandDuration(long duration) {
        expandDuration = duration;
    }

    public void setCollapseDuration(long duration) {
        collapseDuration = duration;
    }

    public void setShakeDuration(long duration) {
        shakeDuration = duration;
    }

    AnimatorSet animatorSet;
    /**
     * Holds only the latest request, so two playWave calls before the size is ready play just the
     * second wave.
     */
    Runnable pendingAnimation;

    public void playWave(final WavedView view, final float offset, final boolean shake) {
        pendingAnimation = createWaveRunnable(view, offset, shake);
        if (!view.isShaderReady()) {
            view.setSizeListener(this);
        } else {
            pendingAnimation.run();
        }
    }

    private Runnable createWaveRunnable(final WavedView view, final float offset, final boolean shake) {
        return new Runnable() {
            @Override
            public void run() {
                ObjectAnimator maskYAnimator;
                if (offset > 0) {
                    // A positive offset is a fraction of the view height; e.g. offset 0.5 on a
                    // 301-pixel view moves maskY from 0 to -150, because the cast truncates -150.5
                    // toward zero.
                    maskYAnimator = ObjectAnimator.ofFloat(view, "maskY", new float[] { 0, (int)(-offset * view.getHeight()) });
                    maskYAnimator.setDuration(expandDuration);
                } else {
                    // Zero or negative offsets animate back up to 0 over collapseDuration.
                    maskYAnimator = ObjectAnimator.ofFloat(view, "maskY", new float[] { (int)(offset * view.getHeight()), 0 });
                    maskYAnimator.setDuration(collapseDuration);
                }
                maskYAnimator.setStartDelay(0);

                animatorSet = new AnimatorSet();

                if (shake) {
                    ObjectAnimator maskXAnimator;
                    // Unary minus binds before the shift, so for width 1001 this swings between
                    // 250 and -251.
                    maskXAnimator = ObjectAnimator.ofFloat(view, "maskX",
                            new float[] { view.getWidth() >> 2, -view.getWidth() >> 2 });
                    // repeat forever, reversing direction each time
                    maskXAnimator.setRepeatCount(-1);
                    maskXAnimator.setRepeatMode(2);
                    maskXAnimator.setDuration(shakeDuration);
                    maskXAnimator.setStartDelay(expandDuration);

                    ObjectAnimator degreeAnimator;
                    // Uses the same repeat and timing as maskX, so the tilt of plus or minus 2
                    // swings in step with it.
                    degreeAnimator = ObjectAnimator.ofFloat(view, "degree",
                            new float[] { 2, -2 });
                    degreeAnimator.setRepeatCount(-1);
                    degreeAnimator.setRepeatMode(2);
                    degreeAnimator.setDuration(shakeDuration);
                    degreeAnimator.setStartDelay(expandDuration);

                    // The two shake animators repeat without end, so a shaking set finishes only
                    // through cancel().
                    animatorSet.playTogether(maskYAnimator, maskXAnimator, degreeAnimator);
                } else {
                    animatorSet.playTogether(maskYAnimator);
                }
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        ViewAnimUtils.clearAnimation(view);
                        // The identity check keeps a cancelled older set from clearing a newer set
                        // started by a later playWave.
                        if (animatorSet == animation) animatorSet = null;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animatorSet == animation) animatorSet = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            }
        };
    }

    public void cancel() {
        // Cancels only the latest set; a wave still waiting in pendingAnimation is not dropped.
        if (animatorSet != null) animatorSet.cancel();
    }

    @Override
    public void onSizeReady(WavedView view) {
        // pendingAnimation is cleared before it runs, so a later size change does not play the
        // last wave again.
        Runnable pending = pendingAnimation;
        pendingAnimation = null;
        if (pending != null) pending.run();
    }
}
