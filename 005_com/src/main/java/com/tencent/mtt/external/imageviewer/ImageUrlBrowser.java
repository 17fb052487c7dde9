/*
 * Shows images given as URL strings in the viewer, paging through them with a pager adapter that
 * answers current URL, bitmap, count and position. The toolbar offers share and save. Sharing a
 * data URL posts its bitmap as a share record; any other URL goes to the app's share dialog.
 * Saving takes one of three routes: with canSave set it queues a download task built from the
 * FileInfo at the current index, otherwise a data URL is saved from its bitmap and any other URL
 * from the bitmap's bytes.
 */
package com.tencent.mtt.external.imageviewer;

import MTT.FileInfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

public class ImageUrlBrowser extends ImageBrowserBase
{
	private LinkedList<String> imagePaths;
	private int startIndex = 0;
	
	/**
	 * Both values are handed to the adapter at setup, so they must be set before show(); canSave
	 * also picks the save route.
	 */
	private boolean canSave = false;
	private String filePath = null;
	
	/**
	 * Grows with every addFileInfos call; onSave looks entries up by page position, so their order
	 * must match the pages.
	 */
	private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
	
	private ImagePagerAdapter adapter = null;

	public void setCanSave(boolean canSave)
	{
		this.canSave = canSave;
	}
	
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	public ImageUrlBrowser(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow listener)
	{
		super(activity, parentView, listener);
	}

	/**
	 * Must be called before show(), since onSetupAdapter reads both values.
	 */
	public void setImagePaths(LinkedList<String> paths, int initail)
	{
		this.imagePaths = paths;
		this.startIndex = initail;
	}

	public void addFileInfos(ArrayList<FileInfo> infos)
	{
		// Null is ignored; new entries are appended, never replacing earlier ones.
		if(infos != null)
		{
			fileInfos.addAll(infos);
		}
	}
	@Override
	protected void onSetupAdapter()
	{
		View.OnClickListener clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping a page shows or hides the bars.
					toggleFullScreen();
				}
			};

		adapter = new ImagePagerAdapter(pagerContainer, imagePaths, startIndex, clickListener, canSave, filePath);
		

		pagerContainer.setAdapter(adapter);
		pagerContainer.setCurrentPageSmooth(startIndex);
	}

	@Override
	protected View createToolbar()
	{
		ImageViewerToolbar.ToolbarItem item = null;
		ArrayList<ImageViewerToolbar.ToolbarItem> items = new ArrayList<ImageViewerToolbar.ToolbarItem>();
		//分享
		item = new ImageViewerToolbar.ToolbarItem();
		item.clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onShare();
				}
			};
		item.iconResId = R.drawable.reader_image_btn_send;
		items.add(item);

		//保存
		item = new ImageViewerToolbar.ToolbarItem();
		item.clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSave();
				}
			};
		item.iconResId = R.drawable.reader_image_btn_sav;
		items.add(item);

		// Assigning bottomBar lets toggleFullScreen show and hide its controls.
		bottomBar = new ImageViewerToolbar(activity, items);
		bottomBar.setVisibility(View.VISIBLE);
		return bottomBar;

	}

	@Override
	public String getCurrentPath()
	{
		// The current path is the page's URL, which may be a data URL.
		return adapter.getCurrentUrl();
	}

	@Override
	protected Bitmap getCurrentBitmap()
	{
		return adapter.getCurrentBitmap();
	}

	@Override
	protected int getImageCount()
	{
		return adapter.getCount();
	}

	@Override
	protected int getCurrentIndex()
	{
		return adapter.getCurrentPosition();
	}

	@Override
	protected void onShare()
	{
		String path = getCurrentPath();

		// 需要分享bitmap的情况
		if (ImageViewerWindow.isDataUrl(path))
		{
			// base64内部，需要取bitmap
			Bitmap bmp = getCurrentBitmap();
			ShareInfo2 shareInfo = new ShareInfo2(1);
			shareInfo.setThumbnail(bmp);

			// Title, scene and channel are set only when a bitmap was available; quality 4 is set
			// either way.
			if (bmp != null)
			{
				shareInfo.setTitle("").setScene(1).setChannel(100);
			}

			shareInfo.setQuality(4);

			// 分享出去
			BrowserEngineManager.getInstance().postShareInfo(shareInfo);
		}//base64
		else
		{
			AppFileHelper.showShareDialog(activity, path, null);
		}
		
	}
	
	@Override
	protected void onSave()
	{
		String path = getCurrentPath();			
		if(canSave){
			int index = getCurrentIndex();			
			// A null entry at the current index shows a save-failed toast and stops.
			FileInfo file = fileInfos.get(index);
		
			// 文件不存在，告诉客户保存失败。
			if(file == null)
			{
				ToastUtils.show(com.tencent.mtt.intl.R.string.image_viewer_save_failed, 0);
				return;
			}
			// 初始化任务
			final DownloadTaskInfo2 task = new DownloadTaskInfo2();
			
			task.annotation = file.key;
			task.url = file.url;
			task.fileSize = file.size;
			//用sha1来存特定的路径
			task.fileFolderPath = AppFileHelper.getCategoryDirPath(file.url);
			// The task starts at once, runs on wifi only and shows a notice.
			task.wifiOnly = true;
			task.startDirectly = true;
			task.showNotice = true;
			task.taskType = 4194304;
			task.source = 5;
			task.requestCallback = new DownloadManager2.RequestCallback(){

				@Override
				public void onResult(int status)
				{
					// Statuses 2 and 3 report the N226 user-behaviour event; any other status
					// reports nothing.
					if(status == 2 || status == 3)
					{
						StatManager2.getInstance().reportUserBehavior("N226");
					}
					
				}
			};
			DownloadManager2	mDownloadManager = BrowserEngineManager.getInstance().getDownloadManager();
			mDownloadManager.createTask(task);
	
	}else if (ImageViewerWindow.isDataUrl(path)){
			// A data URL is saved from the bitmap already decoded for the page.
			Bitmap bitmap = getCurrentBitmap();
			AppFileHelper.saveBase64Image(bitmap, path, true);
		}else{
			// Any other URL: the current bitmap is encoded to bytes and saved with the URL passed
			// as its path.
			AppFileHelper.saveImageBytes(getCurrentPath(), BitmapUtils.Bitmap2Bytes(getCurrentBitmap()), true, true);
		}

		
	}

}
