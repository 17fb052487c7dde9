/*
 * Shows one in-memory bitmap as a pager with exactly one page. instantiateItem builds a full-size
 * LocalImageView that carries the bitmap and click listener given to the constructor, adds it to
 * the container and returns the view itself as the page key. isViewFromObject then matches pages
 * by identity, and destroyItem removes the view and stops any GIF playback on it.
 */
package com.tencent.mtt.external.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

public class ImageViewerBitmapAdapter extends PagerAdapter
{
	private Bitmap bitmap = null;
	private ImageViewerPager pager;
	private View.OnClickListener clickListener = null;

	public ImageViewerBitmapAdapter(ImageViewerPager pager, Bitmap bitmap, View.OnClickListener l)
	{
		this.bitmap = bitmap;
		this.pager = pager;
		this.clickListener = l;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int index)
	{
		LocalImageView view = createPageView(index);
		container.addView(view);
		return view;
	}

	protected LocalImageView createPageView(int index)
	{
		LocalImageView view = new LocalImageView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(clickListener);
		view.setBitmap(bitmap);
		return view;
	}

	@Override
	public int getCount()
	{
		// The count is fixed at one, so the pager only ever asks for position 0, which is also
		// what getCurrentPosition reports.
		return 1;
	}

	public int getCurrentPosition()
	{
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		return view == obj;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((QBViewPager) container).removeView((View) object);
		if (object instanceof BaseImageView)
			((BaseImageView) object).stopGif();
	}

}
