/*
 * Shows an image given by URL, which may be a base64 data URL, bytes the app can load as a
 * resource, an entry in the shared ImageCache, an asset URL, or a network image fetched by
 * ImageEngine. loadImage tries these in that order, storing locally found bytes in the cache
 * first. Gif data becomes an animated GifDrawable; other data is decoded and shown through
 * showBitmap on the main thread. ImageEngine reports through onProgress, onLoadFinished and
 * onLoadCanceled, and onLoadFinished reads the image back from the cache. onDraw reloads from the
 * cache whenever no live bitmap or gif is shown, and the error view's retry downloads again.
 */
package com.tencent.mtt.external.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.ui.ImageLoadViews;
import com.tencent.mtt.base.ui.ImageEngine;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.BrowserConfig;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.qimage.cache.CachedImage;
import com.tencent.qimage.cache.ImageCache;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 显示网络、asset 或 base64 图片
 */
public class RemoteImageView extends BaseImageView implements ImageLoadViews.ImageLoadCallback
{
    String imageUrl = "";
    /**
     * For URLs with this prefix, the text after it is the path inside the app's assets.
     */
    private String assetPrefix = "file:///android_asset/";
    
    /**
     * pageTitle, cacheEnabled and saveEnabled's default are passed to ImageEngine.loadImage; only
     * saveEnabled has a setter here.
     */
    private String pageTitle = "";
    private boolean cacheEnabled = false;
    private boolean saveEnabled = false;
    private String sourceTag = null;
    /**
     * Shared cache from BrowserEngineManager, keyed by imageUrl.
     */
    private ImageCache imageEngine = null;
    

    public RemoteImageView()
    {
        imageEngine = BrowserEngineManager.getInstance().getImageCache();
        
        setBackgroundColor(0xff000000);
        setFocusable(false);

        setDayNightEnabled(true);
    }
    
    public void setImageUrl(String url)
    {
        imageUrl = url;
    }
    
    public String getImageUrl()
    {
        return imageUrl;
    }
    
    public void setImageSaveEnabled(boolean enabled)
    {
        saveEnabled = enabled;
    }
    
    public void setSourceTag(String tag)
    {
        sourceTag = tag;
    }

    @Override
    public void loadImage()
    {
        showLoading();

        // Base64 URLs are decoded locally and are never cached or downloaded.
        if (ImageViewerWindow.isBase64ImageUrl(imageUrl) == true)
        {
            decodeBase64Image();
            return;            
        }
        
        byte [] data = AppFileHelper.loadResourceBytes(imageUrl);
        if(data != null)
        {
            // The bytes are cached under the URL so loadFromEngine and onDraw can find them later.
            imageEngine.put(imageUrl, data);
            
            if (BrowserConfig.isGifData(data))
            {
                loadGifFromBytes(data);
                setGifUrl(imageUrl);
                // startGif adds the drawable to BrowserConfig; the cache paths below add it
                // directly instead.
                startGif();
            }
            else
            {
                // Decoding runs on the calling thread; showBitmap posts only the display.
                pendingBitmap = BitmapDecoder.decode(data);
                if (pendingBitmap != null)
                {
                    showBitmap(pendingBitmap);                    
                }
                else
                {
                    // If the bytes cannot be decoded, devices below Honeycomb try a network
                    // download while the rest show the error view.
                    if ( DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
                    {
                        showLoading();
                        downloadImage();
                    }
                    else
                    {
                        onLoadFailed();
                    }
                }
            }
        }
        else
        {
            if (imageEngine.contains(imageUrl) == true)
            {
                loadFromEngine();
            }
            else if (isAssetUrl(imageUrl))
            {
                loadAssetImage();
            }
            else
            {
                downloadImage();
            }
        }
    }

    private void loadFromEngine()
    {
        // The cache is asked for an image sized to the view, whose width and height are 0 before
        // layout; if there is no entry nothing happens and the spinner stays.
        final CachedImage cachedImage = imageEngine.get(imageUrl, getWidth(), getHeight(), false);

        if (cachedImage != null)
        {
            byte [] data = cachedImage.loadBytes(imageUrl);
            if (BrowserConfig.isGifData(data))
            {
                loadGifFromBytes(data);
                setGifUrl(imageUrl);
                BrowserConfig.addGifDrawable(gifDrawable);
            }
            else
            {
                // WebP bytes are decoded directly as ARGB_8888 at scale 1.0; other formats use the
                // cache's own bitmap.
                pendingBitmap = data != null && (BitmapUtils.isWebP(data)) ? BitmapDecoder.decode(data, data.length, Bitmap.Config.ARGB_8888, 1.0f) : cachedImage.getBitmap();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // pendingBitmap is read when the runnable runs, not when it was posted, so
                        // a later assignment in between wins.
                        if (pendingBitmap != null)
                        {
                            showBitmap(pendingBitmap);
                        }
                        else
                        {
                            onLoadFailed();
                        }
                    }
                });
            }
        }
    }
    
    private void decodeBase64Image()
    {
        // A null prefix means the URL is not a base64 form that can be decoded, and the error view
        // is shown.
        String prefix = ImageViewerWindow.getBase64Prefix(imageUrl);
        if (prefix == null)
        {
            hideLoading();
            onLoadFailed();
        }
        else
        {
            byte bytes[] = imageUrl.getBytes(Charset.forName("UTF-8"));
            try
            {
                // Skips the prefix: for a prefix of p characters in a URL of n characters, n − p
                // bytes are decoded from offset p; bad base64 throws and is caught below.
                bytes = Base64.decode(bytes, prefix.length(), imageUrl.length() - prefix.length(), Base64.DEFAULT);
            }
            catch (Exception e)
            {
                hideLoading();
                onLoadFailed();
                return;
            }
            
            final Bitmap bitmap = BitmapDecoder.decode(bytes);
            if (bitmap != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pendingBitmap = bitmap;
                        showPendingBitmap();                        
                    }
                });
            }
            else
            {
                hideLoading();
                onLoadFailed();
            }
        }
    }

    private boolean isAssetUrl(String url)
    {
        return url.startsWith(assetPrefix);
    }
    
    private void loadAssetImage()
    {
        String subPath = imageUrl.substring(assetPrefix.length(), imageUrl.length());
        // Decoded on the calling thread; only the display is posted.
        final Bitmap bitmap = decodeAssetBitmap(subPath);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                pendingBitmap = bitmap;
                if (pendingBitmap != null)
                {
                    showBitmap(pendingBitmap);
                }
                else
                {
                    onLoadFailed();
                }
            }
        });
    }
    
    /**
     * Returns null on any exception, such as a missing asset, and the stream is closed in every
     * case.
     */
    private Bitmap decodeAssetBitmap(String path)
    {
        InputStream in = null;
        Bitmap bmp = null;
        
        try
        {
            in = AppFileHelper.openAsset(path);
            bmp = BitmapFactory.decodeStream(in);
        }
        catch (Exception e) 
        {
        }
        finally
        {
            FileUtils.closeQuietly(in);
        }
        return bmp;
    }
    
    // 通过图片引擎下载
    void downloadImage()
    {
        // Results come back through onProgress, onLoadFinished and onLoadCanceled on this object.
        ImageEngine.getInstance()
            .loadImage(imageUrl, this, pageTitle, cacheEnabled, saveEnabled, sourceTag);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = imageView.getDrawable();

        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();

        // With no bitmap, a recycled bitmap or no drawable, and no gif, every draw tries the cache
        // again.
        if ((bitmap == null || bitmap.isRecycled() || drawable == null)
                && gifDrawable == null) {
            loadFromEngine();
        }
        
        super.onDraw(canvas);
    }
    
    @Override
    protected void onLoadFailed()
    {
        hideLoading();
        removeErrorView();
        // Kind 0 error view; unlike LocalImageView it carries a retry listener.
        errorView = ImageLoadViews.createErrorView(0, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Retry starts the download again, and showLoading then replaces the error view
                // with the spinner.
                if (!TextUtils.isEmpty(imageUrl))
                {
                    downloadImage();
                    showLoading();
                }
            }});
        addView(errorView);
    }

    /**
     * Ignores the URL and only hides the spinner and error view; the image widget is not changed.
     */
    @Override
    public void onLoadCanceled(String url)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loadingView.setVisibility(View.GONE);
                removeErrorView();
            }
        });
    }

    @Override
    public void onProgress(String url, int progress)
    {
        // Progress for other URLs and negative values are ignored; a GONE spinner is made visible
        // again.
        if (imageUrl.equals(url) && progress >= 0)
        {
            final int intProgress = progress;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(loadingView != null)
                    {
                        if(loadingView.getVisibility() == View.GONE)
                        {
                            loadingView.setVisibility(View.VISIBLE);
                            
                        }

                        loadingView.setProgress(intProgress);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(String url, byte[] result_buf, int left_num, int total_num)
    {
        // result_buf is not used; the image is read back from the cache, so if the cache has no
        // entry nothing is shown and the spinner stays.
        if (imageUrl.equals(url))
        {
            final CachedImage cachedImage = imageEngine.get(imageUrl, getWidth(), getHeight(), false);
            if (cachedImage != null)
            {
                byte [] data = cachedImage.loadBytes(imageUrl);
                if (BrowserConfig.isGifData(data))
                {
                    loadGifFromBytes(data);
                    setGifUrl(imageUrl);
                    BrowserConfig.addGifDrawable(gifDrawable);
                }
                else
                {
                    // Captured in a final local, so the posted display uses this exact bitmap
                    // rather than pendingBitmap.
                    final Bitmap bitmap = data != null && (BitmapUtils.isWebP(data)) ? BitmapDecoder.decode(data, data.length, Bitmap.Config.ARGB_8888, 1.0f) : cachedImage.getBitmap();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showBitmap(bitmap);
                        }
                    });
                }
            }
        }
    }
}
