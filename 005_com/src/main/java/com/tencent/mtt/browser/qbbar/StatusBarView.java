/*
 * Custom-drawn strip that imitates a status bar: time on the left, a centered tip string, and
 * network and battery icons placed from the right edge. onLayout computes the text positions and
 * calls layoutIcons, which positions the drawables against the current width. The setters each
 * change one element, relayout the icons when a drawable changes, and request a redraw.
 * dispatchDraw paints the text and drawables, and when not charging, fills the battery body with a
 * rectangle whose left edge moves with the level.
 */
package com.tencent.mtt.browser.qbbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.intl.R;

class StatusBarView extends View {
    private final int timeTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.video_system_time_text_size);
    private final int tipTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.video_system_time_text_size);
    private final int batteryColor = ResourceUtils.getColor(com.tencent.mtt.R.color.video_battery_color);
    private final int edgeMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_20);

    /**
     * Insets of the battery body inside the battery drawable. setBatteryLevel uses them for the
     * fill width, and dispatchDraw for the fill rectangle.
     */
    private final int batteryRight = ResourceUtils.getDimensionPixelSize(R.dimen.video_system_battery_right);
    private final int batteryTop = ResourceUtils.getDimensionPixelSize(R.dimen.video_system_battery_top);
    private final int batteryBottom = ResourceUtils.getDimensionPixelSize(R.dimen.video_system_battery_bottom);
    private final int batteryLeft = ResourceUtils.getDimensionPixelSize(R.dimen.video_system_battery_left);
    private final int batteryFillColor = ResourceUtils.getColor(com.tencent.mtt.R.color.video_battery_color);

    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public String timeText = "00:00";
    public int timeX = 0;
    public int timeY = 0;
    public Drawable networkIcon = null;
    public int networkX = 0;
    public int networkY = 0;
    private Drawable batteryDrawable = null;
    public boolean charging = false;
    /**
     * Left edge of the fill inside the battery drawable: batteryLeft means full and batteryRight
     * means empty.
     */
    private int batteryFillX = batteryLeft;

    public int batteryX = 0;
    public int batteryY = 0;
    private Paint textPaint = new Paint();

    Paint measurePaint = new Paint();

    /**
     * These stay -1 until onLayout runs with changed bounds. Icon positions computed before then
     * are recomputed by that onLayout.
     */
    private int width = -1;
    private int height = -1;

    Drawable chargingDrawable = null;
    Drawable borderDrawable = null;

    public String tipText = ResourceUtils.getString(R.string.qbbar_backtoqb_tips);
    public int tipX = 0;
    public int tipY = 0;

    public StatusBarView(Context context) {
        super(context);
        setBackgroundColor(ResourceUtils.getColor(com.tencent.mtt.R.color.video_system_status_bar_bg));

        if (borderDrawable == null) {
            borderDrawable = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_battery_border);
        }

        // The view starts with the non-charging drawable, matching charging = false.
        batteryDrawable = borderDrawable;
    }

    public void setTimeText(String text) {
        if (!timeText.equals(text)) {
            timeText = text;
            invalidate();
        }
    }

    public void setNetworkIcon(Drawable icon) {
        // Icons are compared by identity. A new icon is laid out at once so its bounds are valid
        // before the next draw, and postInvalidate allows calling this from any thread.
        if (icon != networkIcon) {
            networkIcon = icon;
            layoutIcons();
            postInvalidate();
        }
    }

    /**
     * @param precenage 0-100
     * @param is_charge 是否充电
     */
    public void setBatteryLevel(int precenage, boolean is_charge) {
        // The percentage is clamped to 0 through 100 and mapped to the fill's left edge. For
        // example, with batteryLeft 2 and batteryRight 22, 75 gives 22 - (int)(0.75 * 20) = 7.
        precenage = Math.min(Math.max(0, precenage), 100);
        batteryFillX = batteryRight - (int) ((float) (precenage) / 100 * (batteryRight - batteryLeft));


        // Drawables are swapped only when the charging state changes, and each is loaded once and
        // then reused.
        if (charging != is_charge) {
            Drawable batteryDrawable;
            if (is_charge) {
                if (chargingDrawable == null) {
                    chargingDrawable = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_battery_bg_charging);
                }

                batteryDrawable = chargingDrawable;

            } else {
                if (borderDrawable == null) {
                    borderDrawable = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_battery_border);
                }

                batteryDrawable = borderDrawable;
            }

            // A relayout runs only when the drawable object actually changes, since its intrinsic
            // size sets the battery position.
            boolean needLayout = batteryDrawable != this.batteryDrawable;
            this.batteryDrawable = batteryDrawable;

            this.charging = is_charge;
            if (needLayout) {
                layoutIcons();
            }
        }

        // A redraw is always requested, because the fill edge may have moved even without a state
        // change.
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Positions depend only on size, so they are recomputed only when the bounds change.
        if (changed) {
            width = right - left;
            height = bottom - top;

            timeX = edgeMargin;
            timeY = (height - measureTextHeight(timeTextSize)) / 2;

            textPaint.setAntiAlias(true);
            textPaint.setTextSize(tipTextSize);
            textPaint.setColor(batteryColor);
            // The local width shadows the field. The tip is centered by its measured width at
            // tipTextSize, using this.width for the view.
            int width = (int) textPaint.measureText(tipText);
            tipX = (this.width - width) / 2;
            tipY = (height - measureTextHeight(tipTextSize)) / 2;

            layoutIcons();
        }
    }

    /**
     * The battery sits edgeMargin from the right edge. right becomes its distance from that edge,
     * and the network icon ends another edgeMargin to its left. For example, width 1080, margin 60
     * and a 40-wide battery give batteryX 980 and right 100, so a 30-wide icon gets networkX 1080
     * - 100 - 30 - 60 = 890. Without a battery drawable, right stays 0.
     */
    private void layoutIcons() {
        int right = 0;
        if (batteryDrawable != null) {
            int width = batteryDrawable.getIntrinsicWidth();
            int height = batteryDrawable.getIntrinsicHeight();
            batteryX = (this.width - width - edgeMargin);
            batteryY = (this.height - height) / 2;
            batteryDrawable.setBounds(this.batteryX, batteryY, width + batteryX, height + batteryY);
            right = this.width - batteryX;
        }

        if (networkIcon != null) {
            int width = networkIcon.getIntrinsicWidth();
            int height = networkIcon.getIntrinsicHeight();
            networkX = this.width - right - width - edgeMargin;
            networkY = (this.height - height) / 2;
            networkIcon.setBounds(networkX, networkY, width + networkX, height + networkY);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Paint settings are set again on each draw because onLayout also changes textPaint's size
        // and color.
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.getFontMetricsInt(fontMetrics);
        textPaint.setColor(batteryColor);

        //绘制时间
        textPaint.setTextSize(timeTextSize);
        // timeY and tipY mark the top of the text box. Subtracting the negative ascent turns that
        // into the baseline drawText expects.
        canvas.drawText(timeText, timeX, timeY - textPaint.ascent(), textPaint);

        textPaint.setTextSize(tipTextSize);
        canvas.drawText(tipText, tipX, tipY - textPaint.ascent(), textPaint);

        textPaint.setAntiAlias(false);

        if (networkIcon != null) {
            networkIcon.draw(canvas);
        }

        if (batteryDrawable != null) {
            batteryDrawable.draw(canvas);

            // While charging, the charging drawable is shown alone with no level fill. Otherwise
            // the fill spans batteryFillX to batteryRight between the top and bottom insets.
            if (!charging) {
                textPaint.setColor(batteryFillColor);
                canvas.drawRect(batteryX + batteryFillX, batteryY + batteryTop, batteryX + batteryRight,
                        batteryY + batteryBottom, textPaint);
            }
        }
    }

    /**
     * Returns the ceiling of descent minus ascent for the given size. It uses a separate paint so
     * textPaint is untouched, but it overwrites the shared fontMetrics.
     */
    public int measureTextHeight(int textSize) {
        measurePaint.setTextSize(textSize);
        measurePaint.getFontMetricsInt(fontMetrics);
        measurePaint.setAntiAlias(true);

        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }
}
