/*
 * Hosts the multi-window screen: a card list filling the frame and a MultiWindowToolBar pinned to
 * the bottom in portrait or the top in landscape, both drawn over a translucent black layer.
 * onChanged opens a session by registering for screen-change callbacks, syncing orientation,
 * passing the page count to the toolbar and loading cards. applyAlpha closes it by dismissing the
 * cards, unregistering and blocking touches. While shown, the container swallows blocked and
 * multi-pointer touches, limits focus search to its own views and treats the back key release as a
 * close.
 */
package com.tencent.mtt.browser.multiwindow.cards;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

import java.util.ArrayList;

public class MultiWindowViewContainer extends ThemedFrameLayout implements RotateScreenManager.OnScreenChangeListener {

	MultiWindowView windowList;
    MultiWindowToolBar toolbar;
    
    final String tag = "MultiWindowViewContainer";
    Context context;
    
    /**
     * Set by applyAlpha so touches are dropped once closing has started; setTouchBlocked also
     * passes the flag on to the engine's touch block.
     */
    boolean touchBlocked = false;

    Paint paint = new Paint();
    /**
     * Alpha on the 0 to 255 scale given to saveLayerAlpha when onDraw paints the black overlay.
     */
    final int overlayAlpha = 178;
    final int saveFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;
	boolean isLandscape = false;
	
    public MultiWindowViewContainer(Context context) {
    	super(context);
    	this.context = context;
    	onApplyDayMode();
    }

    /**
     * Builds the children once from the constructor: the card list is added first, so the toolbar
     * added after it draws on top. isLandscape records the orientation used for the toolbar's
     * gravity, so applyOrientation can tell when it changes.
     */
    void onApplyDayMode() {
    	setFocusable(true);
    	setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    	windowList = new MultiWindowView(context);
    	addView(windowList);
    	
    	toolbar = new MultiWindowToolBar(context);
    	FrameLayout.LayoutParams lp = null;
    	
    	isLandscape = DeviceUtils.isLandscape();
    	if (isLandscape)
    		lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MultiWindowToolBar.toolbarHeight, Gravity.TOP);
    	else
    		lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MultiWindowToolBar.toolbarHeight, Gravity.BOTTOM);
    	
    	addView(toolbar, lp);
    }
    
    /**
     * Registers for rotations first; applyOrientation then picks up any rotation since
     * construction, because it only relays out when the stored flag differs.
     */
    public void onChanged() {
    	BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
    	applyOrientation(DeviceUtils.isLandscape());
        int size = MultiWindowManager.getInstance().getPages().size();
        toolbar.onLayoutModeChanged(size);
        windowList.loadCards(true);
    }
    
    /**
     * Scales the given page from 80% to full size around its center over 250 ms, after applyAlpha
     * has dismissed the cards and blocked touches.
     */
    public void animateIn(WebPageView view) {
    	ScaleAnimation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(250);
		
		applyAlpha(view.getTabId());
		view.startAnimation(anim);
    }
    
    
    /**
     * Closes the screen from this side: dismisses every card, stops listening for rotations and
     * sets touchBlocked directly, so the engine touch block in setTouchBlocked is not applied
     * here.
     */
    public void applyAlpha(int alpha) {
    	windowList.dismissAll();
    	BrowserEngineManager.getInstance().getFeatureSettings().removeScreenChangeListener(this);
    	touchBlocked = true;
    }    
    
    /**
     * @return the touchBlocked
     */
    public boolean isTouchBlocked() {
        return touchBlocked;
    }

    /**
     * @param touchBlocked the touchBlocked to set
     */
    public void setTouchBlocked(boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
        
        // The add and remove calls pass the same arguments, so each unblock undoes the matching
        // block.
        if (touchBlocked) {
        	BrowserEngineManager.getInstance().getFeatureSettings().addTouchBlock(null, 
        			5, 
        			2);
        } else {
        	BrowserEngineManager.getInstance().getFeatureSettings().removeTouchBlock(null, 
        			5, 
        			2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is painted after the container's own content but before its children, so the
        // cards and the toolbar appear on top of it; restore composites the full-screen black
        // layer at overlayAlpha.
        super.onDraw(canvas);
        
        paint.setColor(Color.BLACK);
        canvas.saveLayerAlpha(0f, 0f, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight(), overlayAlpha, saveFlags);
        canvas.drawPaint(paint);
        canvas.restore();
    }
    
    // Swallow touches while blocked and any multi-touch pointers
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchBlocked || ev.getActionIndex() >= 1)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The branch below runs only when the manager does not exist or has no window content;
		// otherwise every key event reaches the final return true and never gets to the children.
		if (!MultiWindowManager.isInstanceCreated() || !MultiWindowManager.getInstance().hasWindowContent()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Only the release closes the screen; the press itself falls through to return
					// true, so one press-and-release pair closes once.
					applyAlpha(BrowserEngineManager.getInstance().getWindowManager().getCurrentTabId());
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// menu key release is consumed
			}			
			else
				return super.dispatchKeyEvent(event);
		}
		
		return true;
	}
    
    // Discard focusables collected before this container
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
    	views.clear();
    	super.addFocusables(views, direction, focusableMode);
    }
    
    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
    	views.clear();
    	super.addFocusables(views, direction);
    }

	@Override
	public void onScreenChange(Activity activity, int configOrientation) {
		applyOrientation(Configuration.ORIENTATION_LANDSCAPE == configOrientation);
	}   
	
    /**
     * Does nothing unless the orientation differs from the stored flag, so repeated callbacks for
     * the same orientation cost nothing; on a change it moves the toolbar, rebuilds its inner
     * layout, clears the background and refreshes the cards.
     */
    void applyOrientation(boolean isLandscape) {
    	if (this.isLandscape != isLandscape) {
    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)toolbar.getLayoutParams();
    		
        	if (isLandscape) {
        		lp.gravity = Gravity.TOP;
        	} else {
        		lp.gravity = Gravity.BOTTOM;
        	}
        	
        	toolbar.updateLayoutForOrientation(isLandscape);
        	this.updateViewLayout(toolbar, lp);
        	
        	setBackgroundColor(Color.TRANSPARENT);
        	
        	windowList.refreshCards(isLandscape);
    	}
    	
    	
    	this.isLandscape = isLandscape;
    }
	
	
}
