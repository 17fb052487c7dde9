/*
 * Lazily created, process-wide holder for data handed to the viewer window outside its launch
 * Bundle: a bitmap, share info, URL list and file infos. ImageViewerWindow reads these at startup
 * and empties them through clear() when the viewer closes.
 */
package com.tencent.mtt.external.imageviewer;

import MTT.FileInfo;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.ShareInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageViewerState
{
	private static ImageViewerState instance = null;
	private ImageViewerListener listener = null;
	public Bitmap bitmap = null;
	public File file = null;
	public ShareInfo2 shareHandler = null;
	public LinkedList<String> urls = null;
	public ArrayList<FileInfo> fileInfos = null;

	public void setListener(ImageViewerListener listener)
	{
		getInstance().listener = listener;
	}

	public static ImageViewerState getInstance()
	{
		if (instance == null)
			instance = new ImageViewerState();
		return instance;
	}

	public void clear()
	{
		// Writes through the static instance; the listener is left in place.
		instance.bitmap = null;
		instance.file = null;
		instance.shareHandler = null;
		instance.urls = null;
		instance.fileInfos = null;
	}

}
