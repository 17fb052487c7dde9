package com.tencent.mtt.browser.x5.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * The snapshot of a back/forward entry while swiping: the core kept a layer for it, which is drawn
 * as the page's title on a plain page here (the layer itself is the core's).
 */
public class HistoryItemDrawable extends Drawable {
    private final IX5WebHistoryItem item;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistoryItemDrawable(IX5WebHistoryItem item, int width, int height, boolean fullscreen) {
        this.item = item;
        this.width = width;
        this.height = height;
        paint.setTextSize(32);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0xffffffff);
        String title = item.getTitle() != null ? item.getTitle() : item.getUrl();
        if (title != null) {
            paint.setColor(0xff888888);
            canvas.drawText(title, 24, 48, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
