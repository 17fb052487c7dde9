/*
 * Base for bars laid over the image viewer that fade in or out while switching the enabled state
 * of their whole view subtree, so hidden controls stop taking input. setControlsVisible picks the
 * alpha range from the night-mode setting and runs a 200 ms fade; subclasses supply the children.
 */
package com.tencent.mtt.external.imageviewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import android.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class ImageViewerOverlay extends ThemeLinearLayout
{

	public ImageViewerOverlay(Context context)
	{
		super(context);
	}

	public void setControlsVisible(boolean visible)
	{
		ObjectAnimator show = null;
		boolean isDark = BrowserEngineManager.getInstance().getSettingsStore().isNightMode();
		if(visible){
			if(isDark){
				// In night mode the overlay peaks at alpha 178/255 (about 0.70) instead of full
				// opacity, and the hide animation starts from that same value.
				show = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.0F, 178F / 255F });	
			}
			else{
				show = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.0F, 1.0F });				
			}
		}
		else{
			if(isDark){
				show = ObjectAnimator.ofFloat(this, "alpha", new float[] { 178F / 255F, 0.0F });
			}
			else{
				show = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1.0F, 0.0F });
			}
		}
		// The enabled state changes at once, before the fade has run, so controls stop responding
		// as soon as hiding begins.
		setChildrenEnabled(this, visible);
		show.setDuration(200L);
		show.start();
	}
	
	private void setChildrenEnabled(ViewGroup parent, boolean enabled)
	{
		parent.setEnabled(enabled);
		// Every nested ViewGroup is enabled or disabled at the next level of recursion, and leaf
		// views directly, so the whole tree ends in one state.
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				setChildrenEnabled((ViewGroup) child, enabled);
			}
			else
			{
				child.setEnabled(enabled);
			}
		}
	}

}
