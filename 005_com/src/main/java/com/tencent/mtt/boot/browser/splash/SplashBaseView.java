/*
 * Abstract white full-screen frame that hosts a splash. Subclasses fill it in buildContent from
 * the SplashData set beforehand. The first draw marks it shown, resets the controller's show time,
 * and calls the view listener and then each SplashListener with the splash type. releaseResources,
 * reached through destroy, recycles the splash image unless it was clicked, restores the main
 * activity's default skin tint and reports onDismissed to the same listeners. An optional overlay
 * built from the background image sits on top and can be faded out and removed later.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import java.util.ArrayList;

public abstract class SplashBaseView extends FrameLayout {
    
    /**
     * Must be set before buildContent; getSplashType and isSpecialType fall back safely when it is
     * null.
     */
    SplashData splashData = null;
    
    /**
     * Created lazily by the first addListener; null means no listener was ever added.
     */
    ArrayList<SplashListener> listeners = null;
    
    /**
     * Guards draw so the shown notification fires once per view, however many frames are drawn.
     */
    boolean drawn = false;
    
    /**
     * Set only when addOverlay found a usable background bitmap; fadeOutOverlay does nothing while
     * it is null.
     */
    ImageView overlayView = null;
    
    boolean shown = false;
    
    public SplashBaseView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
    }
    
    public void setSplashData(SplashData data) {
        splashData = data;
    }
    
    /**
     * Duplicates are ignored through contains, so a listener registered twice still gets each
     * callback once.
     */
    public void addListener(SplashListener l) {
        if (listeners == null) {
            listeners = new ArrayList<SplashListener>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    /**
     * Returning true consumes every touch that no child handled, so touches stop at the splash
     * instead of reaching views beneath it.
     */
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }
    
    public void draw(Canvas canvas) {
        // The frame is drawn first and the one-time notification runs afterwards, so listeners
        // hear about it only once pixels have been produced.
        super.draw(canvas);
        if (!drawn) {
            drawn = true;
            shown = true;
            notifyShown();
        }
    }
    
    /**
     * True only after the first draw and while this view and all its ancestors are visible.
     */
    public boolean isShownToUser() {
        return shown && isShown();
    }
    
    /** Told once, at the first draw, that the splash is on screen. */
    public interface ViewListener {
        void onReady(View view);
    }

    ViewListener viewListener = null;

    public void setViewListener(ViewListener l) {
        viewListener = l;
    }

    /** Releases the splash image and tells the listeners that the splash is gone. */
    public void destroy() {
        releaseResources();
    }

    /**
     * Runs the controller show-time reset, then the single view listener, then each SplashListener
     * in registration order. Because the method is public, a direct call fires the callbacks again
     * regardless of the drawn flag.
     */
    public void notifyShown() {
        SplashManager.getInstance().getController().resetShowTime();
        if (viewListener != null) {
            viewListener.onReady(this);
        }
        if (listeners != null) {
            for (SplashListener l : listeners) {
                l.onShown(getSplashType());
            }
        }
    }
    
    abstract public boolean buildContent();
    
    public int getSplashType() {
        // Falls back to 0 when no data was set.
        return splashData != null ? splashData.type : 0;
    }
    
    protected void releaseResources() {
        if (splashData != null) {
            // SplashView sets clicked after passing this image on as a share thumbnail, and in
            // that case the bitmap is not recycled here. The reference is dropped either way.
            if (splashData.image != null && !splashData.image.isRecycled() && !splashData.clicked) {
                splashData.image.recycle();
            }
            splashData.image = null;
        }
        // Skipped when no main activity is available.
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity != null) {
            activity.tintDefaultSkin(QbActivityBase.UiType.MAIN);
        }
        // Listeners stay registered after dismissal, so a second release reports onDismissed
        // again.
        if (listeners != null) {
            for (SplashListener l : listeners) {
                l.onDismissed(getSplashType());
            }
        }
    }
    
    public boolean isSpecialType() {
        // Type 6 is the same value SplashView.buildContent checks before adding the overlay.
        return splashData != null && splashData.type == 6;
    }
    
    protected boolean addOverlay() {
        // Requires splashData to be set. With a missing or recycled background image nothing is
        // added, yet the method still returns true.
        if (splashData.backgroundImage != null && !splashData.backgroundImage.isRecycled()) {
            Context context = getContext();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageBitmap(splashData.backgroundImage);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(imageView, lp);
            // Raised above the children added earlier, such as the splash image.
            bringChildToFront(imageView);
            overlayView = imageView;
        }
        return true;
    }
    
    public void fadeOutOverlay() {
        if (overlayView != null) {
            // Fades from fully opaque to transparent over 300 ms at constant speed; fillAfter
            // keeps it invisible until it is removed.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setAnimationListener(new  Animation.AnimationListener() {
                
                public void onAnimationStart(Animation animation) {
                }
                
                public void onAnimationRepeat(Animation animation) {
                }
                
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted rather than done inside onAnimationEnd, so the view tree
                    // is not changed while the animation callback is still running.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            removeView(overlayView);
                            overlayView.setImageBitmap(null);
                            // Recycled only when it is a separate bitmap from the main splash
                            // image, which is still shown underneath; the field is cleared after
                            // recycling.
                            if (splashData.backgroundImage != null && splashData.backgroundImage != splashData.image && !splashData.backgroundImage.isRecycled()) {
                                splashData.backgroundImage.recycle();
                                splashData.backgroundImage = null;
                            }
                            onOverlayRemoved();
                        }
                    });
                }
            });
            overlayView.startAnimation(animation);
        }
    }
    
    /**
     * Empty hook called after the overlay is removed and its bitmap released; subclasses override
     * it to continue.
     */
    public void onOverlayRemoved() {
        
    }
}
