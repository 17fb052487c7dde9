/*
 * Draws a centered core-status badge over a bitmap background and animates it from inside draw
 * itself. startShine runs a 3 s wipe from the unavailable image to the available one, with a
 * moving light at the boundary. startFlash runs a 0.3 s shine sweep. Each frame computes progress
 * from the stored start and end times and requests another frame until the end time passes. When
 * either pass ends, draw posts MSG_RESET to ShineHandler one second later, which calls startFlash,
 * so flashes keep repeating while the view is drawn. Only the shine pass notifies the
 * ShineEndListener.
 */
package com.tencent.mtt.browser.update.upgrade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.engine.X5CoreManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

// 单独为X5自升级用的，包含资源，逻辑
public class ShineView extends ThemeLinearLayout
{
	private Bitmap unavailableBitmap = null;
	private Bitmap availableBitmap = null;
	private Bitmap lightBitmap = null;
	private Bitmap shiningBitmap = null;

	private Paint paint = new Paint();

	/**
	 * Only startShine and startFlash change the mode; draw branches on it every frame.
	 */
	private static int MODE_NORMAL = 0;
	private static int MODE_SHINE = 1;
	private static int MODE_FLASH = 2;

	// 当前模式：普通，发光，闪光
	private int mode = MODE_NORMAL;

	// 进度，0-1
	private float progress = 0;
	/**
	 * Reused for every clip in draw, so no rectangle is allocated per frame.
	 */
	private RectF clipRect = new RectF();

	/**
	 * Handled by startFlash, which starts the flash pass. It is sent 1 s after either animation ends.
	 */
	static int MSG_RESET = 0;
	/**
	 * Alpha ramps over the first and last 15% of progress. At progress 0.075 it is 0.075/0.15*255
	 * = 127; at 0.95 it is 85; between 0.15 and 0.85 it is 255.
	 */
	private static float LIGHT_RATIO = 0.15f; // 光出现的时间，占总时间比例

	// 动画起止时间，用System.currentTimeMillis()
	private long startTime;
	private long endTime;

	/**
	 * Stays 0 if loading the bitmap failed in the constructor, which makes the wipe boundary stay
	 * at the left edge.
	 */
	private int unavailableWidth = 0;
	private int unavailableHeight = 0;
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;

	private int lightWidth = 0;
	private int lightHeight = 0;

	/**
	 * Captured once at construction and used by the normal and shine modes; flash mode queries the
	 * engine again on each frame.
	 */
	private boolean x5Enabled = false;
	/**
	 * These insets shrink the flash clip so the sweep stays inside the badge border.
	 */
	private int horizontalInset;
	private int topInset;
	private int bottomInset;

	private boolean animating = false;

	private ShineHandler handler = new ShineHandler();
	private ShineEndListener listener = null;

	public void setListener(ShineEndListener l) {
		this.listener = l;
	}

	/**
	 * Uses the default Handler constructor, so it is bound to the looper of the thread that
	 * constructs the view.
	 */
	private class ShineHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESET) {
				startFlash();
			}
		}
	}

	public interface ShineEndListener {
		void onShineEnd();
	}

	public ShineView(Bitmap background, View parent) {
		super(parent.getContext());

		horizontalInset = SkinUtils.getDimensionPixelSize2(R.dimen.core_update_shining_light_leftright_offset);
		topInset = SkinUtils.getDimensionPixelSize2(R.dimen.core_update_shining_light_top_offset);
		bottomInset = SkinUtils.getDimensionPixelSize2(R.dimen.core_update_shining_light_bottom_offset);

		// The shorter screen side sets the width, and the height keeps the background's aspect
		// ratio. For example, on a 720x1280 screen with a 360x200 background, height = 720*200/360
		// = 400.
		int width = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());

		int height = 0;
		if (background != null) {
			height = (int) ((float) width * background.getHeight() / background.getWidth());
		}

		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		this.setBackgroundDrawable(new BitmapDrawable(background));

		unavailableBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.core_update_x5_unavailable);
		availableBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.core_update_x5_available);
		lightBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.core_update_x5_light);
		shiningBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.core_update_shining);

		// A null bitmap makes getWidth throw; the catch leaves that size and any later sizes at 0.
		try {
			unavailableWidth = unavailableBitmap.getWidth();
			unavailableHeight = unavailableBitmap.getHeight();

			lightWidth = lightBitmap.getWidth();
			lightHeight = lightBitmap.getHeight();
		} catch (Exception e) {
		}

		x5Enabled = EngineConfig.getInstance().isX5Enabled();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Without both badge images, only the background is drawn.
		if (unavailableBitmap == null || availableBitmap == null)
			return;

		// Centers the badge in the view; a 720-wide view with a 200-wide bitmap gives left 260 and
		// right 460.
		left = (getWidth() - unavailableBitmap.getWidth()) / 2;
		top = (getHeight() - unavailableBitmap.getHeight()) / 2;
		right = (getWidth() + unavailableBitmap.getWidth()) / 2;
		bottom = (getHeight() + unavailableBitmap.getHeight()) / 2;

		paint.setAntiAlias(true);

		// 普通模式，默认
		if (mode == MODE_NORMAL) {
			if (x5Enabled) {
				canvas.drawBitmap(availableBitmap, left, top, paint);
			} else {
				canvas.drawBitmap(unavailableBitmap, left, top, paint);
			}
		} else if (mode == MODE_SHINE) {
			if (animating) {
				// 计算时间是否已经完成
				long currentTime = System.currentTimeMillis();
				// On the first frame past the end time, no further frame is requested, and the
				// flash is scheduled.
				if (endTime < currentTime) {
					// 渐变结束
					animating = false;
					handler.sendEmptyMessageDelayed(MSG_RESET, 1000);
					if (listener != null)
						listener.onShineEnd();

				} else {
					// With a 3000 ms span, 1500 ms after start gives progress 0.5.
					progress = (float) (System.currentTimeMillis() - startTime) / (float) (endTime - startTime);
					if (progress > 1)
						progress = 1;

					ViewAnimUtils.postInvalidateOnAnimation(this);
				}

				// 原先没有x5，从左到右切换为可用
				if (!x5Enabled) {
					// 画可用，左侧部分（逐渐从左到右）
					canvas.save();
					// The boundary sits at left + width*progress; with a width of 200 at 0.5, the
					// available image shows left of left+100 and the unavailable image shows right
					// of it.
					clipRect.set(left, top, left + unavailableWidth * progress, bottom);
					canvas.clipRect(clipRect);
					canvas.drawBitmap(availableBitmap, left, top, paint);
					canvas.restore();

					// 画未升级，右侧剩余部分
					canvas.save();
					clipRect.set(left + unavailableWidth * progress, top, right, bottom);
					canvas.clipRect(clipRect);
					canvas.drawBitmap(unavailableBitmap, left, top, paint);
					canvas.restore();

					// 显示光，两端渐变透明度
					int v = 255;
					if (progress < LIGHT_RATIO) {
						v = (int) (progress / LIGHT_RATIO * 255);
					} else if (progress > 1 - LIGHT_RATIO) {
						v = (int) ((1 - progress) / LIGHT_RATIO * 255);
					}
					paint.setAlpha(v);
					// Centers the light horizontally on the wipe boundary and vertically on the
					// badge.
					canvas.drawBitmap(lightBitmap, left + unavailableWidth * progress - lightWidth / 2, top - (lightHeight - unavailableHeight) / 2, paint);
					paint.setAlpha(255);
				} else {
					// 画可用，表示更新了
					canvas.drawBitmap(availableBitmap, left, top, paint);
				}
			} else {
				canvas.drawBitmap(availableBitmap, left, top, paint);
			}
		} else if (mode == MODE_FLASH) {
			// 更新了，已经有x5
			boolean x5Enabled = X5CoreManager.getInstance(BrowserEngineManager.getInstance().getContext()).shouldUseX5();
			// This local value shadows the field and reflects whether X5 is used now.
			if (x5Enabled) {
				// 画可用，表示更新了
				canvas.drawBitmap(availableBitmap, left, top, paint);
			} else {
				canvas.drawBitmap(unavailableBitmap, left, top, paint);
			}

			if (animating) {
				// 计算时间是否已经完成
				long currentTime = System.currentTimeMillis();
				if (endTime < currentTime) {
					// 渐变结束
					animating = false;
					handler.sendEmptyMessageDelayed(MSG_RESET, 1000);

				} else {
					progress = (float) (System.currentTimeMillis() - startTime) / (float) (endTime - startTime);
					if (progress > 1)
						progress = 1;

					ViewAnimUtils.postInvalidateOnAnimation(this);
				}

				// 画闪光（逐渐从左到右）
				canvas.save();

				clipRect.set(left + horizontalInset, top + topInset, right - horizontalInset, bottom - bottomInset);
				canvas.clipRect(clipRect);
				// At progress 0 the shine's right edge touches left; at 1 its left edge reaches
				// left + badge width, so it crosses the whole badge.
				float currentLeft = left - shiningBitmap.getWidth() + ((shiningBitmap.getWidth() + availableBitmap.getWidth()) * progress);
				canvas.drawBitmap(shiningBitmap, currentLeft, top, paint);
				canvas.restore();
			}
		}
	}

	public void startShine() {
		mode = MODE_SHINE;

		ViewAnimUtils.postInvalidateOnAnimation(this);

		// 当前时刻开始，到3秒钟
		animating = true;
		startTime = System.currentTimeMillis();
		endTime = startTime + 3000;
	}

	void startFlash() {
		mode = MODE_FLASH;

		ViewAnimUtils.postInvalidateOnAnimation(this);

		// 当前时刻开始，到0.3秒钟
		animating = true;
		startTime = System.currentTimeMillis();
		endTime = startTime + 300;
	}

}
