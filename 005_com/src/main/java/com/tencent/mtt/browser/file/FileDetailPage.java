/*
 * Shows a details page for one file or folder: type, size, modification time and location, plus an
 * APK version, video duration or folder contents for some kinds, and actions to rename, set as
 * ringtone or set as wallpaper. The constructor resolves an FSFileInfo, works out the file kind
 * and the location directory, paints the rows at once and queues message 2, which starts a
 * background load. When that load gathers new details it posts message 1, which rebuilds the rows
 * on the main thread. The FileObserver and visibility changes queue message 2 again, and loadState
 * keeps only one load running. Renames come back through onResultReceived and update the path, the
 * result Intent and the observer.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.thread.task.BackgroundTask;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.DialogWrapper;
import com.tencent.mtt.base.ui.dialog.DialogWrapperBuilder;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.utils.ApkUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.FileTypeUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.base.utils.WallpaperUtils;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

import java.io.File;
import java.util.ArrayList;

public class FileDetailPage extends com.tencent.mtt.browser.download.FileDetailPage implements View.OnClickListener
{
	protected Context context = null; 
	protected FSFileInfo fileInfo = null;
	
	protected File file = null;
	protected File parentDir = null;
	/**
	 * Kind code from AppFileHelper.getFileTypeCode, or 8 for a folder; onReset and the background
	 * load branch on 1 apk, 2 image, 3 video and 4 audio.
	 */
	protected byte fileKind = 0;
	protected String apkVersion = null;
	protected String movieDuration = null;
	protected String subfileCountText = null;
	protected long folderSize = 0;
	/**
	 * Read from the window extras; when false, the rename action is never added.
	 */
	private boolean showRename = true;

	/**
	 * Carries oldFilePath from construction, and newFilePath after a rename, back to the calling
	 * Activity.
	 */
	protected Intent resultIntent = null;

	/**
	 * Bound to the main looper, so messages sent from the background task or the FileObserver
	 * thread reach the UI on the main thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				onReset();
				refresh();
				break;
			case 2:
				// With loadState 0 a load starts. With 2 a load is running, so the request is
				// retried every 100 ms until it ends. With 1 a load is submitted but not started,
				// and the request is dropped because that load will still read the current file.
				if (loadState == 0)
				{
					rebuildContent();
				} else if (loadState != 1)
				{
					this.removeMessages(2);
					sendMessageDelayed(obtainMessage(2), 100);
				}
				break;
			case 3:
				// closes the window once the dialog is dismissed
				addTextRow(SkinUtils.getString2(R.string.file_err_file_not_exists), 0, 6);
				break;
			case 4:
				addTextRow(SkinUtils.getString2(R.string.file_err_cannot_rename_uploading_file), 0, 0);
				break;
			case 5:
				addTextRow(SkinUtils.getString2(R.string.file_err_cannot_rename), 0, 0);
				break;
			case 6:
				if (window != null)
					window.close();
				break;
			case 8:
				// The retry from setAsRingtone passes tryTwice false, so a path still missing from
				// the media store gets the failure toast instead of another retry.
				setAsRingtone((String)msg.obj, msg.arg1, false);
				break;
			}
		}
	};

	ConfigurableAlertDialog dialog = null;

	/**
	 * 0 is idle, 1 is submitted to FileTaskExecutor, 2 is running on the worker; message 2 reads
	 * it to avoid overlapping loads.
	 */
	protected byte loadState = 0;

	protected FileObserver fileObserver = null;

	public FileDetailPage(Context context, FunctionWindow2 fw)
	{
		super(context, fw);
		this.context = context;

		String filePath = null;
		Bundle bundle = fw.getExtras();
		if (bundle != null)
		{
			fileInfo = (FSFileInfo) bundle.getParcelable("fileInfo");
			filePath = bundle.getString("filePath");
			showRename = bundle.getBoolean("showRename", true);
		}
		
		// Falls back first to reading the path from disk, then to a stub holding only path and
		// name, so later code can rely on fileInfo being non-null; with no path, both fields are
		// empty strings.
		if (fileInfo == null)
		{
			if (!TextUtils.isEmpty(filePath))
				fileInfo = FSFileOpHelper.getFileInfo(new File(filePath));
			if (fileInfo == null)
			{
				fileInfo = new FSFileInfo();
				fileInfo.filePath = TextUtils.isEmpty(filePath) ? "" : filePath;
				fileInfo.fileName = TextUtils.isEmpty(filePath) ? "" : FileUtils.getFileName(filePath);
			}
		}

		resultIntent = new Intent();
		resultIntent.putExtra("oldFilePath", fileInfo.filePath);
		
		setTitle(SkinUtils.getString2(fileInfo.isDirectory ? 
				R.string.func_dir_info_title : R.string.func_file_info_title));
		
		// Must run before onReset, which reads fileKind, parentDir and subfileCountText.
		initFileState();

		onReset();
		refresh();

		startWatchingFile();
		
		StatManager2.getInstance().reportUserBehavior("N377");
	}

	private void initFileState()
	{
		file = new File(fileInfo.filePath);
		if (file.exists())
		{
			boolean parentDirSetFlag = false;
			StorageUtils.StorageInfo storageInfo = StorageUtils.getStorageInfo();
			// When the path is itself a primary or secondary storage root, the location row shows
			// the root itself rather than the directory above it.
			if (storageInfo.hasPrimary && storageInfo.primaryPath.equals(fileInfo.filePath))
			{
				parentDirSetFlag = true;
				parentDir = file;
			}
			if (storageInfo.secondaryCount > 0)
			{
				for (String path : storageInfo.secondaryPaths)
				{
					if (path.equals(fileInfo.filePath))
					{
						parentDirSetFlag = true;
						parentDir = file;
						break;
					}	
				}
			}
			if (!parentDirSetFlag)
				parentDir = file.getParentFile();
			
			// 8: folder
			fileKind = file.isDirectory() ? (byte) 8 : AppFileHelper.getFileTypeCode(fileInfo.fileName);
				

			apkVersion = fileInfo.appVersion;

			if (fileInfo.isDirectory)
				subfileCountText = "0" + SkinUtils.getString2(R.string.file_detail_subfile_count);
		}
		// Replaces any pending load request with one immediate request.
		handler.removeMessages(2);
		handler.obtainMessage(2).sendToTarget();
	}

	public void rebuildContent()
	{
		// Marked as submitted before the task starts; the worker switches it to 2 when it runs.
		loadState = 1;

		FileTaskExecutor.getInstance().submit(new BackgroundTask()
		{
			@Override
			public void doWork()
			{
				loadState = 2;

				// A file that has vanished brings up the not-exists dialog, and dismissing that
				// dialog closes the window.
				if (!file.exists())
				{
					handler.sendEmptyMessage(3);
					loadState = 0;
				} else
				{
					boolean valid = false;
					// 1: apk
					if (fileKind == 1)
					{
						if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath))
						{
							apkVersion = ApkUtils.getVersionName(context, fileInfo.filePath);
						}
						valid = true;
					}
					// 3: video
					else if (fileKind == 3)
					{
						IQbVideoManager manager = VideoPlayerManager.getInstance().getQbVideoManager();
						// The reported duration is divided by 1000 before being split as seconds;
						// with no manager it is 0, which leaves the dashes placeholder in the row.
						long duration = manager != null ? 
								(manager.getVideoTotalDuration(fileInfo.filePath)/1000) : 0;
						
                        if (duration <= 0)
                        {
                            movieDuration = null;
                        }
                        else
                        {
                            String formatter = "%02d:%02d:%02d";
                            // Splits seconds into hours, minutes and seconds whatever the variable
                            // names say; for example 3725 gives 1, 2 and 5, formatted as 01:02:05.
                            int dsec = (int) (duration / 3600);
                            int dmin = (int) ((duration % 3600) / 60);
                            duration %= 60;
                            movieDuration = String.format(formatter, dsec, dmin, duration);
                        }
                        valid = true;
					}
					else if (fileInfo.isDirectory)
					{
						// counts holds total size, file count and folder count in that order; a
						// null result reads as an empty folder.
						long[] counts = FSFileOpHelper.getFolderStats(file);
						folderSize = counts == null ? 0 : counts[0];
						long fileCount = counts == null ? 0 : counts[1];
						long folderCount = counts == null ? 0 : counts[2];
						
						StringBuilder sb = new StringBuilder();
						// Files are listed when present or when there are no folders, so an empty
						// folder still reads 0 files. 3 files and 2 folders give both parts joined
						// by the full-width comma, and 0 files with 2 folders give only the folder
						// part.
						if (fileCount > 0 || folderCount == 0)
							sb.append(fileCount)
								.append(SkinUtils.getString2(R.string.file_detail_subfile_count));
						if (fileCount > 0 && folderCount > 0)
							sb.append("，");
						if (folderCount > 0)
							sb.append(folderCount)
								.append(SkinUtils.getString2(R.string.file_detail_subfolder_count));
						subfileCountText = sb.toString();
						valid = true;
					}

					// Only APKs, videos and folders gather extra details, so other files never
					// trigger a redraw from here.
					if (valid)
						handler.obtainMessage(1).sendToTarget();

					// The state returns to idle here, and also in the missing file branch above.
					loadState = 0;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops the watch so no events arrive for a destroyed page.
		if (fileObserver != null)
			fileObserver.stopWatching();
		
		super.onDestroy();
	}
	
	@Override
	public void onReset()
	{
		// Rebuilds every info row and action from the current state; it runs at construction and
		// on message 1.
		String fileName = fileInfo.fileName;
		if (TextUtils.isEmpty(fileName))
			fileName = SkinUtils.getString2(R.string.unknown_file_name);
		
		setTitle(fileName);

		clearInfo();
		if (!fileInfo.isDirectory)
			addInfo(R.string.file_type, AppFileHelper.getFileTypeTitle(fileName));
		else
			addInfo(R.string.func_dir_info_include, subfileCountText);
			
		// 1: apk
		if (fileKind == 1)
		{
			addInfo(R.string.func_file_info_apk_version, TextUtils.isEmpty(apkVersion) ? SkinUtils.getString2(R.string.unknown) : apkVersion);
		}
		// 3: video
		if (fileKind == 3)
		{
			addInfo(R.string.func_file_info_movie_duration, TextUtils.isEmpty(movieDuration) ? "--:--:--" : movieDuration);
		}
		if (!fileInfo.isDirectory)
			addInfo(R.string.size, StringUtils.getSizeString(fileInfo.fileSize));
        else
			addInfo(R.string.size, StringUtils.getSizeString(folderSize));
		addInfo(R.string.func_file_info_modified_date, formatTime(fileInfo.modifiedTime));
		addInfo(R.string.location, parentDir != null ? StorageUtils.getDisplayPath(parentDir.getAbsolutePath()) : "");

		clearActions();
		// Action ids 16, 18 and 19 are the cases onClick switches on; rename is left out for paths
		// that FSFileOpHelper reports as locked.
		if (showRename && !FSFileOpHelper.getInstance().isFileLocked(fileInfo.filePath))
			addAction(R.string.func_file_info_rename, 16);

		// 4: audio
		if (fileKind == 4)
			addAction(R.string.func_file_set_ringtone, 18);
		// 2: image
		if (fileKind == 2 && !AppFileHelper.isFileType(fileInfo.fileName, FileTypeUtils.FileKind.FILE_EXT_GIF))
			addAction(R.string.func_file_set_wallpaper, 19);
		
		
	}

	@Override
	public void refresh()
	{
		super.refresh();

		// Runs after super.refresh, and disables the rename action for paths StorageUtils marks as
		// restricted.
		if (showRename && StorageUtils.isRestrictedPath(fileInfo.filePath))
			setActionEnabled(SkinUtils.getString2(R.string.func_file_info_rename), false);
	}

	public void setAsRingtone(final String path, final int type, final boolean tryTwice) {
        String typeText = null;
        boolean ok = false;
        boolean showToast = true;
        
        // The first three entries name ringtone, alarm and notification in that order. An unknown
        // type leaves key null, skips the media store and shows the failure toast with null text.
        String[] types = SkinUtils.getStringArray2(R.array.ringtone_setting_types);
    	String key = null;
        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
        	typeText = types[0];
        	key = MediaStore.Audio.Media.IS_RINGTONE;
            break;
        case RingtoneManager.TYPE_ALARM:
        	typeText = types[1];
        	key = MediaStore.Audio.Media.IS_ALARM;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
        	typeText = types[2];
        	key = MediaStore.Audio.Media.IS_NOTIFICATION;
            break;
        }
        
        if (key != null) {
            Cursor cursor = null;
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Finds the media store row whose DATA column equals the path; a file that has not
                // been indexed has no row.
                cursor = context.getContentResolver().query(uri, null, 
                		MediaStore.Audio.Media.DATA + "=?", new String[] { path }, MediaStore.Audio.Media._ID);
                if (cursor != null && cursor.moveToFirst())
                {
                	// Column 0 of the first row, ordered by _ID, is parsed as the row id for the
                	// content URI.
                	String id = cursor.getString(0);
	                ContentValues values = new ContentValues();
	                // Marks the row with the chosen flag and with IS_MUSIC before pointing the
	                // system default at it.
	                values.put(key, true);
	                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
	                context.getContentResolver().update(uri, values, MediaStore.Audio.Media.DATA + "=?", new String[] { path });
                	uri = ContentUris.withAppendedId(uri, Long.valueOf(id));
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
                    
                    ok = true;
                }
                else if (tryTwice)
                {
                	// retry once after a delay, without a toast for now
                	handler.obtainMessage(7, path).sendToTarget();
                	// Message 8 re-enters this method after 5 seconds with tryTwice false, so the
                	// lookup runs once more and that second attempt shows the toast.
                	handler.sendMessageDelayed(handler.obtainMessage(8, type, 0, path), 5000);
                	showToast = false;
                }
            }
            catch (Exception e)
            {
            	// Any exception, including a row id that does not parse, ends with the failure
            	// toast.
            	ok = false;
            	showToast = true;
            }
            finally
            {
            	if (cursor != null)
            		cursor.close();
            }
        }
        if (showToast) {
            ToastUtils.show(SkinUtils.getFormattedString(
            		ok ? R.string.set_ringtone_successful
            		: R.string.set_ringtone_failed, 
                    new Object[] { typeText }), Toast.LENGTH_LONG);
        }
    }

	@Override
	public void onResultReceived(int requestCode, int resultCode, Intent intent)
	{
		// 201 hands the wallpaper result to WallpaperUtils; 124 is the rename window that onClick
		// starts.
		if (requestCode == 201)
		{
			if (context != null && context instanceof Activity)
				WallpaperUtils.handleResult((Activity) context);
		}else if (requestCode == 124)
		{
			if (intent != null)
			{
				String newName = intent.getStringExtra("newFileName");
				
				// A rename happens only for a non-empty, changed name on a file that still exists,
				// and the new file stays in parentDir.
				if (!TextUtils.isEmpty(newName) && !fileInfo.fileName.equals(newName) && file.exists())
				{
					// On success the state is updated and message 1 redraws the page; on failure
					// message 5 shows the cannot-rename dialog.
					if (FileUtils.renameTo(file, new File(parentDir, newName)))
					{
						renameFile(newName);
						handler.obtainMessage(1).sendToTarget();
					}
					else
					{
						handler.sendEmptyMessage(5);
					}
				}
			}
		}
	}

	public void renameFile(String newFileName)
	{
		file = new File(parentDir, newFileName);

		fileInfo.filePath = file.getAbsolutePath();
		fileInfo.fileName = newFileName;

		if (AppFileHelper.isMediaFile(fileInfo.fileName))
		{
			ArrayList<File> scanFileList = new ArrayList<File>();
			scanFileList.add(file);
		}

		resultIntent.putExtra("newFilePath", fileInfo.filePath);
		// The result is stored on the Activity at once, so the caller gets the new path whenever
		// this page closes.
		finishWithResult(resultIntent);

		// The old observer watched the previous path, so a new one is created on the renamed file.
		startWatchingFile();
	}

	protected void startWatchingFile()
	{
		if (fileObserver != null)
			fileObserver.stopWatching();
		
		// Covers content changes, entries created, deleted or moved inside a folder, and deletion
		// or moving of the watched path itself.
		final int changeMask = FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
				| FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;
		fileObserver = new FileObserver(fileInfo.filePath, changeMask)
		{
			@Override
			public void onEvent(int event, String path)
			{
				// onEvent runs on the observer's own thread and only posts messages to the main
				// looper; pending requests are replaced by one request 100 ms later, so a burst of
				// events causes a single reload.
				if ((event & changeMask) != 0)
				{
					handler.removeMessages(2);
					handler.sendMessageDelayed(handler.obtainMessage(2), 100);
				}
			}
		};
		fileObserver.startWatching();
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		// Resumes watching on every visibility change and asks for a fresh load so the rows match
		// the file's current state.
		fileObserver.startWatching();

		handler.removeMessages(2);
		handler.obtainMessage(2).sendToTarget();
		
		super.onVisibilityChanged(visible);
	}

	public void addTextRow(String text, final int msgWhat, final int dismissMsg)
	{
		// Only one dialog is shown at a time; an earlier one is dismissed first, which still runs
		// its own dismiss listener.
		if (dialog != null)
			dialog.dismiss();

		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(text);
		builder.setTitle((String) null);
		builder.setPositiveButton(R.string.ok);
		// With msgWhat 0 the OK button posts nothing; otherwise the button with id 100 posts
		// msgWhat.
		if (msgWhat != 0)
		{
			builder.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
					// positive button
					case 100:
						handler.sendEmptyMessage(msgWhat);
						break;
					}
				}
			});
		}
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				FileDetailPage.this.dialog = null;
				// dismissMsg is sent on any dismissal, including the OK button and replacement by
				// a newer dialog; 6 closes the window.
				if (dismissMsg != 0)
				{
					handler.sendEmptyMessage(dismissMsg);
				}
			}
		});
		dialog.show();
	}

	protected void finishWithResult(Intent intent)
	{
		// Only an Activity context receives the result; any other context is skipped.
		if (context != null && context instanceof Activity)
			((Activity) context).setResult(Activity.RESULT_CANCELED, intent);
	}

	@Override
	public void onClick(View v)
	{
		if (v == null)
			return;

		switch (v.getId())
		{
		// rename
		case 16:
			String path = fileInfo.filePath;
			// The rename window receives the parent path and the current name, and reports back
			// under request code 124.
			if (new File(path).exists())
			{
				Bundle bundle = new Bundle();
				bundle.putString("fileParentPath", FileUtils.getFileParentPath(fileInfo.filePath));
				bundle.putString("fileName",fileInfo.fileName);
				FunctionWindowManager.getInstance().startWindowForResult(124, bundle, 124);
			}
			else
			{
				ToastUtils.show(R.string.file_err_file_not_exists, Toast.LENGTH_SHORT);
			}
			break;
			
		// set as ringtone
		case 18:
	    	String[] types = SkinUtils.getStringArray2(R.array.ringtone_setting_types);
		    final DialogWrapperBuilder builder = new DialogWrapperBuilder();
		    builder.setTitle(SkinUtils.getString2(R.string.func_file_ringtone_picker_title));
	        builder.setItems(types);
	        // The last item is the cancel entry; indexes 0 to 2 map to ringtone, alarm and
	        // notification, and tryTwice true allows one delayed retry.
	        builder.setCancelIndex(types.length - 1);
	        final DialogWrapper dialog = builder.build();
	        dialog.setItemTextColor(0, SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
	        dialog.setItemTextColor(1, SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
	        dialog.setItemTextColor(2, SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
        	dialog.setClickListener(new ItemSelectListener()
            {
                @Override
                public void onItemSelected(int index)
                {
                    switch (index)
                    {
                    case 0:
                        setAsRingtone(fileInfo.filePath, RingtoneManager.TYPE_RINGTONE, true);
                        break;
                    case 1:
                        setAsRingtone(fileInfo.filePath, RingtoneManager.TYPE_ALARM, true);
                        break;
                    case 2:
                        setAsRingtone(fileInfo.filePath, RingtoneManager.TYPE_NOTIFICATION, true);
                        break;
                    case 3:
                        dialog.dismiss();
                        return;
                    }
                    dialog.dismiss();
                }
            }); 
        	dialog.show();
			break;			
		// set as wallpaper
		case 19:
			// Passes the current File, which renameFile keeps up to date.
			WallpaperUtils.setWallpaper(file, true);
			break;
			
		}
	}
}
