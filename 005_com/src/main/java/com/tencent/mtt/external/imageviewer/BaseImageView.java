/*
 * Stacks a full-size image widget, a loading indicator and an optional error view, and shows
 * either a static bitmap or the frames of an animated gif. Subclasses start work in loadImage and
 * report through showBitmap, showPendingBitmap or onLoadFailed, sharing the pendingBitmap,
 * gifDrawable and loading fields. Every view change from showBitmap runs through a handler on the
 * main looper, so decoders and gif callbacks on other threads can deliver results. Gifs are loaded
 * from a path or bytes, registered with BrowserConfig by startGif, and released by stopGif.
 */
package com.tencent.mtt.external.imageviewer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.image.ImageWidget;
import com.tencent.mtt.browser.BrowserConfig;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.smtt.image.gif.GifDrawable;

/**
 * 图片显示基类，支持普通图片与 gif
 */
public class BaseImageView extends QBRelativeLayout implements GifDrawable.a
{

    /**
     * Fills the whole layout; it receives both the displayed drawable and the click listener.
     */
    protected ImageWidget imageView;
    /**
     * Added after imageView, so it is drawn on top of the image.
     */
    public ImageTextView loadingView;
    /**
     * Created by subclasses when a load fails; removeErrorView detaches it and clears this
     * reference.
     */
    protected ThemeLinearLayout errorView;
    
    private final int mode = 0;
    /**
     * Night-mode opacity: 255 * 5 / 10 = 1275 / 10, which integer division truncates to 127.
     */
    static int imageAlpha = 255 * 5 / 10;
    /**
     * Null when no gif is loaded or after stopGif has freed it.
     */
    protected GifDrawable gifDrawable = null;
    
    /**
     * Set true by showLoading and false by hideLoading.
     */
    protected boolean loading = false;
    
    /**
     * Bound to the main looper, so work posted from decoder threads or gif callbacks runs where
     * views may be changed.
     */
    protected Handler handler;
    /**
     * A decoded image waiting to be shown; showPendingBitmap treats null as a failed decode.
     */
    protected Bitmap pendingBitmap = null;
    protected byte [] pendingBytes = null;
    
    public BaseImageView()
    {
        super(BrowserEngineManager.getInstance().getContext());
        
        // Only messages with what 0 and a Bitmap payload are handled; any other message is
        // ignored.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 0:
                        if(msg.obj instanceof Bitmap)
                            showBitmap((Bitmap) msg.obj);
                        break;
                }
            }
        };
        
        imageView = new ImageWidget(BrowserEngineManager.getInstance().getContext());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParams);
        addView(imageView);

        // 加载提示
        loadingView = new ImageTextView(BrowserEngineManager.getInstance().getContext(), ImageTextView.Style.ImageTopTextBottom, true);
        loadingView.setText(SkinUtils.getString2(R.string.reader_loading));
        loadingView.setTextColorId(com.tencent.mtt.R.color.white);
        loadingView.setProgressColorId(com.tencent.mtt.R.color.white);
        // Four times the default loading-control dimension.
        loadingView.setImageSize(SkinUtils.getDimensionPixelOffset2(R.dimen.control_loading_default) * 4);
        loadingView.setImage(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal));
        loadingView.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.dp_14));
        loadingView.setProgress(0);
        loadingView.startLoading();
        // Starts hidden; showLoading makes it visible when a load begins.
        loadingView.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(loadingParams);
        addView(loadingView);        
    }
    

    /**
     * Empty here; subclasses override it to call showLoading and start fetching their image.
     */
    public void loadImage() 
    {
    }

    /**
     * Forwards to the image widget rather than the whole layout, so taps on the loading or error
     * view do not reach the listener.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener)
    {
        imageView.setOnClickListener(listener);
    }
    
    /**
     * The error view is removed first, so a retry does not leave the old error under the spinner.
     */
    protected void showLoading()
    {
        removeErrorView();
        loadingView.setVisibility(VISIBLE);
        loadingView.startLoading();
        loading = true;
    }
    
    /**
     * Uses GONE rather than the INVISIBLE set at construction, and forces the image widget visible
     * again.
     */
    protected void hideLoading()
    {
        if(loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
        
        imageView.setVisibility(View.VISIBLE);
        loading = false;
    }
    
    /**
     * 图片加载显示失败
     */
    protected void onLoadFailed()
    {
        
    }
    
    /**
     * Does nothing when no error view is attached, so callers can run it before each new state.
     */
    protected void removeErrorView()
    {
        if(errorView != null)
        {
            removeView(errorView);
            errorView = null;
        }
    }
    
    /**
     * Registers this view as the frame callback, so frames arrive through a(Bitmap); adding the
     * drawable to BrowserConfig is left to the caller or to startGif.
     */
    protected void loadGifFromPath(String filePath)
    {
        gifDrawable = new GifDrawable(filePath);
        gifDrawable.registCallback(this);
    }
    
    /**
     * Has an effect only after loadGifFromPath or loadGifFromBytes has created the drawable.
     */
    protected void setGifUrl(String url)
    {
        if(gifDrawable != null)
            gifDrawable.mWebUrl = url;
    }
    
    protected void loadGifFromBytes(byte [] data)
    {
        gifDrawable = new GifDrawable(data);
        gifDrawable.registCallback(this);
    }
    
    /**
     * Registers the drawable again each time. After stopGif the drawable is freed, so a gif must
     * be loaded again before this has any effect.
     */
    public void startGif()
    {
        if(gifDrawable != null)
        {
            gifDrawable.registCallback(this);
            BrowserConfig.addGifDrawable(gifDrawable);            
        }
    }
    
    /**
     * Undoes startGif in reverse order: drop it from BrowserConfig, stop callbacks, free it, then
     * clear the field.
     */
    public void stopGif()
    {
        if(gifDrawable != null)
        {
            BrowserConfig.removeGifDrawable(gifDrawable);
            gifDrawable.unregistCallback();
            gifDrawable.free();            
            gifDrawable = null;
        }
    }

    /**
     * Frame callback from GifDrawable; instead of touching views it sends the frame to the
     * main-thread handler as message 0, which calls showBitmap.
     */
    @Override
    public void a(Bitmap bitmap)
    {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }
    
    /**
     * A null pendingBitmap counts as a failed decode and goes to onLoadFailed, which is empty in
     * this class.
     */
    void showPendingBitmap()
    {
        if (pendingBitmap != null)
        {
            showBitmap(pendingBitmap);
        }
        else
        {
            onLoadFailed();
        }        
    }
    
    /**
     * The work is posted even when already on the main thread, so the image appears after the
     * current message finishes; this is why callers can set pendingBitmap and call showLoading
     * first.
     */
    public void showBitmap(final Bitmap bitmap)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                imageView.setVisibility(VISIBLE);
                hideLoading();
                removeErrorView();

                Drawable drawable = new BitmapDrawable(BrowserEngineManager.getInstance().getContext().getResources(), bitmap);

                // New images are dimmed in night mode here; onThemeChanged updates an image that
                // is already shown.
                if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()
                        && drawable != null)
                {
                    drawable.setAlpha(imageAlpha);
                }
                
                imageView.setImageDrawable(drawable);
                imageView.invalidate();
            }
        });
    }

    /**
     * Returns null when the widget shows nothing or a drawable that is not a BitmapDrawable; after
     * a gif frame it returns that frame.
     */
    public Bitmap getBitmap()
    {
        Bitmap bitmap = null;
        Drawable d = imageView.getDrawable();
        if (d instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) d).getBitmap();
        return bitmap;
    }
    
    /**
     * Reapplies opacity to the shown drawable: 127 in night mode, fully opaque 255 otherwise.
     */
    @Override
    public void onThemeChanged() 
    {
        super.onThemeChanged();
        
        if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null)
                drawable.setAlpha(imageAlpha);
        }
        else
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null)
                drawable.setAlpha(255);
        }
    }

}
