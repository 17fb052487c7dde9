/*
 * Draws a spinning ring with an optional caption image, a title and a percent text, stacked
 * vertically and centered horizontally. While spinning, each onDraw advances the rotation by 12
 * degrees and posts a message to a main-looper handler that invalidates the view, so every frame
 * requests the next until stopSpinning clears the flag. updateLayoutMetrics runs on every layout
 * and when callers change the text. It measures text widths and computes the vertical offset that
 * centers the content; onMeasure sizes the view from getContentHeight. Skin images are reloaded on
 * theme change.
 */
package com.tencent.mtt.external.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.util.CanvasUtils;
import com.tencent.mtt.uifw2.base.ui.util.TextMeasurer;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

public class ProgressSpinner extends DrawableHost {
    private boolean spinning = false;
    private float rotation = 0.0F;
    protected int strokeColor = Color.BLACK;
    /**
     * Posting to the main looper makes each invalidate run on the UI thread.
     */
    private RefreshHandler handler = new RefreshHandler(Looper.getMainLooper());
    private Paint paint = new Paint();
    /**
     * fgBitmap is drawn over the ring, textBitmap is the caption below it, and rotateBitmap is the
     * ring resource as a bitmap for night-mode compositing.
     */
    private Bitmap fgBitmap;
    private Bitmap textBitmap;
    private Bitmap rotateBitmap;
    /**
     * Space between ring and caption, also added once to the content height.
     */
    private int gap = 0;
    private String percentText;
    protected int textColor = Color.BLACK;
    /**
     * Set by updateLayoutMetrics; 0 until the first layout.
     */
    private int topOffset = 0;
    private int titleWidth;
    private int percentWidth;
    private int textSize;
    private int iconSpacing;
    private Drawable bgDrawable;
    private int titleGap;
    private String titleText;
    /**
     * Created in updateLayoutMetrics only when a title is set, yet drawContent measures with it
     * whenever a title exists, so updateLayoutMetrics must run after setTitle and before drawing.
     */
    private TextMeasurer textMeasurer;
    private int textAlpha = 255;

    public ProgressSpinner(Context ctx) {
        super(ctx);
        this.gap = SkinUtils.getDimensionPixelSize2(R.dimen.dp_6);
        this.textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_12);
        this.iconSpacing = SkinUtils.getDimensionPixelSize2(R.dimen.control_loading_default);
        this.titleGap = SkinUtils.getDimensionPixelSize2(R.dimen.dp_15);
        this.bgDrawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.file_loading_bg);
        this.fgBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.file_loading_fg);
        this.textBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.file_loading_text);
        this.rotateBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.file_loading_bg);
    }

    @Override
    public void onThemeChanged() {
        this.bgDrawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.file_loading_bg);
        this.fgBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.file_loading_fg);
        this.textBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.file_loading_text);
        this.rotateBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.file_loading_bg);
        super.onThemeChanged();
    }

    /**
     * Sets the starting angle in degrees; invalidate starts the frame loop through onDraw.
     */
    public void startSpinning(float start) {
        this.spinning = true;
        this.rotation = start;
        invalidate();
    }

    public void resetSpin() {
        startSpinning(0.0F);
    }

    /**
     * Only clears the flag: the frame already queued still draws once, then no further message is
     * posted.
     */
    public void stopSpinning() {
        this.spinning = false;
    }

    public void setPercent(int percent) {
        // For example, 42 becomes "42%"; the text shows on the next draw.
        this.percentText = (percent + "%");
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTitle(String txt) {
        // Does not re-measure; updateLayoutMetrics must follow for the width to be current.
        this.titleText = txt;
    }

    public void setTextAlpha(int a) {
        this.textAlpha = a;
    }

    public int getViewWidth() {
        return super.getWidth();
    }

    /**
     * Example with a 100 px ring, 20 px caption, title set, titleGap 15, textSize 12 and gap 6:
     * 100 + 20 = 120, plus 15 + 12 gives 147, plus 6 gives 153. With neither image, the title is
     * not counted and the result is just gap.
     */
    public int getContentHeight() {
        int height = 0;
        if (this.bgDrawable != null)
            height = this.bgDrawable.getIntrinsicHeight();
        if (this.textBitmap != null)
            height += this.textBitmap.getHeight();
        if ((height != 0) && (this.titleText != null))
            height = height + this.titleGap + this.textSize;
        return height + this.gap;
    }

    private void drawFrame(Canvas canvas) {
        drawContent(canvas);
        if (this.spinning) {
            // At 12 degrees per frame, wrapped modulo 360, a full turn takes 30 frames.
            this.rotation += 12.0F;
            this.rotation %= 360.0F;
            // Removing first keeps at most one refresh pending, so repeated draws do not pile up
            // invalidations.
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessage(0);
        }
    }

    private void drawContent(Canvas canvas) {
        int textHeight = 0;
        int left = 0;
        int top = this.topOffset;
        int height = 0;
        this.paint.reset();
        if (this.bgDrawable != null) {
            // For example, a 300 px wide view and a 100 px ring give left = 100.
            left = (getWidth() - this.bgDrawable.getIntrinsicWidth()) / 2;
            height = this.bgDrawable.getIntrinsicHeight();
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                // Compose the rotated ring and the foreground off screen, then draw it dimmed
                Bitmap tempBitmap = Bitmap.createBitmap(this.rotateBitmap.getWidth(), this.rotateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(tempBitmap);
                tempCanvas.save();
                tempCanvas.rotate(this.rotation, this.bgDrawable.getIntrinsicWidth() / 2, this.bgDrawable.getIntrinsicHeight() / 2);
                tempCanvas.drawBitmap(this.rotateBitmap, 0.0F, 0.0F, null);
                tempCanvas.restore();
                if (this.fgBitmap != null)
                    tempCanvas.drawBitmap(this.fgBitmap, 0.0F, 0.0F, null);

                // The composite is drawn at 153 of 255, about 60% opacity, then the paint is reset
                // for the text.
                this.paint.setAlpha(153);
                CanvasUtils.drawBitmap(canvas, this.paint, left, top, tempBitmap);
                this.paint.reset();
            } else {
                // Rotates the canvas about the ring's center in view coordinates and restores it,
                // so later drawing stays upright.
                this.bgDrawable.setBounds(left, top, left + this.bgDrawable.getIntrinsicWidth(), top + this.bgDrawable.getIntrinsicHeight());
                canvas.save();
                canvas.rotate(this.rotation, left + this.bgDrawable.getIntrinsicWidth() / 2, top + this.bgDrawable.getIntrinsicHeight() / 2);
                this.bgDrawable.draw(canvas);
                canvas.restore();
                if (this.fgBitmap != null) {
                    CanvasUtils.drawBitmap(canvas, this.paint, left, top, this.fgBitmap);
                }
            }
        }
        if (this.textBitmap != null) {
            // The caption sits gap pixels below the ring; without a ring, height is 0 and it
            // starts at topOffset + gap.
            top = height + this.topOffset + this.gap;
            left = (getWidth() - this.textBitmap.getWidth()) / 2;
            CanvasUtils.drawBitmap(canvas, this.paint, left, top, this.textBitmap);
            textHeight = this.textBitmap.getHeight();
        }
        if (this.titleText != null) {
            // The title starts titleGap below the caption, or directly below top when there is no
            // caption.
            top = top + textHeight + this.titleGap;
            this.paint.setColor(this.textColor);
            this.paint.setTextSize(this.textSize);
            this.paint.setAlpha(this.textAlpha);
            this.titleWidth = ((int) this.textMeasurer.measureWidth(this.titleText));
            if (this.percentText != null)
                this.percentWidth = ((int) this.textMeasurer.measureWidth(this.percentText));
            // Title and percent are centered as one line. With width 300, title 80, percent 30 and
            // spacing 10, left is 90, the title starts at 90 and the percent at 90 + 80 + 10 =
            // 180.
            left = (getWidth() - (this.titleWidth + this.percentWidth + this.iconSpacing)) / 2;
            CanvasUtils.drawText(canvas, this.paint, left, top, this.titleText);
            left += this.titleWidth;
        }
        if (this.percentText != null) {
            this.paint.setColor(this.textColor);
            this.paint.setTextSize(this.textSize);
            this.paint.setAlpha(this.textAlpha);
            // Without a title, left still holds the value last used for the ring or caption.
            left += this.iconSpacing;
            CanvasUtils.drawText(canvas, this.paint, left, top, this.percentText);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayoutMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentHeight = getContentHeight();
        // Returns the current width, which is 0 before the first layout, so the first measure
        // falls through to the spec.
        int contentWidth = getViewWidth();
        if ((contentHeight == 0) || (contentWidth == 0))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            // Later measures keep the current width and add dp_20 to the height.
            int padding = SkinUtils.getDimensionPixelSize2(R.dimen.dp_20);
            setMeasuredDimension(contentWidth, contentHeight + padding);
        }
    }

    public void updateLayoutMetrics() {
        if (this.titleText != null) {
            if (this.textMeasurer == null)
                this.textMeasurer = new TextMeasurer(this.paint);
            this.textMeasurer.setTextSize(this.textSize);
            this.titleWidth = ((int) this.textMeasurer.measureWidth(this.titleText));
            // measureWidth is given percentText even when setPercent has not been called.
            this.percentWidth = ((int) this.textMeasurer.measureWidth(this.percentText));
        }
        // Negative when the content is taller than the view, which shifts drawing upward.
        this.topOffset = ((getHeight() - getContentHeight()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Also applies the alpha to the ring drawable used in day mode.
        if (this.bgDrawable != null)
            this.bgDrawable.setAlpha(alpha);
    }

    /**
     * Any message triggers one invalidate, and so one more frame.
     */
    class RefreshHandler extends Handler {
        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressSpinner.this.invalidate();
        }
    }
}
