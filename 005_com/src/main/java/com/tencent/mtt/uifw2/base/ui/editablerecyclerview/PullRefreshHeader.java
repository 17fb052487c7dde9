/*
 * Draws the pull-to-refresh header onto the host list's canvas each frame instead of being a view
 * of its own. host.aY picks one of four layouts, each an icon followed by a label, and the
 * icon-plus-label group is centred horizontally. Vertically, every element is centred in a band of
 * headerHeight whose top is -host.ad - headerHeight, so the band follows host.ad. The constructor
 * loads the drawables and measures every label into its IntPair, and the drawing code then reads
 * first as the text width and second as the height used for vertical centring.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.util.CanvasUtils;
import com.tencent.mtt.uifw2.base.ui.util.TextMeasurer;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;

public class PullRefreshHeader
{

    public Drawable background; // 刷新头背景
    /**
     * Advanced 8 degrees on each refreshing frame and kept in 0..359.
     */
    private int rotationAngle; // 转圈效果
    public int textSize = Dimens.refreshTextSize; // 文字字号
    public int textColor = ResourceManager.getColor("theme_common_color_c3"); // 文字颜色
    public int titleMargin = Dimens.refreshTitleMargin; // 刷新区域内边距
    public int arrowMarginTop = Dimens.refreshArrowMarginTop; // 刷新区域箭头上边距
    public int textGap = Dimens.refreshTextGap; // 刷新区域文字之间的间距
    public int subTextGap = Dimens.refreshSubTextGap; // 刷新区域副标题之间的间距
    public int iconTextGap = Dimens.refreshIconTextGap; // 图标与文字之间的间距
    /**
     * Width of the pull band just below headerHeight where the arrow turns gradually from 0 to 180
     * degrees.
     */
    private int rotationRange = Dimens.refreshArrowRotationRange; // 箭头开始旋转的下拉范围

    public String pullHintText = "下拉刷新"; // 下拉到一定程度的显示文字
    /**
     * Filled by the constructor's TextMeasurer pass; each of the other label styles is paired with
     * its text the same way.
     */
    public IntPair pullHintStyle = new IntPair();

    public String releaseHintText = "松开刷新"; // 下拉超过header高度之后的显示文字
    public IntPair releaseHintStyle = new IntPair();

    public String refreshingText = "正在刷新"; // 正在刷新的显示文字
    public IntPair refreshingStyle = new IntPair();

    public String successText = "刷新成功"; // 刷新成功显示文字
    public IntPair successStyle = new IntPair();

    public String failText = "刷新失败"; // 刷新失败显示文字
    public IntPair failStyle = new IntPair();

    public IntPair extraStyle = new IntPair();

    public Drawable arrowDrawable; // 普通状态下箭头的样式

    public Drawable progressDrawable; // 正在刷新的圆圈

    public Drawable successDrawable; // 刷新成功的对勾

    public Drawable failDrawable; // 刷新失败的图标

    public int iconPadding; // 圆圈右侧距离文字的距离

    public int bottomPadding = Dimens.refreshHeaderHeight;

    public int headerHeight; // 刷新头高度

    /**
     * A single paint reused for every label; its size and colour are set just before each label is
     * drawn.
     */
    Paint textPaint = new Paint(); // 文字的画笔

    public int totalIconWidth; // 整体图标的宽度

    /**
     * The label styles are measured once at textSize, so changing textSize or a label afterwards
     * leaves the stored widths unchanged.
     */
    public PullRefreshHeader(EditableRecyclerView inst)
    {
        host = inst;
        // init drawable
        arrowDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_arrow");
        progressDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_progress");
        successDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_suc");
        failDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_fail");
        iconPadding = Dimens.refreshIconPadding;
        headerHeight = Dimens.refreshHeaderHeight;
        // A missing progress drawable counts as width 0, so the total is then iconPadding alone.
        totalIconWidth = (progressDrawable == null ? 0 : progressDrawable.getIntrinsicWidth()) + iconPadding;

        TextMeasurer tm = new TextMeasurer();
        tm.setTextSize(textSize);
        tm.measure(pullHintText, pullHintStyle);
        tm.measure(releaseHintText, releaseHintStyle);
        tm.measure(refreshingText, refreshingStyle);
        tm.measure(successText, successStyle);
        tm.measure(failText, failStyle);
    }

    /**
     * Reloads the four drawables and the text colour from ResourceManager, for example after a
     * theme change; labels are not re-measured.
     */
    public void refreshDrawables()
    {
        // init drawable
        successDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_suc");
        failDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_fail");
        arrowDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_arrow");
        progressDrawable = ResourceManager.getDrawable("uifw_recycler_refresh_progress");
        textColor = ResourceManager.getColor("uifw_theme_recyclerview_refresh_text_color");

    }

    public EditableRecyclerView host;

    /**
     * Must be called on every frame while the header can be seen; the refreshing layout depends on
     * this to animate.
     */
    public void drawHeader(Canvas canvas, RecyclerView recyclerView)
    {
        int width = host.getWidth();
        // draw background
        if (background != null)
        {
            // Clamped so the background never starts below the canvas origin: with host.ad = -300
            // and headerHeight 100, top would be 200 and is drawn at 0 instead.
            int top = -host.ad - headerHeight;
            if (top > 0)
                top = 0;
            background.setBounds(0, top, width, background.getIntrinsicHeight() + top);
            background.draw(canvas);
        }

        // 0: 下拉中, 1: 正在刷新, 2: 刷新成功, 3: 刷新失败
        if (host.aY == 0)
        {
            if (arrowDrawable != null)
            {
                // The group is the arrow width, iconTextGap and the label width. With width 720,
                // arrow 40, gap 10 and label 120, the group is 170 wide, so the arrow starts at
                // (720 - 170) / 2 = 275 and the label at 275 + 40 + 10 = 325.
                arrowDrawable.setBounds(
                        ((width - (iconTextGap + pullHintStyle.first + arrowDrawable.getIntrinsicWidth())) / 2),
                        -host.ad - headerHeight + (headerHeight - arrowDrawable.getIntrinsicHeight()) / 2,
                        ((width - (iconTextGap + pullHintStyle.first + arrowDrawable.getIntrinsicWidth())) / 2)
                                + arrowDrawable.getIntrinsicWidth(),
                        -host.ad - headerHeight + (headerHeight + arrowDrawable.getIntrinsicHeight()) / 2);
                // Once -host.ad passes headerHeight the arrow is drawn flipped 180 degrees about
                // its own centre.
                if (-host.ad > headerHeight)
                {
                    canvas.save();
                    canvas.rotate(
                            180f,
                            ((width - (iconTextGap + pullHintStyle.first + arrowDrawable.getIntrinsicWidth())) / 2)
                                    + arrowDrawable.getIntrinsicWidth() / 2,
                            -host.ad - headerHeight + headerHeight / 2);
                    arrowDrawable.draw(canvas);
                    canvas.restore();
                }
                else if (-host.ad > headerHeight - rotationRange)
                {
                    canvas.save();

                    // The angle grows linearly across the rotation band. With headerHeight 100,
                    // rotationRange 40 and -host.ad = 80, the angle is (80 - 60) / 40 = 0.5, which
                    // gives a -90 degree turn.
                    float angle = (-host.ad - (headerHeight - rotationRange));
                    angle = angle / rotationRange;
                    canvas.rotate(
                            -angle * 180f,
                            ((width - (iconTextGap + pullHintStyle.first + arrowDrawable.getIntrinsicWidth())) / 2)
                                    + arrowDrawable.getIntrinsicWidth() / 2,
                            -host.ad - headerHeight + headerHeight / 2);
                    arrowDrawable.draw(canvas);
                    canvas.restore();
                }
                else
                {
                    arrowDrawable.draw(canvas);
                }
            }
            // The label switches to releaseHintText on the same threshold that flips the arrow, so
            // text and arrow change together.
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            if (-host.ad > headerHeight)
            {
                CanvasUtils.drawText(
                        canvas,
                        textPaint,
                        (width - ((arrowDrawable == null ? 0 : arrowDrawable.getIntrinsicWidth()) + iconTextGap + pullHintStyle.first)) / 2
                                + (arrowDrawable == null ? 0 : arrowDrawable.getIntrinsicWidth()) + iconTextGap,
                -host.ad - headerHeight + (headerHeight - releaseHintStyle.second) / 2,
                releaseHintText);
            }
            else
            {
                CanvasUtils.drawText(
                        canvas,
                        textPaint,
                        (width - ((arrowDrawable == null ? 0 : arrowDrawable.getIntrinsicWidth()) + iconTextGap + pullHintStyle.first)) / 2
                                + (arrowDrawable == null ? 0 : arrowDrawable.getIntrinsicWidth()) + iconTextGap,
                        -host.ad - headerHeight + (headerHeight - pullHintStyle.second) / 2,
                        pullHintText);
            }
        }
        else if (host.aY == 1)
        {
            if (progressDrawable != null)
            {
                // Each frame adds 8 degrees, so a full turn takes 45 frames; the modulo keeps the
                // value from growing without bound.
                rotationAngle += 8;
                rotationAngle %= 360;
                progressDrawable.setBounds((width - (iconTextGap + refreshingStyle.first + progressDrawable
                        .getIntrinsicWidth())) / 2, -host.ad - headerHeight + (headerHeight - progressDrawable.getIntrinsicHeight()) / 2,
                        (width - (iconTextGap + refreshingStyle.first + progressDrawable.getIntrinsicWidth())) / 2
                                + progressDrawable.getIntrinsicWidth(), -host.ad - headerHeight
                        + (headerHeight + progressDrawable.getIntrinsicHeight()) / 2);
                canvas.save();
                canvas.rotate(rotationAngle, (width - (iconTextGap + refreshingStyle.first + progressDrawable.getIntrinsicWidth())) / 2
                        + progressDrawable.getIntrinsicWidth() / 2, -host.ad - headerHeight + headerHeight / 2);

                progressDrawable.draw(canvas);
                canvas.restore();
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
            }

            // When progressDrawable is null its width counts as 0, and the label alone is centred
            // after the gap.
            CanvasUtils.drawText(
                    canvas,
                    textPaint,
                    (width - ((progressDrawable == null ? 0 : progressDrawable.getIntrinsicWidth()) + iconTextGap + refreshingStyle.first)) / 2
                            + (progressDrawable == null ? 0 : progressDrawable.getIntrinsicWidth()) + iconTextGap,
                    -host.ad - headerHeight + (headerHeight - refreshingStyle.second) / 2, // 居中显示
                    refreshingText);

            // Asks the host for another frame, so the spinner keeps turning for as long as aY
            // stays 1.
            host.postInvalidate();

        }
        else if (host.aY == 2)
        {
            if (successDrawable != null)
            {
                // The success and fail layouts use the same centring as the others but draw their
                // icon without rotation.
                successDrawable.setBounds((width - (iconTextGap + successStyle.first + successDrawable.getIntrinsicWidth())) / 2,
                        -host.ad - headerHeight + (headerHeight - successDrawable.getIntrinsicHeight()) / 2,
                        (width - (iconTextGap + successStyle.first + successDrawable.getIntrinsicWidth())) / 2
                                + successDrawable.getIntrinsicWidth(), -host.ad - headerHeight
                        + (headerHeight + successDrawable.getIntrinsicHeight()) / 2);
                successDrawable.draw(canvas);

            }
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            CanvasUtils.drawText(
                    canvas,
                    textPaint,
                    (width - ((successDrawable == null ? 0 : successDrawable.getIntrinsicWidth()) + iconTextGap + successStyle.first)) / 2
                            + (successDrawable == null ? 0 : successDrawable.getIntrinsicWidth()) + iconTextGap, -host.ad - headerHeight
                            + (headerHeight - successStyle.second) / 2, successText);
        }
        else if (host.aY == 3)
        {
            if (failDrawable != null)
            {
                // Same geometry as the success case, measured against failStyle; when failDrawable
                // is null only the label is drawn.
                failDrawable.setBounds(
                        (width - (iconTextGap + failStyle.first + failDrawable.getIntrinsicWidth())) / 2,
                        -host.ad - headerHeight + (headerHeight - failDrawable.getIntrinsicHeight()) / 2,
                        (width - (iconTextGap + failStyle.first + failDrawable.getIntrinsicWidth())) / 2
                                + failDrawable.getIntrinsicWidth(), -host.ad - headerHeight
                                + (headerHeight + failDrawable.getIntrinsicHeight()) / 2);
                failDrawable.draw(canvas);
            }
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            CanvasUtils.drawText(
                    canvas,
                    textPaint,
                    (width - ((failDrawable == null ? 0 : failDrawable.getIntrinsicWidth()) + iconTextGap + failStyle.first)) / 2
                            + (failDrawable == null ? 0 : failDrawable.getIntrinsicWidth()) + iconTextGap, -host.ad - headerHeight
                            + (headerHeight - failStyle.second) / 2, failText);

        }
    }
}
