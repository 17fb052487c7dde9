package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * A row of icons in a suggestion: firstCount active icons then secondCount inactive ones (the
 * lit and grey stars of a horoscope, the red and blue balls of a lottery draw). The numbers, when
 * given, are written on the icons.
 */
public class IconBarView extends View {
    public Bitmap activeDrawable;
    public Bitmap inactiveDrawable;
    public int starWidth;
    public int starHeight;
    public int firstCount;
    public int secondCount;
    public ArrayList<String> firstNumbers = new ArrayList<String>();
    public ArrayList<String> secondNumbers = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IconBarView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = starHeight > 0 ? starHeight : getHeight();
        int w = starWidth > 0 ? starWidth : h;
        paint.setTextSize(h * 0.55f);
        float x = 0;
        for (int i = 0; i < firstCount + secondCount; i++) {
            boolean first = i < firstCount;
            Bitmap b = first ? activeDrawable : inactiveDrawable;
            rect.set(x, (getHeight() - h) / 2f, x + w, (getHeight() + h) / 2f);
            if (b != null) {
                canvas.drawBitmap(b, null, rect, null);
            }
            ArrayList<String> numbers = first ? firstNumbers : secondNumbers;
            int index = first ? i : i - firstCount;
            if (numbers != null && index < numbers.size()) {
                canvas.drawText(numbers.get(index), rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
            }
            x += w + w / 4f;
        }
    }
}
