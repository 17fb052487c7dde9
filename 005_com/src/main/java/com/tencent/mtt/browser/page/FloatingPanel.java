/*
 * Hosts a group of child views in its own window, added through WindowManager, and keeps that
 * window sized to its children. applyDayMode builds the base parameters. Every addView, removeView
 * and child updateViewLayout calls updateLayout(null), which derives a size from the children's
 * FrameLayout parameters and hands a copy to updateLayout(params). Only that path pushes changes
 * to WindowManager, and only while attached. Key events the children leave unhandled get a second
 * dispatch to the topmost child, or go to the browser input handler when the panel is empty.
 * layoutParams must be set before the first child is added, since the resize path copies it.
 */
package com.tencent.mtt.browser.page;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

//可添加多个View的浮动窗口，窗口尺寸根据子View动态计算
public class FloatingPanel extends AttachTrackingView {
    /**
     * Used to add, remove and resize this panel's own window.
     */
    private WindowManager windowManager;
    /**
     * Current window parameters; updateLayout replaces this reference rather than editing it, so
     * the object passed in there becomes the panel's.
     */
    protected WindowManager.LayoutParams layoutParams;

    public FloatingPanel(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void attachToParent() {
        // Only add when neither tracked as attached nor parented elsewhere, so repeated calls
        // never add the same view twice.
        if (!attached && getParent() == null) {
            windowManager.addView(this, layoutParams);
        }
    }

    @Override
    public void detachFromParent() {
        // Removal is gated on the attached flag kept by the base class, not on getParent.
        if (attached) {
            windowManager.removeView(this);
        }
    }


    @Override
    protected void applyDayMode() {
        // Base parameters: a full-screen, translucent application window aligned top-left.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to the windows behind it. The
        // hardware-acceleration flag is added only from Honeycomb on.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        layoutParams = lp;
    }


    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // A change to a child's parameters can change the window size, so the size is recomputed.
        super.updateViewLayout(view, params);
        updateLayout(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);

        // The base dispatch goes through the focused child; when nothing handles the key, it is
        // dispatched once more below.
        if (!result) {
            //分发 Panel Layer 未处理的按键事件
            int count = this.getChildCount();
            if (count >= 1) {
                // The last child is drawn on top, so it receives the key.
                View child = this.getChildAt(count - 1);
                result = child.dispatchKeyEvent(event);
            } else {
                // With no children, the key goes to the browser's input handler.
                result = BrowserEngineManager.getInstance().getInputHandler().dispatchKey(event);
            }
        }
        return result;
    }

    /**
     * Copies only the listed fields; anything else on src keeps its default in the copy.
     * updateLayout(null) works on this copy so the stored parameters are never edited in place,
     * which would make the change check compare an object with itself.
     */
    private WindowManager.LayoutParams copyParams(WindowManager.LayoutParams src) {
        WindowManager.LayoutParams target = new WindowManager.LayoutParams();

        target.width = src.width;
        target.height = src.height;
        target.flags = src.flags;
        target.softInputMode = src.softInputMode;
        target.format = src.format;
        target.gravity = src.gravity;
        target.x = src.x;
        target.y = src.y;
        target.horizontalMargin = src.horizontalMargin;
        target.verticalMargin = src.verticalMargin;
        target.type = src.type;
        target.token = src.token;
        return target;
    }


    @Override
    public void updateLayout(ViewGroup.LayoutParams params) {
        // Parameters that are not WindowManager.LayoutParams are ignored. Only width, height and
        // flags are compared, so a change in x, y or gravity alone is not pushed to the window.
        if (params != null) {
            if (params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) params;
                if (wlp.height != layoutParams.height || wlp.width != layoutParams.width ||
                        wlp.flags != layoutParams.flags) {
                    layoutParams = wlp;
                    if (attached) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                }

            }
        } else {
            //动态计算LP的Size
            final int count = getChildCount();
            // With no children the window is removed (when attached), but layoutParams keeps its
            // last size.
            if (count == 0) {
                if (attached) windowManager.removeView(this);
            } else {
                int maxWidth = 0, maxHeight = 0;
                // Any MATCH_PARENT child makes that axis fill; otherwise the axis takes the
                // largest exact size. For example, children of 300x200 and MATCH_PARENT x 100 give
                // a window of MATCH_PARENT x 200.
                boolean fillWidth = false, fillHeight = false;
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    // Children without FrameLayout parameters are left out of the size.
                    if (child == null || child.getLayoutParams() == null || !(child.getLayoutParams() instanceof FrameLayout.LayoutParams))
                        continue;

                    FrameLayout.LayoutParams cp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    fillWidth |= cp.width == ViewGroup.LayoutParams.MATCH_PARENT;
                    fillHeight |= cp.height == ViewGroup.LayoutParams.MATCH_PARENT;
                    // WRAP_CONTENT is rejected because only declared sizes feed the window size.
                    if (cp.width == ViewGroup.LayoutParams.WRAP_CONTENT || cp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        throw new IllegalArgumentException("view to add into panel layer should have only exact size or fill_parent!");
                    }

                    if (cp.width > 0) maxWidth = Math.max(maxWidth, cp.width);
                    if (cp.height > 0) maxHeight = Math.max(maxHeight, cp.height);
                }

                WindowManager.LayoutParams p = copyParams(this.layoutParams);
                p.width = fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth;
                p.height = fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : maxHeight;

                // Goes through the params branch, so the window is updated only when the size or
                // flags actually changed.
                updateLayout(p);
            }
        }
    }

    @Override
    public void removeView(View view) {
        // The remaining children may need a smaller window.
        super.removeView(view);
        updateLayout(null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other ViewGroup addView overloads end in this one, so every add recomputes the
        // window size.
        super.addView(child, index, params);
        updateLayout(null);
    }


}
