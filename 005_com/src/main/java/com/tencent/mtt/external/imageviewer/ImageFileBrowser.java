/*
 * Shows local image files in the viewer. setImages supplies file records and a start index before
 * show(); onPrepareData keeps the paths that exist as regular files, and onSetupAdapter hands them
 * to a file adapter that then answers every count, index, path and bitmap query. The toolbar
 * offers share, an optional detail page and delete. Delete asks for confirmation, then refreshes
 * the indicator or closes the viewer when no image is left. A new path reported back from the
 * detail window replaces the current file in the adapter.
 */
package com.tencent.mtt.external.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageFileBrowser extends ImageBrowserBase
{

	protected LinkedList<File> imageFiles;
	private ArrayList<FSFileInfo> fileInfos;
	protected ImageViewerFileAdapter adapter;
	protected int startIndex;
	public boolean showDetail = true;
	public boolean showOpenDir = true;

	public ImageFileBrowser(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow listener)
	{
		super(activity, parentView, listener);
	}

	/**
	 * Must be called before show(), because onPrepareData reads the records at that point.
	 */
	public void setImages(ArrayList<FSFileInfo> infos, int startIndex)
	{
		this.startIndex = startIndex;
		this.fileInfos = infos;
	}

	/**
	 * Takes effect only before show(), since createToolbar reads the flag once while the layout is
	 * built.
	 */
	public void setShowDetail(boolean showDetail)
	{
		this.showDetail = showDetail;
	}

	public void setShowOpenDir(boolean showOpenDir)
	{
		// Read when the detail window is opened, so it can change at any time.
		this.showOpenDir = showOpenDir;
	}

	@Override
	protected void onPrepareData()
	{
		// With null or empty records imageFiles is not assigned, so on a first show the adapter is
		// built with null.
		if (fileInfos != null && fileInfos.size() > 0)
		{
			imageFiles = new LinkedList<File>();

			for (int i = 0; i < fileInfos.size(); i++)
			{
				String path = fileInfos.get(i).filePath;
				// Records with no path, or whose path is missing or not a regular file, are
				// skipped.
				if (path != null)
				{
					File file = new File(path);
					if (file != null && file.isFile())
					{
						imageFiles.add(file);
					}
				}
			}
		}
	}

	@Override
	protected void onSetupAdapter()
	{
		// Tapping a page shows or hides the bars.
		View.OnClickListener clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggleFullScreen();
				}
			};

		adapter = new ImageViewerFileAdapter(pagerContainer, imageFiles, startIndex, clickListener);
		pagerContainer.setAdapter(adapter);
		pagerContainer.setCurrentPageSmooth(startIndex);
	}

	/**
	 * These queries all delegate to the adapter and are valid only after show() has created it.
	 */
	@Override
	protected int getImageCount()
	{
		return adapter.getCount();
	}

	@Override
	protected int getCurrentIndex()
	{
		return adapter.getCurrentIndex();
	}

	@Override
	public String getCurrentPath()
	{
		return adapter.getCurrentPath();
	}

	@Override
	protected Bitmap getCurrentBitmap()
	{
		return adapter.getCurrentBitmap();
	}

	@Override
	protected View createToolbar()
	{
		// Items are added in order: share, detail (only when showDetail), delete; assigning
		// bottomBar lets toggleFullScreen hide its controls.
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
		//详情
		if (showDetail)
		{
			item = new ImageViewerToolbar.ToolbarItem();
			item.clickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onDetail();
					}
				};

			item.iconResId = R.drawable.reader_image_btn_detail;
			items.add(item);
		}
		//删除
		item = new ImageViewerToolbar.ToolbarItem();
		item.clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onDelete();
				}
			};

		item.iconResId = R.drawable.reader_image_btn_delete;
		items.add(item);

		bottomBar = new ImageViewerToolbar(activity, items);
		bottomBar.setVisibility(View.VISIBLE);
		bottomBar.setGravity(Gravity.BOTTOM);

		return bottomBar;
	}

	@Override
	protected void onShare()
	{
		String title = SkinUtils.getString2(com.tencent.mtt.intl.R.string.sharepage_share_pic_wording);
		// The share record carries the title, the current bitmap as thumbnail and the current path
		// as extra; the title string also goes in as the url.
		ShareInfo2 info = new ShareInfo2(1);

		info.setTitle(title).setThumbnail(getCurrentBitmap()).setExtra(getCurrentPath()).setQuality(3);
		info.setUrl(title);

		BrowserEngineManager.getInstance().postShareInfo(info);
	}

	@Override
	protected void onDetail()
	{
		// Opens the detail window only when there is a current path; its answer comes back through
		// onActivityResult under request code 123.
		String holder = getCurrentPath();
		if (holder != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("filePath", holder);
			bundle.putBoolean("showOpenDir", this.showOpenDir);
			FunctionWindowManager.getInstance().startWindowForResult(123, bundle, 123);
		}
	}

	@Override
	protected void onDelete()
	{
		// When the adapter flags the current image this way, only an explanatory dialog is shown
		// and nothing is deleted.
		if (adapter.isCurrentImage())
		{
			DialogBuilder builder = new DialogBuilder();
			builder.setTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.file_err_cannot_delete_4_4_file));
			builder.setMessage(SkinUtils.getString2(com.tencent.mtt.intl.R.string.file_err_cannot_delete_file));
			builder.addButton(SkinUtils.getString2(com.tencent.mtt.intl.R.string.ok), 1);
			final ConfigurableAlertDialog dialog = builder.create();
			if (dialog != null)
			{

				builder.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							switch (v.getId())
							{
								// Click id 100 just closes the dialog.
								case 100:
									dialog.dismiss();
									break;
							}
						}
					});

				dialog.show();
			}
		}
		else
		{
			DialogBuilder builder = new DialogBuilder();
			builder.setPositiveButton(activity.getResources().getString(com.tencent.mtt.intl.R.string.remove), 2);
			builder.setNegativeButton(activity.getString(com.tencent.mtt.intl.R.string.cancel), 3);
			final ConfigurableAlertDialog dialog = builder.create();

			if (dialog != null)
			{
				dialog.setClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							switch (v.getId())
							{
								case 100:
									{
										// After a successful delete an empty list closes the
										// viewer through onBack, otherwise the indicator is
										// refreshed and the dialog closed; a failed delete leaves
										// the dialog open.
										if (adapter.deleteCurrent())
										{
											int count = getImageCount();
											if (count == 0)
											{
												onBack();
											}
											else
											{
												showCurrentPosition();
												dialog.dismiss();
											}
										}
									}
									break;
								// Click id 101 closes the dialog without deleting.
								case 101:
									dialog.dismiss();
									break;
							}
						}
					});
				dialog.addMessageAligned(activity.getResources().getString(com.tencent.mtt.intl.R.string.reader_pic_delete_tip), true);
				dialog.show();
			}
		}
	}

	@Override
	public void onActivityResult(int requstCode, int resultCode, Intent data)
	{
		if (requstCode == 123 && data != null)
		{
			String oldFilePath = data.getStringExtra("oldFilePath");
			String newFilePath = data.getStringExtra("newFilePath");

			// Acts only when both paths are non-empty; the new file replaces the entry at the
			// current index.
			if (!TextUtils.isEmpty(oldFilePath) && !TextUtils.isEmpty(newFilePath))
			{
				File f = new File(newFilePath);
				adapter.replaceFile(getCurrentIndex(), f);
			}
		}
	}
}
