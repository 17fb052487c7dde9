/*
 * Image-viewer controller for the case where there are no images: it replaces the usual layout
 * with a black full-screen container holding an error view and a title bar that shows the no-image
 * title. Full-screen toggling is turned off, so the title bar is never hidden here.
 */
package com.tencent.mtt.external.imageviewer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ImageLoadViews;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 无图片时显示的页面控制类
 * 
 */
public class NoImageView extends ImageBrowserBase
{
    public NoImageView(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow imageWindow)
    {
        super(activity, parentView, imageWindow);
    }
    
    /**
     * Empty so the title bar cannot be hidden on this screen.
     */
    @Override
    public void toggleFullScreen()
    {
    }
    
    // 布局
    @Override
    protected void buildLayout()
    {
        // 1、给定资源的容器
        container = new QBRelativeLayout(activity);
        // Opaque black: alpha 0xff with zero red, green and blue.
        container.setBackgroundColor(0xff000000);
        parentView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 2、提示视图
        ThemeLinearLayout emptyView = ImageLoadViews.createErrorView(1, null);
        container.addView(emptyView);

        // 3、标题栏
        titleBar = new ImageViewerTitleBar(activity, this);
        titleBar.setVisibility(View.VISIBLE);
        // Side and bottom margins are 0; the top margin is the status bar height, so the 48dp
        // title bar sits just below the status bar.
        int margins = 0;
        int hight = DeviceUtils.getStatusBarHeight();
        RelativeLayout.LayoutParams tblp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.dp_48));
        tblp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tblp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tblp.setMargins(margins, hight, margins, margins);
        titleBar.setLayoutParams(tblp);
        container.addView(titleBar);
        
        // 无图提示标题
        titleBar.setTitle(SkinUtils.getString2(R.string.reader_img_no_img));
    }
}
