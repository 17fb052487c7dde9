/*
 * Concrete splash that lays out the splash bitmap full screen. It then adds the data's items as
 * positioned tappable images or centred text buttons, then skip, download and share buttons driven
 * by control objects, and for type 6 the background overlay. Screen sides are measured once in the
 * constructor in portrait terms, with the short side as width and the long side as height, and all
 * item placement uses them. Tapping an item runs the item's listener and then closes the splash
 * through the controller. The three buttons skip, save the image to the download directory, or
 * share it and mark the data clicked.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButtonCtl;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

import java.io.File;
import java.util.ArrayList;

public class SplashView extends SplashBaseView implements View.OnClickListener {
    
    /**
     * Smaller of the display's width and height, so layout math treats the screen as portrait
     * whatever the rotation.
     */
    private int screenShortSide;
    
    private int screenLongSide;
    
    ImageView backgroundView = null;
    
    SplashButton skipButton = null;
    SplashButton shareButton = null;
    SplashButton downloadButton = null;
    
    public SplashView(Context context) {
        super(context);
        // Read once here; the stored sides are not refreshed later.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        screenShortSide = Math.min(width, height);
        screenLongSide = Math.max(width, height);
    }
    
    /**
     * Builds the skip button lazily the first time it should be visible, then syncs its visibility
     * and fill color with the control. A hidden control with no visible button returns early, so
     * no button is created just to be hidden.
     */
    public void updateSkipButton(SplashButtonCtl ctl) {
        if (ctl == null) {
            return;
        }
        boolean visible = ctl.show == 1;
        // Example: show 0 with no button returns here; show 0 with a visible button falls through
        // and sets it GONE.
        if (!visible && (skipButton == null || skipButton.getVisibility() != VISIBLE)) {
            return;
        }
        if (skipButton == null) {
            skipButton = new SplashButton(getContext());
            skipButton.setImageResource(R.drawable.splash_button_skip);
            skipButton.setOnClickListener(this);
            // Shape 2 is the rounded rectangle in SplashButton.drawShape.
            skipButton.setShape(2);

            int width = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_skip_button_width);
            int height = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_skip_button_height);
            int topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_skip_button_margin_top);
            int rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_skip_button_margin_right);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            // Pinned to the top right corner, offset by the dimension margins.
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.topMargin = topMargin;
            lp.rightMargin = rightMargin;
            addView(skipButton, lp);
            bringChildToFront(skipButton);
        }
        visible = ctl.show == 1;
        int vi = visible ? VISIBLE : GONE;
        if (vi != skipButton.getVisibility()) {
            skipButton.setVisibility(vi);
        }
        // The control's color is narrowed to int; a value of 0 removes the button's background
        // fill.
        skipButton.setFillColor((int)ctl.color);
    }
    
    /**
     * Same lazy create-then-sync flow as the skip button, placed at the bottom right with a
     * circular shape.
     */
    public void updateDownloadButton(SplashButtonCtl ctl) {
        if (ctl == null) {
            return;
        }
        boolean visible = ctl.show == 1;
        if (!visible && (downloadButton == null || downloadButton.getVisibility() != VISIBLE)) {
            return;
        }
        if (downloadButton == null) {
            downloadButton = new SplashButton(getContext());
            downloadButton.setImageResource(R.drawable.splash_button_download);
            downloadButton.setOnClickListener(this);
            downloadButton.setShape(1);
            
            int width = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_bottom_button_width);
            int height = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_bottom_button_height);
            int bottomMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_bottom_button_margin_bottom);
            int rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_download_button_margin_right);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.bottomMargin = bottomMargin;
            lp.rightMargin = rightMargin;
            addView(downloadButton, lp);
            bringChildToFront(downloadButton);
        }
        visible = ctl.show == 1;
        int vi = visible ? VISIBLE : GONE;
        if (vi != downloadButton.getVisibility()) {
            downloadButton.setVisibility(vi);
        }
        downloadButton.setFillColor((int)ctl.color);
    }
    
    // 更新分享按钮
    public void updateShareButton(SplashButtonCtl ctl) {
        if (ctl == null) {
            return;
        }
        boolean visible = ctl.show == 1;
        if (!visible && (shareButton == null || shareButton.getVisibility() != VISIBLE)) {
            return;
        }
        if (shareButton == null) {
            shareButton = new SplashButton(getContext());
            shareButton.setImageResource(R.drawable.splash_button_share);
            shareButton.setOnClickListener(this);
            shareButton.setShape(1);
            
            int width = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_bottom_button_width);
            int height = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_bottom_button_height);
            int bottomMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_bottom_button_margin_bottom);
            int rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_share_button_margin_right);
            // The share button normally sits left of the download slot. When the download button
            // is missing or not visible at creation, its right margin shrinks by the download
            // margin plus one button width, sliding it into that slot. Example: share margin 120,
            // download margin 20 and width 48 give 120 − 68 = 52. The margin is fixed at creation
            // and is not redone if the download button changes later.
            if (downloadButton == null || downloadButton.getVisibility() != VISIBLE) {
                rightMargin = rightMargin - (SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.splash_download_button_margin_right) + width);
            }
            
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.bottomMargin = bottomMargin;
            lp.rightMargin = rightMargin;
            addView(shareButton, lp);
            bringChildToFront(shareButton);
        }
        visible = ctl.show == 1;
        int vi = visible ? VISIBLE : GONE;
        if (vi != shareButton.getVisibility()) {
            shareButton.setVisibility(vi);
        }
        shareButton.setFillColor((int)ctl.color);
    }
    
    /**
     * Returns false when there is no usable splash bitmap or an image item cannot be placed; views
     * added before the failure stay attached.
     */
    public boolean buildContent() {
        if (splashData == null || splashData.image == null || splashData.image.isRecycled()) {
            return false;
        }
        Context context = getContext();

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER);
        backgroundView.setImageBitmap(splashData.image);
        // Fills the frame; CENTER scaling shows the bitmap at its natural size, cropped or
        // surrounded by the white background.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backgroundView, lp);
        if (!addItems(splashData.items)) {
            return false;
        }
        // Buttons come after the items and are brought to front, so they stay above them; the
        // overlay is added last and sits above everything.
        applyButtons();
        if (splashData.type == 6) {
            addOverlay();
        }
        return true;
    }

    protected void applyButtons() {
        // Download is updated before share because the share button's margin depends on whether
        // the download button is visible.
        if (splashData != null) {
            updateSkipButton(splashData.skipButtonCtl);
            updateDownloadButton(splashData.downloadButtonCtl);
            updateShareButton(splashData.shareButtonCtl);
        }
    }
    
    protected boolean addItems(ArrayList<SplashItem> items) {
        // A null or empty item list counts as success.
        if (items == null || items.size() < 1) {
            return true;
        }
        Context context = getContext();
        for (final SplashItem item : items) {
            // Type 1 items are images; every other type becomes a text button.
            if (item.type == 1) {
                // The first image item that fails stops the loop and fails the whole build; text
                // buttons cannot fail.
                if (!addImageItem(context, item, splashData.imageScale)) {
                    return false;
                }
            }
            else {
                addTextButton(context, item);
            }
        }
        return true;
    }
    
    /**
     * Centred on the short side at three quarters of the long side. Example: short 1080, long 1920
     * and width 600 give left margin 240 and top margin 1440.
     */
    private void addTextButton(Context context, final SplashItem item) {
        
        BrowserEngineManager.getInstance().initResources();

        StateTextView button = new StateTextView(context);
        button.setText(item.text);
        button.setStateAlphaFull(R.drawable.splash_button_bg,
                R.drawable.splash_button_press_bg, BackgroundBase.NONE);
        int itemWidth = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.beginner_page_button_width);
        int itemHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.beginner_page_button_height);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_fontsize_t4));
        button.setFocusable(true);
        button.setClickable(true);
        // Pressed-and-enabled text is white, and focused or merely enabled text is blue.
        // ColorStateList takes the first matching row, so the pressed row must stay first.
        int[][] states = { { android.R.attr.state_enabled, android.R.attr.state_pressed },
                { android.R.attr.state_focused },
                { android.R.attr.state_enabled } };
        button.setTextColor(new ColorStateList(states, new int[] { 0xFFFFFFFF, 0xFF4C9AFA, 0xFF4C9AFA }));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
                // The item's own listener runs first, then the splash closes whether or not a
                // listener exists.
                SplashManager.getInstance().getController().closeSplash();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        lp.leftMargin = (screenShortSide - itemWidth) / 2;
        lp.topMargin = screenLongSide * 3 / 4;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        addView(button, lp);
    }  
    
    /**
     * Scales the item bitmap if needed, turns its percentage position into pixels within the
     * padded screen, clamps it on screen and adds it as a pressable image. Returns false on a
     * missing bitmap or a failed scale.
     */
    private boolean addImageItem(Context context, final SplashItem item, float scale) {
        Bitmap bitmap = item.bitmap;
        if (bitmap == null) {
            return false;
        }
        if (scale != 1.0f) {
            try {
                int newWidth = (int)(bitmap.getWidth() * scale);
                int newHeight = (int)(bitmap.getHeight() * scale);
                Bitmap newBitmap = BitmapUtils.createScaleBitmap(bitmap, newWidth, newHeight, 0);
                // The original is recycled only when a new bitmap was produced; an
                // OutOfMemoryError or any exception while scaling fails the item.
                if (newBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
            }
            catch (OutOfMemoryError e) {
                return false;
            }
            catch (Exception e) {
                return false;
            }
            if (bitmap == null) {
                return false;
            }
        }
        // positionX and positionY are percentages of the area inside the padding, and the bitmap
        // is centred on that point. Example: short side 1080, paddingX 40, positionX 50 and width
        // 200 give 1000*50/100 + 40 − 100 = 440.
        int px = (screenShortSide - splashData.paddingX * 2) * item.positionX / 100 + splashData.paddingX - bitmap.getWidth() / 2; 
        int py = (screenLongSide - splashData.paddingY * 2) * item.positionY / 100 + splashData.paddingY - bitmap.getHeight() / 2;
        // Negative coordinates are pushed to 0, then any overhang past the far edge is pulled
        // back. Example: px −30 becomes 0. A bitmap wider than the screen ends aligned to the far
        // edge: px −50, width 1200 and side 1080 give px −120.
        int padx = px < 0 ? -px : 0; 
        int pady = py < 0 ? -py : 0;
        if (px + bitmap.getWidth() + padx > screenShortSide) {
            padx -= px + bitmap.getWidth() + padx - screenShortSide;
        }
        if (py + bitmap.getHeight() + pady > screenLongSide) {
            pady -= py + bitmap.getHeight() + pady - screenLongSide;
        }
        px += padx;
        py += pady;
        // A position under the top bar is shifted down by the full bar height rather than clamped
        // to it; with bar 50, py 20 becomes 70.
        int barHeight = SplashManager.getTopBarHeight();
        if (py < barHeight) {
            py += barHeight;
        }
        PressableImageView imageView = new PressableImageView(context);
        imageView.setImageBitmap(bitmap);
        // The 10 px padding leaves room for the press offset; the margins subtract it so the
        // bitmap itself still starts at (px, py).
        imageView.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(px - 10, py - 10, 0, 0);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
                SplashManager.getInstance().getController().closeSplash();
            }
        });
        addView(imageView, lp);
        return true;
    }
    
    /**
     * Detaches the bitmap from the background view before the base class may recycle it, so the
     * view is never left holding a recycled bitmap.
     */
    protected void releaseResources() {
        if (backgroundView != null) {
            backgroundView.setImageBitmap(null);
        }
        super.releaseResources();
    }
    
    @Override
    public void onClick(View v) {
        // Compared by identity against the three buttons; any other view routed here is ignored.
        if (skipButton == v) {
            // 跳过
            StatManager2.getInstance().reportUserBehavior("BAHS4");
            SplashManager.getInstance().getController().closeSplash();
        }
        else if (downloadButton == v) {
            // 保存
            saveImage();
        }
        else if (shareButton == v) {
            // 分享
            shareSplash();
        }
    }
    
    private void shareSplash() {
        // Requires splashData to be set and does nothing once the image is gone. The controller is
        // told first, then share info with the image as thumbnail is posted, and then clicked is
        // set so releaseResources won't recycle that bitmap.
        Bitmap image = splashData.image;
        if (image != null) {
            SplashManager.getInstance().getController().onShare();
            String filepath = splashData.shareText;
            String url = splashData.shareTitle;
            String title = splashData.shareTitle;
            ShareInfo2 shareInfo = new ShareInfo2(1);
            shareInfo.setTitle(title);
            shareInfo.setUrl(url);
            shareInfo.setShowProgress(true);
            shareInfo.setFilePath(filepath);
            shareInfo.setThumbnail(image);
            shareInfo.setQuality(17);
            
            BrowserEngineManager.getInstance().postShareInfo(shareInfo);
            
            splashData.clicked = true;
            StatManager2.getInstance().reportUserBehavior("BAHS6");
        }
    }
    
    private void saveImage() {
        if (splashData == null || splashData.image == null) {
            return;
        }
        String fileName;
        // Without an image URL the name is the current time in milliseconds. Otherwise it is the
        // MD5 of the URL, so saving the same image twice gives the same file name.
        if (TextUtils.isEmpty(splashData.imageUrl)) {
            fileName = "" + System.currentTimeMillis();
        }
        else {
            fileName = Md5Utils.getMD5(splashData.imageUrl);
        }
        AppFileHelper.popupSaveImage(new File(AppFileHelper.getDownloadDir(), fileName + ".jpg"), splashData.image, true);
        StatManager2.getInstance().reportUserBehavior("BAHS5");
    }
    
    /**
     * ImageView that shifts its drawable right and down while pressed, giving a pushed-in look.
     */
    public static class PressableImageView extends ImageView {
        public PressableImageView(Context context) {
            super(context);
        }

        private Drawable drawable;
        
        private boolean pressed = false;
        
        /**
         * Density times 2, truncated; density 3.0 gives 6 px.
         */
        private int pressOffset = (int)(DeviceUtils.getDensity() * 2);
        
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if(ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
                this.invalidate();
            }
            else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
                this.invalidate();
            }
            // The pressed state is tracked here, and the base handler still runs so clicks are
            // delivered.
            return super.onTouchEvent(ev);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            // Only the padding and press offset translate the drawable; ImageView's image matrix
            // is not applied here. Nothing is drawn without a drawable.
            drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            int paddingTop = getPaddingTop();
            int paddingLeft = getPaddingLeft();
            if (pressed) {
                paddingLeft += pressOffset;
                paddingTop += pressOffset;
            }
            if (paddingTop == 0 && paddingLeft == 0) {
                drawable.draw(canvas);
            } else {
                // Restoring to the recorded count keeps the translation from leaking into later
                // drawing.
                int saveCount = canvas.getSaveCount();
                canvas.save();
                canvas.translate(paddingLeft, paddingTop);
                drawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
