package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The text-selection handle drawn over a web page: placed by its host at the selection point,
 * shown for a hit-test result and hidden when the selection ends.
 */
public class SelectionView extends View {
    /** The page under the selection. */
    public interface Host {
        void setSelectionPosition(Point point);

        void updateSelection();

        void cancelSelection();
    }

    private final Host host;
    private final int style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IX5WebView webView;
    private IX5WebViewBase.HitTestResult result;

    public SelectionView(Context context, Host host, int style) {
        super(context);
        this.host = host;
        this.style = style;
        onSkinChanged();
        setVisibility(GONE);
    }

    public int getPreferredWidth() {
        return SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.control_scrollbar_width) * 4;
    }

    public int getPreferredHeight() {
        return getPreferredWidth();
    }

    public void attach(IX5WebView webView) {
        this.webView = webView;
    }

    /** Ready for a new selection: nothing is selected yet. */
    public void prepare() {
        result = null;
        setVisibility(GONE);
    }

    public void show(IX5WebViewBase.HitTestResult hitTestResult) {
        result = hitTestResult;
        host.setSelectionPosition(hitTestResult.getHitTestPoint());
        setVisibility(VISIBLE);
        host.updateSelection();
    }

    public void hide() {
        result = null;
        setVisibility(GONE);
    }

    /** The selection moved: the handle is drawn again at its new place. */
    public void update() {
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    public void onSkinChanged() {
        paint.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
