/*
 * Draws a ring-shaped progress indicator over the host's own content. A full background circle is
 * drawn first. In any state but STATE_NONE, and with progress from 1 to 100, a clockwise arc from
 * the top follows, with its sweep proportional to progress. Colors come from named theme resources
 * unless a color id has been set, and onThemeChanged reloads each one from whichever source
 * applies.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;

public class AnnulusProgressButton extends DrawableHost {
    public static enum ProgressState {
        STATE_NONE, STATE_ONGING, STATE_WAITING, STATE_PAUSED
    };

    Paint paint = new Paint();

    private float strokeWidth = Dimens.annulusStrokeWidth;

    private int bgThemeId = 0;
    /**
     * Each color pairs with a theme id; id 0 means the named default resource is used, and
     * onThemeChanged re-reads the color by that rule.
     */
    private int bgColor   = ResourceManager.getColor("uifw_annulus_progress_button_bg");

    private int ongoingThemeId = 0;
    private int ongoingColor   = ResourceManager.getColor("uifw_annulus_progress_button_ongong_fg");

    private int pausedThemeId = 0;
    private int pausedColor   = ResourceManager.getColor("uifw_annulus_progress_button_paused_fg");

    private int progress = 0;

    private RectF arcRect = new RectF();

    private ProgressState state = ProgressState.STATE_NONE;

    public AnnulusProgressButton(Context context) {
        super(context);

        paint.setAntiAlias(true);
    }

    /** Color id of the progress arc while the state is STATE_ONGING. */
    public void setProgressColorId(int colorId) {
        this.ongoingThemeId = colorId;
        this.ongoingColor = ResourceManager.getColor(colorId);
        invalidate();
    }

    public void setBgTheme(int color){
        this.bgThemeId = color;
        this.bgColor = ResourceManager.getColor(bgThemeId);
    }
    public void setProgress(int progress){
        // Values outside 0 to 100 are ignored and the previous progress is kept.
        if(progress > 100 || progress < 0)
            return;

        this.progress = progress;
    }

    public void setState(ProgressState state){
        this.state = state;

        invalidate();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        bgColor = bgThemeId == 0 ? ResourceManager.getColor("uifw_annulus_progress_button_bg") : ResourceManager.getColor(bgThemeId);
        ongoingColor = ongoingThemeId == 0 ? ResourceManager.getColor("uifw_annulus_progress_button_ongong_fg") : ResourceManager.getColor(ongoingThemeId);
        pausedColor = pausedThemeId == 0 ? ResourceManager.getColor("uifw_annulus_progress_button_paused_fg") : ResourceManager.getColor(pausedThemeId);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgColor);
        // Centered circle whose radius is half the width minus the stroke width, so width 100 with
        // stroke 4 gives radius 46; getWidth() / 2 is integer division.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth, paint);

        if ((this.state == ProgressState.STATE_ONGING || this.state == ProgressState.STATE_PAUSED || this.state == ProgressState.STATE_WAITING)
                && (this.progress > 0 && this.progress <= 100)) {
            // Only STATE_ONGING uses the ongoing color, while paused and waiting share the paused
            // color; alpha is then forced to 255, so a translucent theme color is drawn opaque.
            paint.setColor(this.state == ProgressState.STATE_ONGING ?  ongoingColor : pausedColor);
            paint.setAlpha(255);

            arcRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
            // On a Canvas, 270 degrees is twelve o'clock and a positive sweep runs clockwise; the
            // sweep uses integer math, so progress 37 gives 37*360/100 = 133 degrees and 100 gives
            // a full 360.
            canvas.drawArc(arcRect, 270f, this.progress * 360 / 100, false, paint);
        }
    }
}
