/*
 * Image button used for each toolbar slot. It is made focusable with a click effect colored from a
 * theme color, using a ripple on Lollipop and later and a pressed background before that. It keeps
 * the icon and tint resources it passes to the base image setup, and places a notification badge
 * at the top right of the drawn icon once layout has sized it.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

public class ToolBarButton extends DrawableHost
{

	private int iconRes = 0;
	private int tintRes = 0;
	private int tintColor = 0;
	private boolean showBadge = false;
	private String title;
	
	private RectF iconBounds = new RectF();

	public ToolBarButton(Context context)
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		setFocusable(true);
		
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
		{
			setRippleColor(R.color.theme_common_color_d5);
			setClickEffectEnabled(true);
			refreshBackground();
		}
		else
		{
			setBackgroundIds(0, 0, 0, R.color.theme_common_color_d5);
			setClickEffectEnabled(true);
			refreshBackground();
		}
	}
	
	
	/**
	 * Showing a badge is deferred: the call only stores the flag and title and requests layout,
	 * and onLayout works out the position. Hiding goes straight to the base class.
	 */
	@Override
	public void setNotifyIcon(boolean visible, String title, int top, int right, int bottom)
	{
		if (visible)
		{
			showBadge = visible;
			this.title = title;
			this.requestLayout();
		}
		else
		{
			showBadge = false;
			super.setNotifyIcon(visible, title, top, right, bottom);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		// The badge corner comes from the drawable bounds mapped through the image matrix and
		// pushed outward by a text or icon offset. Example: icon right edge at 60 in a 100-wide
		// button with offset 4 gives a right margin of 100 − 60 + 4 = 44.
		if (left < right && top < bottom && showBadge)
		{
			Drawable drawable = getDrawable();
			iconBounds = new RectF(drawable.getBounds());
			Matrix matrix = getImageMatrix();
			if (matrix != null)
			{
				matrix.mapRect(iconBounds);
			}
			int offset = 0;
			if (TextUtils.isEmpty(title))
			{
				offset = Dimens.notifyIconOffset;
			}
			else
			{
				offset = Dimens.notifyTextOffset;
			}
			int newTop = (int) iconBounds.top - offset;
			int newRight = getWidth() - (int) iconBounds.right + offset;
			super.setNotifyIcon(showBadge, title, newTop, newRight, 1);
		}
	}

	/**
	 * If tint names no bitmap, the pressed-color resource becomes the tint; otherwise tint is used
	 * directly as the tint color.
	 */
	public void setIcon(int res, int tint, int tintRes)
	{
		this.iconRes = res;
		Bitmap bmp = SkinUtils.getBitmap(tint);
		if (bmp == null)
		{
			this.tintColor = 0;
			this.tintRes = R.color.theme_toolbar_item_pressed;
		}
		else
		{
			this.tintColor = tint;
			this.tintRes = 0;
		}
		applyStyle();
	}

	private void applyStyle()
	{
		setImageIds(iconRes, 0, tintColor, tintRes, 0, 127);
	}

}
