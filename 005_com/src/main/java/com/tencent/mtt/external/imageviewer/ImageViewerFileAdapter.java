/*
 * Pages through a list of local image files, with one full-size LocalImageView per file whose
 * image starts loading as soon as the page is created. Each page is keyed by its own view object.
 * The current page is read back from the pager, and its image path links it to an entry in the
 * file list. deleteCurrent uses that link to delete the file on disk, drop it from the list and
 * rebind the adapter at a clamped position. The list passed to the constructor is kept by
 * reference, so removals here change the caller's list too.
 */
package com.tencent.mtt.external.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class ImageViewerFileAdapter extends PagerAdapter
{
	private LinkedList<File> files = new LinkedList<File>();
	private View.OnClickListener clickListener = null;

	private ImageViewerPager pager;

	public ImageViewerFileAdapter(ImageViewerPager pager, LinkedList<File> files, int startIndex,
			View.OnClickListener l)
	{
		super();
		this.pager = pager;
		this.clickListener = l;
		setFiles(files, startIndex);
	}

	private void setFiles(LinkedList<File> files, int startIndex)
	{
		// Holds the caller's list itself, not a copy.
		this.files = files;
	}

	public LocalImageView getCurrentView()
	{
		Object v = pager.getCurrentItemValue();
		// Yields null when there is no current item or when it is not a LocalImageView, so callers
		// below fall back to null results.
		return (v != null) && (v instanceof LocalImageView) ? (LocalImageView) v : null;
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
		// The index must be below getCount(); LinkedList.get walks the list from one end, so
		// lookup cost grows with list size.
		String filePath = (files.get(index)).getAbsolutePath();
		LocalImageView view = new LocalImageView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setClickable(true);
		view.setImagePath(filePath);
		view.setOnClickListener(clickListener);
		view.loadImage();
		return view;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero pages instead of failing.
		return (files != null) ? files.size() : 0;
	}

	public int getCurrentIndex()
	{
		return pager.getCurrentPosition();
	}

	public Bitmap getCurrentBitmap()
	{
		Bitmap bitmap = null;
		LocalImageView view = getCurrentView();
		if (view != null)
			bitmap = view.getBitmap();
		return bitmap;
	}

	public String getCurrentPath()
	{
		String path = null;
		LocalImageView view = getCurrentView();
		if (view != null)
			path = view.getImagePath();
		return path;
	}

	public boolean deleteCurrent()
	{
		String currentPath = getCurrentPath();
		File currentFile = null;
		Iterator<File> iter = files.iterator();
		// The current page is matched by absolute path, and the first match wins; a null current
		// path equals nothing, so the method returns false without touching the disk.
		while (iter.hasNext())
		{
			File f = iter.next();
			if (f.getAbsolutePath().equals(currentPath))
			{
				currentFile = f;
				break;
			}
		}
		if (currentFile == null)
			return false;

		// The position is read before removal so setPageIndex can clamp it: deleting the third of
		// three files (position 2) leaves two, and the page index becomes 1.
		int position = getCurrentIndex();
		// The list is changed only after the disk delete succeeds; on failure both the list and
		// the pager stay as they were.
		if (FileUtils.deleteQuietly(currentFile))
		{
			files.remove(currentFile);
			setPageIndex(position);
			return true;
		}
		else
			return false;
	}

	public boolean isCurrentImage()
	{
		boolean isImage = false;
		String currentPath = getCurrentPath();
		if (currentPath != null)
			isImage = StorageUtils.isImagePath(currentPath);
		return isImage;
	}

	public void setPageIndex(int index)
	{
		// Clamping runs top then bottom, so an empty list first gives -1 and is then raised to 0.
		if (index >= files.size())
			index = files.size() - 1;
		if (index < 0)
			index = 0;

		// Setting the adapter again makes the pager rebuild its pages from the changed list before
		// moving to the clamped page.
		pager.setAdapter(this);
		pager.setCurrentPageSmooth(index);
	}

	public void replaceFile(int index, File f)
	{
		// Only the list entry is replaced; a page view already built for that index keeps the path
		// it was created with.
		if (f == null || index >= files.size())
			return;
		files.set(index, f);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		return view == obj;
	}

	@Override
	public float getPageWidth(int index)
	{
		// Each page takes the full pager width.
		return 1.0f;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((QBViewPager) container).removeView((View) object);
		// Views other than BaseImageView are only removed.
		if (object instanceof BaseImageView)
			((BaseImageView) object).stopGif();

	}

}
