/*
 * Draws a circle filled with a solid colour and, on top of it, a second circle painted through a
 * bitmap shader that callers can slide and rotate. The bitmap is scaled to the view size in
 * onSizeChanged, after which the size listener is told the shader is ready. setMaskX, setMaskY and
 * setDegree then feed the shader's matrix, which is rebuilt on each draw. A bitmap given to
 * setBitmap is used only at the next size change.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 圆形view，在底色圆之上可叠加一个Bitmap作为shader，支持shader的平移和旋转
 */

public class WavedView extends View {

	public interface OnSizeChangedListener {

		/**
		 * Called from onSizeChanged once the shader is ready
		 * 
		 * @param view the resized view
		 */
		public void onSizeReady(WavedView view);
	}

	private Paint colorPaint;
	private Paint shaderPaint;

	/**
	 * When false, only the solid base circle is drawn.
	 */
	private boolean drawShader = true;
	private int viewWidth, viewHeight, radius;
	// shader相关变量
	private Matrix matrix;
	private float maskX, maskY;
	private Bitmap bitmap;
	private BitmapShader shader;

	// shader纵向偏移
	private float shaderOffsetY;

	// 旋转
	private float degree = Float.MIN_VALUE;

	private boolean shaderReady;

	private OnSizeChangedListener sizeListener;

	public WavedView(Context context, int externalcolor, Bitmap data) {
		super(context);
		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		shaderPaint = new Paint();
		shaderPaint.setAntiAlias(true);

		setBackgroundColor(Color.TRANSPARENT);
		matrix = new Matrix();

		setColor(externalcolor);
		setBitmap(data);
	}

	public void setDrawEnabled(boolean enable) {
		drawShader = enable;
	}

	public void setColor(int color) {
		colorPaint.setColor(color);
	}

	public void setSizeListener(OnSizeChangedListener listener) {
		sizeListener = listener;
	}

	public void setMaskX(float maskX) {
		this.maskX = maskX;
		invalidate();
	}

	public void setMaskY(float maskY) {
		this.maskY = maskY;
		invalidate();
	}

	public void setDegree(float degree) {
		this.degree = degree;
		invalidate();
	}

	public boolean isShaderReady() {
		return shaderReady;
	}

	public void setBitmap(Bitmap data) {
		bitmap = data;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Half the shorter side: a 300×200 view gets radius 100.
		radius = Math.min(viewWidth, viewHeight) >> 1;
		shaderReady = createShader(viewWidth, viewHeight);
		// The listener fires only when a bitmap exists, because createShader returns false without
		// one.
		if (shaderReady && sizeListener != null) {
			sizeListener.onSizeReady(this);
		}
	}

	private boolean createShader(int w, int h) {
		boolean ret = false;
		if(bitmap != null){
			// The bitmap is stretched to exactly the view size. It repeats horizontally, so
			// sliding maskX wraps the image, and is clamped vertically, so shifts past the top or
			// bottom repeat the edge row.
			shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, w, h, false), Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shaderPaint.setShader(shader);
			shaderOffsetY = 0;
			ret = true;
		}
		return ret;
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		canvas.drawCircle(viewWidth >> 1, viewHeight >> 1, radius, colorPaint);

		// draw shader

		if (drawShader) {
			if (shader != null) {
				if (shaderPaint.getShader() == null) {
					shaderPaint.setShader(shader);
				}
				// setTranslate replaces the previous matrix, so offsets do not build up between
				// frames. Any rotation is applied after the shift, about the view centre.
				matrix.setTranslate(maskX, maskY + shaderOffsetY);
				// Float.MIN_VALUE means no rotation has been set.
				if (degree != Float.MIN_VALUE) {
					matrix.postRotate(degree, viewWidth >> 1, viewHeight >> 1);
				}
				shader.setLocalMatrix(matrix);
			} else {
				// Without a shader, the top circle is drawn in the paint's plain colour.
				shaderPaint.setShader(null);
			}
			canvas.drawCircle(viewWidth >> 1, viewHeight >> 1, radius,
					shaderPaint);
		}

	}

}
