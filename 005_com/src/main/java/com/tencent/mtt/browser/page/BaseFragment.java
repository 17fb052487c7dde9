/*
 * Serves as the base fragment for pages hosted by a QbActivityBase. It returns a view supplied
 * through setContentView, forwards visibility to FunctionWindowHost under its windowId, and gives
 * subclasses default hooks for keys, touch, back and lifecycle events. postShowDelayed and an
 * entering onCreateAnimation share the animationStarted flag. Whichever of them sets the flag
 * first triggers the show callback, and later calls skip it. setContentView has to be called
 * before the framework asks for the view.
 */
package com.tencent.mtt.browser.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.uifw2.base.ui.animation.AnimateMode;
import com.tencent.mtt.uifw2.base.ui.fragment.Fragment;
import com.tencent.mtt.uifw2.base.ui.fragment.NoOpAnimation;

public class BaseFragment extends Fragment {
	
	/**
	 * Returned as is from onCreateView, so it is null there until setContentView has been called.
	 */
	private View contentView;

	/**
	 * Starts as an empty Intent, so getIntent returns a value before setIntent is called.
	 * setIntent can replace it with any value, including null.
	 */
	private Intent intent = new Intent();
	
    /**
     * Created lazily on the main looper inside the animation-end listener and reused on later
     * animations.
     */
    Handler handler = null;
	protected boolean useAnimation = true;
	protected int windowId;
	
	/**
	 * One-shot guard shared by postShowDelayed and onCreateAnimation. Nothing here sets it back to
	 * false, so for one instance the show callback is triggered only once, by whichever path gets
	 * here first.
	 */
	private boolean animationStarted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved state is dropped: the superclass always receives null, so nothing is restored
		// from savedInstanceState.
		super.onCreate((Bundle)null);
	}
	
	public void setContentView(View contentView)
	{
		this.contentView = contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void setWindowVisible(boolean visible)
	{
		FunctionWindowHost.getInstance().dispatchShow(windowId, visible);
	}
	
	public void setWindowActive(boolean b)
	{
		// Forwards to dispatchHide, passing the flag through unchanged.
		FunctionWindowHost.getInstance().dispatchHide(windowId, b);
	}
	
	//当fragment显示50毫秒后执行里面的代码。
	public void onShowDelayed()
	{
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Checked here so that getActivityBase can cast getActivity without a type check.
		if (!(activity instanceof QbActivityBase)) {
			throw new RuntimeException("BaseFragment must attach QbActivityBase");
		}
		super.onAttach(activity);
	}
	
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
		
	public Intent getIntent() {
		return intent;
	}
	
	public void postShowDelayed(boolean isFullscreen)
	{
		if(!animationStarted)
		{
			animationStarted = true;
			// new Handler() binds to the calling thread's looper, so this must run on a thread
			// that has a Looper, normally the UI thread.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onShowDelayed();
				}
			}, 50);
		}
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = null;
		// Without animation, the first entry counts as shown at once, and a NoOpAnimation is
		// returned instead of null.
		if (!useAnimation) {
			if(enter && !animationStarted){
				animationStarted = true;
				notifyFrontWindowShow();
			}
			anim = new NoOpAnimation();
			return anim;
		}
		
		if (nextAnim != 0) 
		{
			try{
				// A missing resource is ignored and leaves anim null. In that case no listener is
				// set and animationStarted stays false, so a later call can still notify.
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			}
			catch (Resources.NotFoundException e) {
			}
		}
		
        // Only the first entering animation gets the listener; exit animations and later entries
        // are returned without one.
        if (useAnimation && anim != null && enter&&!animationStarted) 
        {
    		animationStarted = true;
    		
    		anim.setInterpolator(new AnimateMode(1));
    		anim.setAnimationListener(new Animation.AnimationListener() {  			
    			@Override
    			public void onAnimationStart(Animation animation) {}  			
    			@Override
    			public void onAnimationRepeat(Animation animation) {}  			
				@Override
				public void onAnimationEnd(Animation animation) {
        			// Posting to the main looper runs the notification on the UI thread, after the
        			// animation callback has returned.
        			if(handler == null)
        				handler = new Handler(MttApplication.sContext.getMainLooper()); 
        			
        			handler.post(new Runnable(){
        				@Override
        				public void run()
        				{
        					notifyFrontWindowShow();
        				}
        			});   
				}	
    		});
        }
        
		return anim;
	}
	
	void notifyFrontWindowShow()
	{
		// Null when the fragment is detached, because getActivity returns null and the cast keeps
		// it null; then neither callback runs.
		QbActivityBase activity = getActivityBase();
		if(activity != null)
		{
			onShowDelayed();
			activity.doAfterOnFrontWindowShow();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return contentView;
	}
	
	public void onNewIntent(Intent intent) {
	}
	
	public Window getWindow2() {
		// Throws a NullPointerException when the fragment is not attached to an activity.
		return getActivity().getWindow();
	}
	
	public void onEnter()
	{
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	/**
	 * The default key, touch and back hooks report the event as unhandled; subclasses override
	 * them to consume events.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	public QbActivityBase getActivityBase() {
		return (QbActivityBase)getActivity();
	}
	
	public int getWindowId() {
		return windowId;
	}
	
	public void setWindowId(int id)
	{
		windowId = id;
	}
	
	public boolean isTranslucent() {
		return false;
	}
	
	public boolean onTouch(MotionEvent e)
	{
		return false;
	}
	
	public boolean onBackPressed()
	{
		return false;
	}

	public boolean onKeyEvent(KeyEvent e) {		
		return false;
	}

	public void setUseAnimation(boolean useAnimation) {
		this.useAnimation = useAnimation;
	}

	/**
	 * Changed only by onActive and onDeactive.
	 */
	private boolean active = false;

	/** True between onActive and onDeactive: this fragment is the one the user sees. */
	public boolean isActive() {
		return active;
	}

	/** Becomes the front fragment; fromActivity is true when the activity itself (re)started. */
	public void onActive(boolean fromActivity) {
		active = true;
		setWindowVisible(true);
	}

	/** Leaves the front; fromActivity is true when the activity itself stopped. */
	public void onDeactive(boolean fromActivity) {
		active = false;
		setWindowVisible(false);
	}

	/** Called before the window is shown. */
	public void onPrepare() {
	}

	/** Called when the window is shown. */
	public void onShow() {
	}

	/** Whether the window may be closed now. */
	public boolean canClose() {
		// By default callers may close the window; a subclass returns false to refuse.
		return true;
	}

	/** Whether the window handles the given menu command itself. */
	public boolean canHandleKey(int command) {
		return false;
	}

	/** The search key; true when the fragment handled it. */
	public boolean handleSearchRequest() {
		return false;
	}

	public void handleWindowFocusChanged(boolean hasFocus) {
	}

	public void handleRestart() {
	}

	/** Whether the activity tints the status bar for this fragment. */
	public boolean shouldTintStatusBar() {
		return false;
	}
}
