/*
 * Implements an image view that handles its own touches, firing a click on release or repeated
 * long clicks while held. ACTION_DOWN starts a chain on a Handler: message 0 schedules the first
 * long click. Message 1 then reschedules itself and another long click every longPressDelay
 * milliseconds, until cancelPress clears both the messages and the posted runnable. The moved,
 * cancelled and longClicked flags are reset on each down and decide whether the release counts as
 * a click.
 */
package com.tencent.mtt.browser.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class LongPressImageView extends ImageView {

	private View.OnClickListener clickListener = null;
	private View.OnLongClickListener longClickListener = null;
	private LongPressRunnable longPressTask = null;
	Handler handler = null;
	
	/**
	 * Repeat interval in ms. It starts at 500, and updateLongPressDelay sets it to 200 or 50 on
	 * each touch.
	 */
	int longPressDelay = 500;
	private boolean moved = false;
	boolean longClicked = false;
	boolean cancelled = false;
	
	public LongPressImageView(Context context) {
		super(context);
		
		handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                
                switch(msg.what)
                {
                    case 0:
                    	// Example with a tap timeout of 100 and a long-press timeout of 500: the
                    	// first long click is posted for 400 ms after the down, and message 1 also
                    	// arrives at 400.
                    	if(!cancelled)
                    	{
                           postLongPress(ViewConfiguration.getTapTimeout());
                           handler.sendEmptyMessageDelayed(1, ViewConfiguration.getLongPressTimeout() - ViewConfiguration.getTapTimeout());
                    	}
                        break;
         
                    case 1:
                    	// Continuing with longPressDelay 200: message 1 at 400 posts a long click
                    	// and itself for 600. At 600 the same happens for 800, so long clicks
                    	// repeat every 200 ms while the finger is down.
                    	if(!cancelled){
                    	   postLongPress(0);
                    	   handler.sendEmptyMessageDelayed(1, longPressDelay);
                    	}
                        break;           
                }
            }
        };
	}
	
	
	@Override
	public boolean performLongClick() {
		// The view's standard performClick also runs on each long click. The result is false when
		// no long-click listener is set.
		super.performClick();
		return longClickListener != null ? 	longClickListener.onLongClick(this) : false; 
	}

	void postLongPress(int delay) {
		
		// One runnable is reused, so cancelLongPress removes every pending post with a single
		// removeCallbacks.
		if(longPressTask == null)
			longPressTask = new LongPressRunnable();
		
		// A nonzero delay is subtracted from the long-press timeout; zero means longPressDelay is
		// used instead.
		if(!cancelled && !moved){
			if (delay != 0)
				postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() - delay);
			else
				postDelayed(longPressTask, longPressDelay);
		
		}
	}
	
    public void cancelLongPress() {
        if(longPressTask != null)
        	removeCallbacks(longPressTask);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 switch (event.getAction()) {
	         case MotionEvent.ACTION_DOWN:
	        	 	updateLongPressDelay();
	        	 	longClicked = false;
                    moved = false;
	                cancelled = false;
	                setPressedState(true);
	                
	                // The flags are reset before the chain starts, so a cancel left over from the
	                // previous touch does not block it.
	                handler.sendEmptyMessage(0);
	                break;
	                 
	         case MotionEvent.ACTION_CANCEL:

	                 cancelPress();
	                 break;

	         case MotionEvent.ACTION_MOVE:
        		int x = (int) event.getX();
		        int y = (int) event.getY();
		
		        // a move outside the view's bounds cancels the press
		        if (x < 0 || x > Math.abs(getRight() - getLeft())
		                || y < 0 || y > Math.abs(getBottom() - getTop())) {
					// The bounds are 0 to width and 0 to height in view coordinates. Leaving them
					// marks the press as moved, which also blocks the click on release.
					moved = true;
					cancelPress(); 
		        }
		            
	            break;
	                 
	         case MotionEvent.ACTION_UP:
	                 // Cancelling first stops any further long clicks before the click is decided.
	                 cancelPress();
	                 
                     if(!longClicked && !moved)
                    	 performClickIfNeeded();
       
                     if(longClicked)
                     {
                     }

                     break;
		 }
	    
		// Every event is consumed, so parent views and the standard View touch handling never see
		// these touches.
		return true;
	}
	
	private void updateLongPressDelay()
	{
		
		WebPageView tab = null;
		HomePageView view = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
		if(view != null)
			tab = view.getCurrentTab();
		
		// With no current tab, the previous delay is kept.
		if(tab != null)
		{
			if(tab.isActive()) 
			{
				longPressDelay = 200;
			}
			else
			{
				longPressDelay = 50;
			}
		}
	}
	
	private void cancelPress()
	{
		cancelled = true;
        // A null token removes every pending message 0 and 1 on this handler.
        handler.removeCallbacksAndMessages(null);
        cancelLongPress();
        setPressedState(false);
	}
	
	private void setPressedState(boolean pressed)
	{
        setPressed(pressed);
        invalidate();
	}
	
	private void performClickIfNeeded() {
		if (!longClicked && clickListener != null)
			clickListener.onClick(this);
	}
	
	class LongPressRunnable implements Runnable {
		
		@Override
		public void run()
		{
			// Only a listener that returns true sets longClicked, which suppresses the click on
			// release.
			if (performLongClick())
				longClicked = true;
		}
	}

	public void setClickListener (View.OnClickListener listener ) {
		clickListener = listener;
	}
	
	public void setLongClickListener (View.OnLongClickListener listener ) {
		longClickListener = listener;
	}
	
}
