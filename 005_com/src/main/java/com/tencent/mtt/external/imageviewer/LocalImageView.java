/*
 * Shows an image from a local file, choosing a path by type: gifs animate through GifDrawable,
 * WebP files are read whole into memory and decoded, png and jpeg files on Honeycomb or later go
 * through ImageLoader, and anything else is decoded on a background thread. Decoded results pass
 * through pendingBitmap and showPendingBitmap on the main handler. Read errors, out-of-memory
 * errors and null decodes end in the error view built by onLoadFailed. setBitmap skips file
 * loading and shows a bitmap the caller already has.
 */
package com.tencent.mtt.external.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.ui.ImageLoadViews;
import com.tencent.mtt.base.ui.image.ImageLoader;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.BrowserConfig;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 显示本地文件中的图片
 */
public class LocalImageView extends BaseImageView implements ImageLoader.Listener
{
    /**
     * Empty until setImagePath is given a non-null path.
     */
    String imagePath = "";

    /**
     * Hides the spinner, drops any old error view and adds a fresh one of kind 1 with no retry
     * listener.
     */
    @Override
    public void onLoadFailed()
    {
        hideLoading();
        removeErrorView();
        errorView = ImageLoadViews.createErrorView(1, null);
        addView(errorView);
    }

    /**
     * Posted so it can be called from the background decoding thread.
     */
    private void postLoadFailed()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onLoadFailed();
            }
        });
    }

    public void setImagePath(String path)
    {
        if (path != null)
            imagePath = path;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    /**
     * A null bitmap here leads to the error view through showPendingBitmap.
     */
    public void setBitmap(Bitmap bitmap)
    {
        // Stored before showLoading; showBitmap posts its work, so the spinner stays until the post
        // runs.
        pendingBitmap = bitmap;
        showLoading();
        showPendingBitmap();
    }

    @Override
    public void loadImage()
    {
        showLoading();

        // The gif is added to BrowserConfig directly instead of through startGif; the load itself
        // has already registered the frame callback.
        if (BrowserConfig.isGifFile(imagePath))
        {
            loadGifFromPath(imagePath);
            BrowserConfig.addGifDrawable(gifDrawable);
        }
        else if ( BitmapUtils.isWebP(imagePath))
        {
            FileInputStream fin = null;
            int num = 0;
            byte[] buffer = null;
            try
            {
                // The whole file is read into a buffer sized by available().
                fin = new FileInputStream(imagePath);
                num = fin.available();
                buffer = new byte[num];
                fin.read(buffer);
            }
            catch (Exception e)
            {
                // On a read error the failure view is posted instead of an image.
                postLoadFailed();
                return;
            }
            finally
            {
                if (fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch(IOException e)
                    {  }
                }
            }
            try
            {
                // On OutOfMemoryError pendingBitmap is not assigned; if it is still null, the
                // posted showPendingBitmap shows the error view.
                pendingBitmap = BitmapDecoder.decode(buffer, num, Bitmap.Config.ARGB_8888, 1.0f);
            }
            catch (OutOfMemoryError error)
            {
            }
            // Decoding ran on the calling thread; only the display step is posted.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showPendingBitmap();
                }
            });
        }
        else
        {        
            // Extensions are compared ignoring case, so PHOTO.JPG also uses ImageLoader; a null
            // extension falls through to the background thread.
            final String ext = FileUtils.getFileExt(imagePath);
            
            if (ext != null && (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) 
                    && DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            {
                loadWithImageLoader();
            }
            else
            {
                // Bitmap实例化线程化
                new Thread("ImageViewerView-localImage")
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Decodes off the main thread, then lets BitmapDecoder.processBitmap
                            // adjust the result using the file path.
                            Bitmap originBitmap = BitmapFactory.decodeFile(imagePath, BitmapUtils.newOptions());
                            pendingBitmap = BitmapDecoder.processBitmap(imagePath, originBitmap);
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showPendingBitmap();
                                }
                            });
                        }
                        catch (OutOfMemoryError error)
                        {
                            //内存不足时显示错误视图
                            postLoadFailed();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * ImageLoader puts the image straight into imageView, so pendingBitmap is not used on this
     * path; completion arrives in onComplete.
     */
    public void loadWithImageLoader()
    {
        ImageLoader.load(imageView, imagePath, null, this);
    }
    
    @Override
    public void onStart()
    {
    }

    /**
     * Only the spinner is hidden here, since ImageLoader has already set the image.
     */
    @Override
    public void onComplete()
    {
        hideLoading();       
    }

}
