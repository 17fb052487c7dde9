package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Canvas;

/**
 * Canvas绘制监听接口
 */
public interface CanvasDrawListener {
    /**
     * 预绘制图像时调用
     */
    void beforeDraw(Canvas canvas);

    /**
     * 图像绘制完成时调用
     */
    void afterDraw(Canvas canvas);
}
