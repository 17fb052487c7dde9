/*
 * Hosts the full-screen image viewer as function window 115. Static helpers pack a launch Bundle
 * under "key_img_type" and related keys and ask FunctionWindowManager to start window 115. The
 * constructor then forces full-screen window flags, builds an empty vertical content area and, in
 * showInitialContent, chooses a browser from the type code: a URL list, bitmap share, QR share,
 * file list, upload list or empty view. That browser becomes currentViewer, which later receives
 * back, activity-result and destroy handling. Bitmaps, URL lists and FileInfo lists arrive through
 * the ImageViewerState singleton rather than the Bundle. Closing restores the saved flags, clears
 * that state and, for an upload browser, finishes with a result instead of closing the window.
 */
package com.tencent.mtt.external.imageviewer;

import MTT.FileInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.ToggleState;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageViewerWindow extends ToggleState implements FunctionPage, ImageViewerListener
{
	private ShareInfo2 shareHandler;
	private int imageType;
	private FunctionWindow2 functionWindow = null;
	private Activity activity = null;
	private ThemedFrameLayout container = null;
	protected ThemeLinearLayout contentView = null;

	private ImageBrowserBase currentViewer = null;

	public int savedFlags = 0;
	public int currentFlags = 0;
	
	private boolean autoHide = true;

	public ImageViewerWindow(Activity a, FunctionWindow2 fw)
	{
		activity = a;
		functionWindow = fw;
		if (functionWindow != null) {
			this.functionWindow.setUseAnimation(false);
		}
		
	    fw.setFullScreen(true);
	    // Flags are saved before the window is changed so restoreWindowFlags can put them back.
	    // initViews must run before showInitialContent because every viewer is built into
	    // contentView.
	    applyFullscreenFlags();
	    initViews();
	    showInitialContent();
	}

	public static String getPathFromUrl(String imgUrl)
	{
		String path = null;
		try
		{
			URL url = new URL(imgUrl);
			path = url.getPath();
		}
		catch (Exception e)
		{
		}
		return path;
	}

	public static boolean isFileUrl(String imgUrl)
	{
		if (TextUtils.isEmpty(imgUrl))
			return false;
		return imgUrl.startsWith("file:///");
	}

	public static void openImage(String url)
	{
		// Local files open without a referrer; other URLs use the current page's URL as referrer.
		if (isFileUrl(url))
		{
			String localPath = getPathFromUrl(url);
			openLocalFile(localPath);
		}
		else
			showImageUrl(url, getCurrentPageUrl());
	}

	public static void showImageUrl(String url, String refer)
	{
		if (isFileUrl(url))
		{
			String localPath = getPathFromUrl(url);
			openLocalFile(localPath);
		}
		else
		{
			Bundle options = new Bundle();
			// Type 1 is read back in showInitialContent as a single URL with an optional referrer.
			options.putInt("key_img_type", 1);
			options.putString("key_img_url", url);
			if (refer != null)
				options.putString("key_img_refer", refer);
			options.putBoolean("fullscreen", true);
			FunctionWindowManager.getInstance().startWindowInternal(115, options, true, true);
		}
	}

	public static String getCurrentPageUrl()
	{
		String refer = null;
		// The referrer stays null when there is no current window or page.
		com.tencent.mtt.browser.page.WebPageView win = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
		PageController currentW = win != null ? win.getCurrentPage() : null;
		if (currentW != null)
			refer = currentW.getUrl();
		return refer;
	}
	
	public static boolean isDataUrl(String url)
	{
		if (TextUtils.isEmpty(url))
			return false;
		return url.startsWith("data:");
	}

	/** Whether {@code url} is a data URL carrying base64 image bytes. */
	public static boolean isBase64ImageUrl(String url)
	{
		return isDataUrl(url) && getBase64Prefix(url) != null;
	}

	public static String getBase64Prefix(String url)
	{
		String prefix = null;
		if (!TextUtils.isEmpty(url))
		{
			final String B64_FLAG = ";base64,";
			// For "data:image/png;base64,<data>" this returns everything up to and including the
			// comma, and null when ";base64," is absent.
			int pos = url.indexOf(B64_FLAG);
			if (pos != -1)
				prefix = url.substring(0, pos + B64_FLAG.length());
		}
		return prefix;
	}

	public static void openLocalFile(String path)
	{
		// A single path becomes a one-entry list opened at index 0 with both detail options off.
		ArrayList<FSFileInfo> list = new ArrayList<FSFileInfo>();
		FSFileInfo fi = new FSFileInfo();
		fi.filePath = path;
		list.add(fi);
		openFileList(list, 0, false, false);
	}

	public static void openFileList(ArrayList<FSFileInfo> files, int index, boolean showDetail,
			boolean showDetailSdcard)
	{
		// A null or empty list opens nothing.
		if ((files == null) || (files.size() < 1))
			return;

		Bundle options = new Bundle();
		options.putInt("key_img_type", 6);
		options.putInt("key_img_index", index);
		options.putBoolean("key_img_show_detail", showDetail);
		options.putBoolean("key_img_show_detail_sdcard", showDetailSdcard);
		// Type 6 carries its files in the Bundle as parcelables, unlike types 2 to 5, which read
		// ImageViewerState.
		options.putParcelableArrayList("key_img_files", files);
		options.putBoolean("fullscreen", true);
		FunctionWindowManager.getInstance().startWindowInternal(115, options, true, true);
	}

	private Window getHostWindow()
	{
		// The constructor's activity is preferred; otherwise the activity is looked up by window
		// id 115.
		Activity act = null;
		Window window = null;
		if (activity != null)
			act = activity;
		else
			act = FunctionWindowManager.getInstance().getActivityByWindowId(115);
		if (act != null)
			window = act.getWindow();
		return window;
	}

	private void applyFullscreenFlags()
	{
		// Reads the constructor's activity directly, so it must be non-null when the window is
		// built.
		Window win = activity.getWindow();
		if ((win != null) && (win.getAttributes() != null))
		{
			WindowManager.LayoutParams lp = win.getAttributes();
			// restoreWindowFlags writes this whole value back, replacing every flag set since.
			savedFlags = lp.flags;
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			lp.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			win.setAttributes(lp);
		}
	}

	public void restoreWindowFlags()
	{
		Window win = getHostWindow();
		if ((win != null) && (win.getAttributes() != null))
		{
			WindowManager.LayoutParams lp = win.getAttributes();
			// Records the flags in force at close before they are replaced.
			currentFlags = lp.flags;
			lp.flags = savedFlags;
			win.setAttributes(lp);
		}
	}

	private void initViews()
	{
		container = new ThemedFrameLayout(activity);
		functionWindow.setContentView(container);
		contentView = new ThemeLinearLayout(activity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// contentView, inside the frame set as the window content, is the parent every viewer
		// below is attached to.
		container.addView(contentView, params);
		contentView.setOrientation(LinearLayout.VERTICAL);

		functionWindow.setToolBarVisible(false);
		FunctionContainer.ContainerStyle style = new FunctionContainer.ContainerStyle();
		style.showTitle = false;
		style.showShadow = false;
		// The same style, with no title and no shadow, is passed for both slots.
		functionWindow.setStyles(style, style);

		functionWindow.setImmersive(true);
		functionWindow.applyStyles();
	}

	private void showInitialContent()
	{
		Bundle options = functionWindow.getExtras();
		
		// A missing type reads as 0 and reaches the default branch, which shows the empty viewer.
		imageType = options.getInt("key_img_type");
		switch (imageType)
		{
			case 1:	{
					String url = options.getString("key_img_url");
					String refer = options.getString("key_img_refer");
					showSingleUrl(url, refer);
					break;
				}
			case 2: {
					int startIndex = options.getInt("key_img_index", 0);
					// A null URL list here makes showUrlList return without creating a viewer, so
					// currentViewer stays null.
					LinkedList<String> urls = ImageViewerState.getInstance().urls;
					ImageViewerState.getInstance().setListener(this);
					showUrlList(urls, startIndex, options.getString("key_img_refer"));
					break;
				}
			case 3: {
					Bitmap bitmap = ImageViewerState.getInstance().bitmap;
					shareHandler = ImageViewerState.getInstance().shareHandler;
					showBitmap(bitmap);
					break;
				}
			case 4: {
					Bitmap bitmap = ImageViewerState.getInstance().bitmap;
					shareHandler = ImageViewerState.getInstance().shareHandler;
					// Type 4 passes the stored share info to a QR share controller; type 3 shows
					// the bitmap alone.
					showBitmapWithShare(bitmap);
					break;
				}
			case 5: {
					ArrayList<FileInfo> files = ImageViewerState.getInstance().fileInfos;
					int startIndex = options.getInt("key_img_index", 0);
					showFileInfos(files, startIndex);
					break;
				}
			case 6: {
					ArrayList<FSFileInfo> files = options.getParcelableArrayList("key_img_files");
					int startIndex = options.getInt("key_img_index", 0);
					boolean showDetail = options.getBoolean("key_img_show_detail");
					boolean showDetailSdcard = options.getBoolean("key_img_show_detail_sdcard");
					showFileListWithDetail(files, startIndex, showDetail, showDetailSdcard);
					break;
				}
			case 7: {
					options.getString("key_img_path");
					// Type 7 always starts at index 0, with detail and open-folder options off.
					ArrayList<FSFileInfo> files = options.getParcelableArrayList("key_img_files");
					showFileList(files);
					break;
				}
			default:
				showEmptyViewer();
		}
	}

	public void showFileList(ArrayList<FSFileInfo> files)
	{
		// Unlike showUrlList, an empty input still shows the empty viewer.
		if ((files == null) || (files.size() < 1))
		{
			showEmptyViewer();
			return;
		}

		// Opening an ImageUploadBrowser changes closing: dismissFileViewer finishes it with a
		// result instead of closing the window.
		ImageUploadBrowser viewer = new ImageUploadBrowser(activity, contentView, this);
		viewer.setImages(files, 0);
		viewer.setShowDetail(false);
		viewer.setShowOpenDir(false);
		viewer.show();
		currentViewer = viewer;
	}
	
	public void showFileListWithDetail(ArrayList<FSFileInfo> files, int startIndex, boolean showDetail, boolean showDetailSdcard)
	{
		if ((files == null) || (files.size() < 1))
		{
			showEmptyViewer();
			return;
		}

		ImageFileBrowser viewer = new ImageFileBrowser(activity, contentView, this);
		viewer.setImages(files, startIndex);
		viewer.setShowDetail(showDetail);
		viewer.setShowOpenDir(showDetailSdcard);
		viewer.show();
		currentViewer = viewer;
	}

	public void showFileInfos(ArrayList<FileInfo> files, int startIndex)
	{
		if ((files == null) || (files.size() < 1))
		{
			showEmptyViewer();
			return;
		}

		// Null entries and entries without a url are dropped, so startIndex counts positions in
		// the filtered list: with the second of three entries skipped, index 1 shows the third
		// file.
		LinkedList<String> imgUrls = new LinkedList<String>();
		for (FileInfo fi : files)
		{
			if ((fi != null) && (fi.url != null))
				imgUrls.add(fi.url);
		}

		ImageUrlBrowser viewer = new ImageUrlBrowser(activity, contentView, this);
		viewer.setImagePaths(imgUrls, startIndex);
		viewer.setCanSave(true);
		// The full FileInfo list goes to the viewer alongside the extracted URLs.
		viewer.addFileInfos(files);
		viewer.show();
		currentViewer = viewer;
	}

	private void showSingleUrl(String url, String referUrl)
	{
		// One URL becomes a one-entry list starting at index 0.
		LinkedList<String> list = new LinkedList<String>();
		list.add(url);
		showUrlList(list, 0, referUrl);
	}

	private void showBitmap(Bitmap bitmap)
	{
		ImageShareController viewer = new ImageShareController(activity, contentView, this);
		viewer.setBitmap(bitmap);
		viewer.show();
		currentViewer = viewer;
	}

	private void showBitmapWithShare(Bitmap bitmap)
	{
		QrShareController viewer = new QrShareController(activity, contentView, this);
		viewer.setBitmap(bitmap);
		viewer.setShareInfo(shareHandler);
		viewer.show();
		currentViewer = viewer;
	}

	private void showEmptyViewer()
	{
		NoImageView viewer = new NoImageView(activity, contentView, this);
		viewer.show();
		currentViewer = viewer;
	}

	public void showUrlList(LinkedList<String> list, int startIndex, String referUrl)
	{
		// An empty or null list returns without a viewer and leaves currentViewer unchanged.
		if ((list == null) || (list.size() < 1))
			return;
		ImageUrlBrowser viewer = new ImageUrlBrowser(activity, contentView, this);
		viewer.setImagePaths(list, startIndex);
		viewer.setFilePath(referUrl);
		viewer.show();
		currentViewer = viewer;
	}
	
	public static boolean isImageFile(String filePath, String actionUrl, String mimeType)
	{
		boolean isImage = false;
		if (!TextUtils.isEmpty(filePath))
		{
			// An "image/" MIME type decides on its own; otherwise the extension is checked after
			// lowercasing, so "A.JPG" with no MIME type counts as an image. An empty path is never
			// an image, whatever the MIME type.
			if ((mimeType != null) && mimeType.startsWith("image/"))
			{
				isImage = true;
			}
			else
			{
				String lowerCasePath = filePath.toLowerCase();
				if ((lowerCasePath.toLowerCase().endsWith(".png"))
					|| (lowerCasePath.toLowerCase().endsWith(".jpg"))
					|| (lowerCasePath.toLowerCase().endsWith(".jpeg"))
					|| (lowerCasePath.toLowerCase().endsWith(".bmp"))
					|| (lowerCasePath.toLowerCase().endsWith(".gif"))
					|| (lowerCasePath.toLowerCase().endsWith(".x-icon")))
					isImage = true;
			}
		}
		return isImage;
	}

	@Override
	public boolean onBackKey(int inputId)
	{
		// Back is always consumed and closes the viewer.
		closeViewer(null);
		return true;
	}

	public void closeViewer(View view)
	{
		// Flags are restored and shared state cleared before either closing path runs.
		restoreWindowFlags();
		ImageViewerState.getInstance().clear();
		// An upload browser is finished with a result; any other viewer closes the function
		// window.
		boolean dismissedFileViewer = dismissFileViewer(true);
		if (!dismissedFileViewer)
			functionWindow.close();
	}

	private void releaseContent()
	{
		functionWindow.release();
		// The viewer's pager is reset after the window is released, and the reference is dropped.
		if (currentViewer != null)
		{
			currentViewer.resetPager();
			currentViewer = null;
		}
	}

	private boolean dismissFileViewer(boolean reverse)
	{
		boolean bRet = false;
		// The instanceof test is false for null, so the explicit null check adds nothing.
		if ((currentViewer != null) && (currentViewer instanceof ImageUploadBrowser))
		{
			ImageUploadBrowser v = (ImageUploadBrowser) currentViewer;
			v.finishWithResult(reverse);
			bRet = true;
		}

		return bRet;
	}

	public int getWindowId()
	{
		return 115;
	}

	@Override
	public void onFocusChanged(boolean hasFocus)
	{
	}
	
	@Override
	public void onPause()
	{
	}

	@Override
	public void onVisibilityChanged(boolean isVisible)
	{
		// Only while a video is active is the active video window's state refreshed.
		if (EngineConfig.getInstance().isVideoActive())
		{
			WebPageContainer vw = BrowserEngineManager.getInstance().getActiveVideoWindow();
			if (vw != null)
				vw.updateVideoState();
		}
	}

	@Override
	public void onDestroy()
	{
		releaseContent();
	}

	@Override
	public boolean isBackEnabled()
	{
		// Each call toggles the viewer's full-screen mode as a side effect and always reports back
		// as enabled.
		if (currentViewer != null)
			currentViewer.toggleFullScreen();
		return true;
	}

	@Override
	public void onSizeChanged(int width, int height)
	{
	}

	@Override
	public void onResultReceived(int requestCode, int resultCode, Intent data)
	{
		// Activity results are forwarded to the current viewer and dropped when there is none.
		if (currentViewer != null)
			currentViewer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean isTinted()
	{
		return false;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
	}

}
