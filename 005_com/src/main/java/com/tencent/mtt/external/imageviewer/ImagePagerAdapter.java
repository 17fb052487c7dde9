/*
 * Pager adapter that builds one RemoteImageView per URL when the pager asks for a page, gives each
 * page the shared save flag, source tag and click listener, and starts its load at once. Lookups
 * of the current page, bitmap or URL go through the host pager. When a page is destroyed it is
 * removed from the pager and its gif is stopped.
 */
package com.tencent.mtt.external.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片滑动类
 */
public class ImagePagerAdapter extends PagerAdapter 
{
    /**
     * The pager this adapter feeds; it supplies the current position and current page.
     */
    private ImageViewerPager host;

    /**
     * Filled by copying the caller's list in order, so the page count is fixed at construction.
     */
    private LinkedList<String> imageUrls = new LinkedList<String>();

    protected android.view.View.OnClickListener clickListener = null;
    
    private boolean saveEnabled = false;
    
    private String referrer = null;
    
    /**
     * saveImage is unboxed into a boolean, so passing null throws NullPointerException; index is
     * not used.
     */
    public ImagePagerAdapter(ImageViewerPager host, List<String> urls, int index, View.OnClickListener listener, Boolean saveImage, String from) 
    {        
        this.host = host;
        saveEnabled = saveImage;
        referrer = from;

        clickListener = listener;

        for (String url : urls)
            imageUrls.add(url); 
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) 
    {
        // Each new page starts loading as soon as it is created, through createPage's
        // loadImage call.
        View page = createPage(position);
        container.addView(page);
        return page;
    }
    
    /**
     * index must lie in 0..getCount()-1; LinkedList.get walks the list, so lookup cost grows with
     * the index.
     */
    private RemoteImageView createPage(int index)
    {        
        String url = imageUrls.get(index); 
        RemoteImageView ims = new RemoteImageView();
        ims.setImageUrl(url);
        ims.setImageSaveEnabled(saveEnabled);
        ims.setSourceTag(referrer);
        ims.setOnClickListener(clickListener);
        ims.loadImage();
        return ims;
    }

    @Override
    public int getCount() 
    {
        return imageUrls != null ? imageUrls.size() : 0;
    }
  
    public int getCurrentPosition()
    {
        return host.getCurrentPosition();
    }
    
    /**
     * Returns null when the host's current item is missing or is not a RemoteImageView.
     */
    public RemoteImageView getCurrentPage()
    {
        Object view = host.getCurrentItemValue();
        if (view != null && (view instanceof RemoteImageView))
            return (RemoteImageView)view;
        else
            return null;
    }
    
    /**
     * Null when there is no current page or the page shows no bitmap yet.
     */
    public Bitmap getCurrentBitmap()
    {
        RemoteImageView r = getCurrentPage();
        if (r != null)
            return r.getBitmap();
        else
            return null;
    }
    
    public String getCurrentUrl()
    {
        // getImageUrl returns the page's image URL.
        RemoteImageView r = getCurrentPage();
        if (r != null)
            return r.getImageUrl();
        else
            return null;
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View v, Object o)
    {
        return v == o;
    }

    /**
     * stopGif unregisters and frees the page's gif, so a destroyed page no longer gets frame
     * callbacks.
     */
    @Override
    public void destroyItem(View container, int position, Object object) 
    {
        ((QBViewPager)container).removeView((View)object);
        if (object instanceof BaseImageView)
            ((BaseImageView) object).stopGif();
    }
}
