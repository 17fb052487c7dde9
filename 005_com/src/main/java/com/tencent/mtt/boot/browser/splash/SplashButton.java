/*
 * Image button for the splash screen that paints a filled circle or rounded rectangle behind its
 * icon, and a translucent wash over it while pressed. The caller sets the shape and fill color.
 * Touch down, up and cancel trigger a redraw, so the pressed layer appears and disappears with the
 * finger.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.mtt.intl.R;

public class SplashButton extends ImageView{
    
    // 0:默认 1:圆形 2:圆角矩形
    int shape = 0;
    
    /**
     * Corner radius in pixels, read from a dimension resource when the paint is created; used only
     * for the rounded-rectangle shape.
     */
    int roundCorner = 0;
    
    Paint paint = null;
    
    RectF rect = null;
    
    // 背景颜色
    int fillColor = 0;
    
    // 点击颜色
    int pressedColor = 0x19FFFFFF;
            
    public SplashButton(Context context) {
        this(context, null);
    }
    
    public SplashButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SplashButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }
    
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        roundCorner = getResources().getDimensionPixelOffset(R.dimen.splash_button_round_corner);
    }
    
    public void setShape(int shape) {
        this.shape = shape;
    }
    
    public void setFillColor(int color) {
        fillColor = color;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = super.onTouchEvent(e);
        int action = e.getAction();
        // Redraws on these three actions so onDraw sees the new pressed state; postInvalidate also
        // works off the UI thread.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            postInvalidate();
        }
        return ret;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = this.paint;
        // Draw order is background shape, then the icon through ImageView.onDraw, then the pressed
        // wash over both. A zero fill color skips the background.
        if (fillColor != 0) {
            paint.setColor(fillColor);
            drawShape(canvas, paint);
        }
        super.onDraw(canvas);
        if (pressedColor != 0 && isPressed()) {
            paint.setColor(pressedColor);
            drawShape(canvas, paint);
        }
    }
    
    void drawShape(Canvas canvas, Paint paint) {
        int width = getWidth();
        int height = getHeight();
        // The circle is centred with radius half the width, so on a 40x30 view it has radius 20 at
        // (20,15) and reaches past the top and bottom. Shape 0 or any other value draws nothing.
        if (shape == 1) {
            // 圆形
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        }else if (shape == 2) {
            // 圆角矩形
            if (rect == null) {
                // Created once and reused on every later draw.
                rect = new RectF();
            }
            rect.set(0, 0, width, height);
            canvas.drawRoundRect(rect, roundCorner, roundCorner, paint);
        }
    }
}
