/*
 * A full-screen overlay that dims everything except two highlight rectangles and places a hint
 * image next to each. applyConfig takes a MaskInfo, builds the rectangles from it and sets the two
 * images' margins according to the layout type. onDraw then paints backdrop bands around the
 * rectangles and fills each rectangle with its own alpha. A main-thread handler drives alpha
 * changes as chains of delayed messages and repaints after each step. The backdrop fade-in starts
 * at construction, so it runs whether or not applyConfig succeeds.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

public class MaskOverlayView extends ThemedFrameLayout
{
	MaskInfo info;
	DrawableHost maskOneView;
	DrawableHost maskTwoView;
	public MaskRect[] rects;
	
	/**
	 * When true, both rectangles are cut out of the backdrop; when false, only the primary one is
	 * and the backdrop covers the other.
	 */
	boolean firstAboveSecond = true;
	/**
	 * Alphas in the 0..255 range; each is applied to a paint after its color, so it replaces the
	 * color's own alpha byte.
	 */
	int alphaOne = 0;
	int alphaTwo = 0;
	int alphaBackdrop = 0;
	
	public MaskOverlayView(Context context)
	{
		super(context);
		// Runs after the field initializers, so animHandler already exists when initViews posts to
		// it.
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		maskOneView = new DrawableHost(context);
		maskOneView.setImageBitmap(SkinUtils.getBitmap(R.drawable.setting_default_browser_mask_one_fg));
		
		maskTwoView = new DrawableHost(context);
		maskTwoView.setImageDrawable(SkinUtils.getDrawable(R.drawable.setting_default_browser_mask_two_fg));
		
		addView(maskOneView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(maskTwoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		animHandler.sendEmptyMessage(ANIM_MASK_INC_BACKDROP);
	}
	
	/**
	 * Needs exactly two rectangles; otherwise the images keep their default position and onDraw
	 * draws nothing.
	 */
	public void applyConfig(MaskInfo info)
	{
		this.info = info;
		this.rects = info.buildRects();
		if(maskOneView == null || maskTwoView == null || rects == null || rects.length != 2)
			return;
		
		Bitmap bmpOne = SkinUtils.getBitmap(R.drawable.setting_default_browser_mask_one_fg);
		Bitmap bmpTwo = SkinUtils.getBitmap(R.drawable.setting_default_browser_mask_two_fg);
		
		FrameLayout.LayoutParams layoutParamsMaskOne = (FrameLayout.LayoutParams) maskOneView.getLayoutParams();
		FrameLayout.LayoutParams layoutParamsMaskTwo = (FrameLayout.LayoutParams) maskTwoView.getLayoutParams();
		
		// By default each image is centered above its rectangle with a 10 px gap (rect x 100..500
		// and a 200-wide image → left margin 200). Type 3 puts each image to the right of its
		// rectangle, vertically centered. Types 4 and 5 put image one to the right of the second
		// rectangle and image two above the first.
		switch(rects[0].layoutType)
		{
		case 3:
			layoutParamsMaskOne.setMargins(rects[0].right + 10, (rects[0].top + rects[0].bottom - bmpOne.getHeight()) / 2, 0, 0);
			layoutParamsMaskTwo.setMargins(rects[1].right + 10, (rects[1].top + rects[1].bottom - bmpTwo.getHeight()) / 2, 0, 0);
			break;
		case 4:
		case 5:
			layoutParamsMaskOne.setMargins(rects[1].right + 10, (rects[1].top + rects[1].bottom - bmpTwo.getHeight()) / 2, 0, 0);
			layoutParamsMaskTwo.setMargins((rects[0].right + rects[0].left - bmpOne.getWidth()) / 2, rects[0].top - bmpOne.getHeight() - 10, 0, 0);
			break;
			case 1:
			case 2:
			default:
				layoutParamsMaskOne.setMargins((rects[0].right + rects[0].left - bmpOne.getWidth()) / 2, rects[0].top - bmpOne.getHeight() - 10, 0, 0);
				layoutParamsMaskTwo.setMargins((rects[1].right + rects[1].left - bmpTwo.getWidth()) / 2, rects[1].top - bmpTwo.getHeight() - 10, 0, 0);
				break;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rects == null || rects.length != 2)
			return;

		Paint paint0 = new Paint();
		paint0.setAntiAlias(true);
		paint0.setColor(0xb2000000);
		paint0.setAlpha(alphaBackdrop);
		
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(0xb2000000);
		paint1.setAlpha(alphaOne);

		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(0xb2000000);
		paint2.setAlpha(alphaTwo);

		// The primary rectangle is always filled with alphaTwo and the other with alphaOne. The
		// band between them runs from rects[0].bottom to rects[1].top, so rects[0] must be the
		// upper one.
		if (rects[0].primary) {
			if (firstAboveSecond) {
				canvas.drawRect(0, 0, DeviceUtils.getScreenWidth(), rects[0].top, paint0);
				canvas.drawRect(0, rects[0].top, rects[0].left, rects[0].bottom, paint0);
				canvas.drawRect(rects[0].right, rects[0].top, DeviceUtils.getScreenWidth(),
						rects[0].bottom, paint0);
				canvas.drawRect(0, rects[0].bottom, DeviceUtils.getScreenWidth(), rects[1].top, paint0);
				canvas.drawRect(0, rects[1].top, rects[1].left, rects[1].bottom, paint0);
				canvas.drawRect(rects[1].right, rects[1].top, DeviceUtils.getScreenWidth(),
						rects[1].bottom, paint0);
				canvas.drawRect(0, rects[1].bottom, DeviceUtils.getScreenWidth(), DeviceUtils
						.getScreenHeight(), paint0);
				canvas.drawRect(rects[1].left, rects[1].top, rects[1].right, rects[1].bottom,
						paint1);
				canvas.drawRect(rects[0].left, rects[0].top, rects[0].right, rects[0].bottom,
						paint2);
			} else {
				canvas.drawRect(0, 0, DeviceUtils.getScreenWidth(), rects[0].top, paint0);
				canvas.drawRect(0, rects[0].top, rects[0].left, rects[0].bottom, paint0);
				canvas.drawRect(rects[0].right, rects[0].top, DeviceUtils.getScreenWidth(),
						rects[0].bottom, paint0);
				canvas.drawRect(0, rects[0].bottom, DeviceUtils.getScreenWidth(), DeviceUtils
						.getScreenHeight(), paint0);
				canvas.drawRect(rects[0].left, rects[0].top, rects[0].right, rects[0].bottom,
						paint2);
			}
		} else {
			if (firstAboveSecond) {
				canvas.drawRect(0, 0, DeviceUtils.getScreenWidth(), rects[0].top, paint0);
				canvas.drawRect(0, rects[0].top, rects[0].left, rects[0].bottom, paint0);
				canvas.drawRect(rects[0].right, rects[0].top, DeviceUtils.getScreenWidth(),
						rects[0].bottom, paint0);
				canvas.drawRect(0, rects[0].bottom, DeviceUtils.getScreenWidth(), rects[1].top, paint0);
				canvas.drawRect(0, rects[1].top, rects[1].left, rects[1].bottom, paint0);
				canvas.drawRect(rects[1].right, rects[1].top, DeviceUtils.getScreenWidth(),
						rects[1].bottom, paint0);
				canvas.drawRect(0, rects[1].bottom, DeviceUtils.getScreenWidth(), DeviceUtils
						.getScreenHeight(), paint0);
				canvas.drawRect(rects[0].left, rects[0].top, rects[0].right, rects[0].bottom,
						paint1);
				canvas.drawRect(rects[1].left, rects[1].top, rects[1].right, rects[1].bottom,
						paint2);
			} else {
				// Only rects[1] is cut out; everything above and below it, including rects[0], is
				// backdrop.
				canvas.drawRect(0, 0, DeviceUtils.getScreenWidth(), rects[1].top, paint0);
				canvas.drawRect(0, rects[1].top, rects[1].left, rects[1].bottom, paint0);
				canvas.drawRect(rects[1].right, rects[1].top, DeviceUtils.getScreenWidth(),
						rects[1].bottom, paint0);
				canvas.drawRect(0, rects[1].bottom, DeviceUtils.getScreenWidth(), DeviceUtils
						.getScreenHeight(), paint0);
				canvas.drawRect(rects[1].left, rects[1].top, rects[1].right, rects[1].bottom,
						paint2);
			}
		}
	}

	/**
	 * Message codes for the alpha chain: DEC_TWO leads to INC_TWO, which leads to DEC_ONE.
	 */
	final static int ANIM_MASK_INC_TWO = 1;
	final static int ANIM_MASK_DEC_ONE = 2;
	final static int ANIM_MASK_DEC_TWO = 3;
	final static int ANIM_MASK_INC_BACKDROP = 5;

	Handler animHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{

			// Steps alphaOne down by 20 every 50 ms until it is no longer positive, repainting at
			// each step.
			case ANIM_MASK_DEC_ONE :
				alphaOne -= 20;
				if(alphaOne > 0)
					animHandler.sendEmptyMessageDelayed(ANIM_MASK_DEC_ONE, 50);
				postInvalidate();
				break;
			// Shows the second image and, 200 ms later, starts fading alphaOne.
			case ANIM_MASK_INC_TWO :
				firstAboveSecond = true;
				maskTwoView.setVisibility(VISIBLE);
				animHandler.sendEmptyMessageDelayed(ANIM_MASK_DEC_ONE, 200);
				break;
			// Steps alphaTwo down by 20 every 100 ms; once it is no longer positive, INC_TWO
			// follows after 200 ms.
			case ANIM_MASK_DEC_TWO :
				alphaTwo -= 20;
				if(alphaTwo > 0)
				{
					animHandler.sendEmptyMessageDelayed(ANIM_MASK_DEC_TWO, 100);
				}
				else
					animHandler.sendEmptyMessageDelayed(ANIM_MASK_INC_TWO, 200);

				postInvalidate();
				break;
			// Fade-in adds 20 every 30 ms starting from 0, and is clamped at 180 on the ninth
			// step, about 240 ms in all.
			case ANIM_MASK_INC_BACKDROP :
				alphaBackdrop += 20;
				if(alphaBackdrop < 180)
				{
					animHandler.sendEmptyMessageDelayed(ANIM_MASK_INC_BACKDROP, 30);
				}
				else
				{
					alphaBackdrop = 180;
				}
				
				postInvalidate();
				break;
			default :
				break;

			}
		}
	};
}
