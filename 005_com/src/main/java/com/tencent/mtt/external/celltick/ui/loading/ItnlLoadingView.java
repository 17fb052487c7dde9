/*
 * Loading spinner that draws fifteen dots on a circle, coloured in turn with three colours read
 * from attributes. onMeasure fixes a square size and lays out the dots. onDraw rotates them and
 * moves them toward their mirror points, driven by a progress value that repeats every duration
 * milliseconds. While running, each draw posts another invalidate, so frames continue until
 * stopAnimation. The LoadingControl start and stop calls map onto these methods.
 */
package com.tencent.mtt.external.celltick.ui.loading;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tencent.mtt.R;

import java.util.Random;

public class ItnlLoadingView extends View implements LoadingControl{
    private static final double degreesToRadians = Math.PI / 180.0;

    public ItnlLoadingView(Context context) {
        super(context);
        initAttributes(null,0);
    }

    public ItnlLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs,0);
    }

    public ItnlLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs,defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        dots = new Dot[15];
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Colours are read by index from attrTriple, and any colour not set falls back to its
        // default; the one-argument constructor passes null attributes and so always gets the
        // defaults.
        final TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.attrTriple, defStyle, 0);
        int color1 = a.getColor(0, 0xffe5282c);
        int color2 = a.getColor(1, 0xffffff00);
        int color3 = a.getColor(2, 0xff008844);
        a.recycle();
        colors = new int[]{color1,color2,color3};
    }

    private TimeInterpolator interpolator = new CubicInOutInterpolator();
    private int size;
    private Paint paint;
    private boolean running;
    private long duration;
    private int[] colors;

    /**
     * A dot at a certain location.
     */
    static class Dot{
        float x;
        float y;
        int color;

        Dot(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    private long startTime;
    private Dot[] dots;
    private Point center;

    private long elapsed;
    private int dotRadius;

    {
        running = false;
        center = new Point();
        this.duration = 3600;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = getResources().getDimensionPixelSize(com.tencent.mtt.intl.R.dimen.dp_204);
        // getDefaultSize takes the spec's size unless the spec is UNSPECIFIED, when it takes the
        // dimension; the smaller side makes the view square, and the dots are laid out again on
        // every measure.
        size = Math.min(getDefaultSize(defaultSize, widthMeasureSpec), getDefaultSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
        center.set(size/2,size/2);
        layoutDots(0.25f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(center.x,center.y);

        // Progress repeats in [0,1), so the canvas turns by up to 36 degrees over a cycle and then
        // snaps back to 0.
        float ringProgress = getProgress();
        canvas.rotate(36f * ringProgress);

        // Index 0 is passed, so every dot shares one alpha. Subtracting 2·alpha times its offset
        // moves a dot from its own point at alpha 0, through the centre, to the opposite point at
        // alpha 1.
        float alpha =  getDotAlpha(0,ringProgress);
        //draw individual dots
        for (int i = 0; i < 15; i++) {
            // Every dot is drawn in the color assigned to it in layoutDots.
            paint.setColor(dots[i].color);
            canvas.drawCircle(dots[i].x-dots[i].x*2f*alpha, dots[i].y-dots[i].y*2f*alpha, dotRadius, paint);
        }
        canvas.restore();
        if(running){
            postInvalidate();
        }
    }

    /**
     * layout dots on a circle which's diameter is calculated using the ratio
     * @param ratio : diameter ratio in this view
     */
    private void layoutDots(float ratio) {
        // The circle radius is a third of the size times ratio, and the dot radius a twelfth of
        // that; with size 600 and ratio 0.25, the dots sit 50 px from the centre with radius 4.
        int totalDivisions = (int) ((size/3) * ratio);
        dotRadius = totalDivisions / 12;
        //初始化各个点所处的位置和颜色
        for (int i = 0; i < 15; i++) {
            // Fifteen steps of 24 degrees cover the full circle, starting with dot 0 at (0,
            // −radius) straight above the centre; colours repeat every three dots.
            float x = totalDivisions * (float)-Math.sin(i * (24 * degreesToRadians));
            float y = totalDivisions * (float)-Math.cos(i * (24 * degreesToRadians));
            Dot dot = new Dot(x,y,colors[i%3]);
            dots[i] = dot;
        }
    }

    /**
     * 计算当前动画百分比
     * @return [0,1]
     */
    private float getProgress() {
        if(running){
            elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        }
        // With duration 3600, elapsed 5400 gives 1.5, then 0.5 after the modulo. When stopped,
        // elapsed keeps its last value, so the frame stays frozen.
        float elapsedFrac = (float) elapsed / duration % 1;
        return elapsedFrac;
    }

    /**
     * Get the alpha of this dot at this moment.
     * @return alpha of this dot(0-1).
     */
    private float getDotAlpha(int index, float progress) {
        float element = -index * 0.044f + progress;
        // The curve input climbs three times as fast as progress and is held at 1, so the move
        // ends a third of the way through the cycle (1200 ms) and the dots wait on the far side
        // until progress wraps.
        float bezierProgress = 3 * element;

        if(bezierProgress < 0){
            bezierProgress = 0;
        }else if (bezierProgress > 1){
            bezierProgress = 1;
        }
        return interpolator.getInterpolation(bezierProgress);
    }

    @Override
    public void start() {
        startAnimation();
    }

    @Override
    public void stop() {
        stopAnimation();
    }

    @Override
    public void setVisible(boolean visible) {
        if(visible){
            setVisibility(VISIBLE);
        }else{
            setVisibility(GONE);
        }
    }

    public void startAnimation(){
        // Back-dates the start so a restart continues where the last run stopped: elapsed 5000
        // becomes 1400, and startTime is set 1400 ms in the past.
        elapsed %= duration;
        startTime = AnimationUtils.currentAnimationTimeMillis() - elapsed;
        running = true;
        postInvalidate();
    }

    Random random = new Random();
    public int randomColor(){
        return 0xff000000 | random.nextInt(0xffffff);
    }

    public void stopAnimation(){
        running = false;
    }
}
