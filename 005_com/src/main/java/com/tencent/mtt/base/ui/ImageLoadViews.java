package com.tencent.mtt.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * The image viewer's error view, and the callbacks of a remote image load.
 */
public class ImageLoadViews {

    /** Progress of a remote image load. */
    public interface ImageLoadCallback {
        void onLoadCanceled(String url);

        void onProgress(String url, int progress);

        void onLoadFinished(String url, byte[] data, int leftNum, int totalNum);
    }

    /**
     * A centred message for an image that could not be shown: type 0 a failed download (tapping
     * calls retry), 1 a picture that cannot be opened.
     */
    public static ThemeLinearLayout createErrorView(int type, View.OnClickListener retry) {
        Context c = MttApplication.sContext;
        ThemeLinearLayout layout = new ThemeLinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView tv = new TextView(c);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(Gravity.CENTER);
        tv.setText(type == 0 ? "Image failed to load. Tap to retry." : "This picture cannot be opened.");
        layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (retry != null) {
            layout.setOnClickListener(retry);
        }
        return layout;
    }
}
