/*
 * Draws the open-window count as a small number centered over the multi-window icon, and animates
 * changes by sliding the old number out while the new one slides in. setCount either sets the
 * number at once or schedules an animated change one second later. animateCount stores the old and
 * new text with their widths and starts a 200 ms flip that onDraw advances frame by frame.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

public class MultiWindowButton extends ToolBarButton
{

	/**
	 * The number's clip box is numberWidth × numberHeight at NUMBER_Y, starting numberMarginX left
	 * of the button's center; changeSpace is added to textSize to give the flip distance.
	 */
	private static int NUMBER_Y = SkinUtils.getDimensionPixelSize2(R.dimen.mulbutton_Y);
	private static int numberWidth = SkinUtils.getDimensionPixelSize2(R.dimen.mulbutton_width);
	private static int numberHeight = SkinUtils.getDimensionPixelSize2(R.dimen.mulbutton_height);
	private static int numberMarginX = SkinUtils.getDimensionPixelSize2(R.dimen.mulbutton_margin_x);
	private static int numberMarginY = SkinUtils.getDimensionPixelSize2(R.dimen.mulbutton_margin_y);
	private static int changeSpace = SkinUtils.getDimensionPixelSize2(R.dimen.mulbutton_change_space);

	boolean animating;

	long animStart;

	private int normalColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_normal);
	private int pressedColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_pressed);

	/**
	 * will be updated by setCount();
	 */
	private int count;

	private String countText;

	/**
	 * will be updated by animateCount();
	 */
	private String prevText;

	/**
	 * update with countText
	 */
	private int countTextWidth = -1;
	/**
	 * update with prevText
	 */
	private int prevTextWidth = -1;

	private int textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_12);

	// flipping
	private boolean flipping = false;
	/**
	 * may be negative when count decrease
	 */
	private int flipOffset = 0;
	/**
	 * Fraction 0..1 of the flip, computed as elapsed time over 200 ms.
	 */
	private float flipProgress = 0f;

	/**
	 * Read by the delayed runnable when it runs, so the most recent setCount call decides whether
	 * a pending animation goes ahead.
	 */
	boolean selected = false;

	Paint paint = new Paint();

	private int shadowColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_shadow_text);

	public MultiWindowButton(Context context)
	{
		super(context);
	}

	/**
	 * An animated call defers setCountAnimated by 1000 ms on a new Handler, which binds to the
	 * calling thread's looper. A later non-animated call clears animating, which stops the pending
	 * flip. A non-animated call ignores counts below 1 and unchanged counts, and measures the text
	 * width used for centering.
	 */
	public void setCount(final int newCount, boolean animate)
	{
		if (count != newCount)
		{
			selected = false;
		}
		else
		{
			selected = true;
		}
		if (animate)
		{
			animating = true;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
				{
					if (animating)
					{
						if (!selected)
						{
							setCountAnimated(newCount);
						}
					}
				}
			}, 1000);
		}
		else
		{
			animating = false;

			if (newCount >= 1 && count != newCount)
			{
				count = newCount;
				countText = String.valueOf(Math.abs(count));

				paint.setAntiAlias(true);
				this.countTextWidth = BitmapUtils2.measureTextWidth(countText, paint, textSize);

				paint.setAntiAlias(false);
				invalidate();
			}
		}
	}

	public void setCountAnimated(int newCount)
	{
		animateCount(newCount, true);
	}

	/**
	 * Returns early for counts below 1 or an unchanged count. Example: going from 3 to 4 with
	 * textSize 12 and changeSpace 4 pixels gives flipOffset 16. The old number then drifts 16 px
	 * down while the new one moves from 16 px above down to the baseline; a decrease reverses the
	 * direction.
	 */
	public void animateCount(int newCount, boolean animate)
	{
		if (newCount < 1 || this.count == newCount)
			return;

		int prevCount = this.count;
		this.count = newCount;

		paint.setAntiAlias(true);

		this.countText = String.valueOf(Math.abs(this.count));
		this.countTextWidth = BitmapUtils2.measureTextWidth(countText, paint, textSize);

		this.prevText = String.valueOf(Math.abs(prevCount));
		this.prevTextWidth = BitmapUtils2.measureTextWidth(prevText, paint, textSize);

		paint.setAntiAlias(false);

		// flipping
		if (this.count > prevCount)
		{
			this.flipOffset = textSize + changeSpace;
		}
		else if (this.count < prevCount)
		{
			this.flipOffset = -(textSize + changeSpace);
		}
		flipping = true;
		this.animStart = System.currentTimeMillis();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawCount(canvas);
	}

	private void drawCount(Canvas canvas)
	{
		// Each number is centered in the clip box by offsetting it by (numberWidth − textWidth) /
		// 2.
		int numberX = getWidth() / 2 - numberMarginX;
		
		canvas.save();
		canvas.clipRect(numberX, NUMBER_Y, numberX + numberWidth, NUMBER_Y + numberHeight);

		paint.setAntiAlias(true);

		if (isPressed())
		{
			paint.setColor(this.pressedColor);
		}
		else
		{
			paint.setColor(this.normalColor);
		}

		// The shadow is added only when shadowColor is not -2 and not fully opaque; the same test
		// removes it afterwards so the shared paint does not keep it.
		if (shadowColor != -2 && Color.alpha(shadowColor) != 255)
		{
			paint.setShadowLayer(1, 0, 1, shadowColor);
		}

		int baseY = NUMBER_Y + numberMarginY;
		paint.setTextSize(textSize);
		if (flipping)
		{
			// Progress is based on wall-clock time, so the flip ends at 200 ms even if frames
			// drop. Once progress reaches 1, flipping stops and later frames draw only the new
			// number.
			flipProgress = (System.currentTimeMillis() - animStart) / 200f;
			if (flipProgress > 1)
			{
				flipProgress = 1;
				flipping = false;
			}
			
			ViewAnimUtils.postInvalidateOnAnimation(this);

			// draw old number first
			canvas.drawText(prevText, numberX + (numberWidth - prevTextWidth) / 2, baseY + (int) (flipOffset * flipProgress), paint);

			// draw new number
			canvas.drawText(countText, numberX + (numberWidth - countTextWidth) / 2, baseY - flipOffset + (int) (flipOffset * flipProgress),
					paint);
		}
		else
		{
			if (countText != null)
			{
				canvas.drawText(countText, numberX + (numberWidth - countTextWidth) / 2, baseY, paint);
			}
		}

		paint.setAntiAlias(false);

		canvas.restore();

		if (shadowColor != -2 && Color.alpha(shadowColor) != 255)
		{
			paint.clearShadowLayer();
		}
	}

	@Override
	public void onThemeChanged()
	{
		super.onThemeChanged();
		
		this.shadowColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_shadow_text);
	}

	public void setNormalColor(int normalColor)
	{
		this.normalColor = normalColor;
	}

	public void setPressedColor(int pressedColor)
	{
		this.pressedColor = pressedColor;
	}
}
