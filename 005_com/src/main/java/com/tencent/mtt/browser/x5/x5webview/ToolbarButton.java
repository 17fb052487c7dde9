/*
 * Toolbar button whose visual style is chosen from a mode, a shown flag and the orientation, and
 * which can play a short scale bounce. applyStyle computes an integer style, hands it to the
 * StyledButton base, then resets the host toolbar's layout to wrap its content. playEntryAnimation
 * chains two scale animations.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.popup.StyledButton;

public class ToolbarButton extends StyledButton
{
	/**
	 * Compared against the int mode in applyStyle through unboxing.
	 */
	public static final Byte MODE_DEFAULT = 0;
	public static final Byte MODE_ALT = 1;

	private BrowserToolbar host = null;

	/**
	 * Style given at construction; in applyStyle only the value 2 changes the result.
	 */
	private int style;

	public ToolbarButton(Context context, BrowserToolbar toolbar, View.OnClickListener listener, int style)
	{
		super(context, listener);
		host = toolbar;
		this.style = style;
	}

	// 按钮状态设置
	public void applyStyle(int mode, boolean show, boolean landscape)
	{
		// In MODE_ALT the style is 49 when shown and 53 otherwise. In any other mode it is 1 for a
		// button built with style 2 and 257 for any other.
		int style = 0;
		if (mode == MODE_ALT)
		{
			style = show ? 49 : 53;
		}
		else
		{
			if (this.style != 2)
			{
				style = 257;
			}
			else
			{
				style = 1;
			}
			
			if (host != null && host.webView != null)
			{
				String url =  host.webView.getUrl();
				if (!UrlUtils.isWebUrl(url) && this.style == 1)
				{
				}
			}
		}

		if (landscape)
		{
			// Landscape sets bit 0x400 and clears bit 0x100. Example: 257 (0x101) becomes 0x401 =
			// 1025, while 49 becomes 0x431 = 1073 because it has no 0x100 bit to clear.
			style = (style | 0x400) & (~0x100);
		}
		
		this.applyButtonStyle(style);
		
		if (host != null)
		{
			// The host toolbar is re-laid out to wrap its content each time a style is applied.
			FrameLayout.LayoutParams tbParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			host.setLayoutParams(tbParam);
		}
	}

	/**
	 * Grows from 90% to 102.5% in 100 ms, then settles back to 100% in another 100 ms, pivoting on
	 * the top centre. The parent must be a ViewGroup, since both animations are initialised with
	 * its size.
	 */
	public void playEntryAnimation()
	{
		float maxScale = 1.025f;
		float pivotX = 0.5f;
		float pivotY = 0.0f;
		int durationMillis = 100;
		ScaleAnimation scaleAnimationAppear = new ScaleAnimation(0.9f, maxScale, // Scale
																					// from
				0.9f, maxScale, // Scale from
				Animation.RELATIVE_TO_SELF, pivotX, // Pivot point of X scaling
				Animation.RELATIVE_TO_SELF, pivotY); // Pivot point of Y scaling

		scaleAnimationAppear.setDuration(durationMillis);
		scaleAnimationAppear.initialize(getWidth(), getHeight(), ((ViewGroup) getParent()).getWidth(),
				((ViewGroup) getParent()).getHeight());

		scaleAnimationAppear.setInterpolator(new DecelerateInterpolator(1.0f));

		final ScaleAnimation scaleAnimationDisappear = new ScaleAnimation(maxScale, 1.0f, // Scale from
				maxScale, 1.0f, // Scale from
				Animation.RELATIVE_TO_SELF, pivotX, // Pivot point of X scaling
				Animation.RELATIVE_TO_SELF, pivotY); // Pivot point of Y scaling
		scaleAnimationDisappear.setDuration(durationMillis);
		scaleAnimationDisappear.initialize(getWidth(), getHeight(), ((ViewGroup) getParent()).getWidth(),
				((ViewGroup) getParent()).getHeight());

		scaleAnimationDisappear.setInterpolator(new DecelerateInterpolator(1.0f));
		final ToolbarButton view = this;
		// The shrink starts only when the grow ends, so the two steps run back to back.
		scaleAnimationAppear.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				view.startAnimation(scaleAnimationDisappear);
			}
		});
	
		this.startAnimation(scaleAnimationAppear);
		invalidate();
	}

}// class
