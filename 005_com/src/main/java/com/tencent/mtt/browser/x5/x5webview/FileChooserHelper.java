/*
 * Serves a web page's file input: it reads the accepted type and capture hint, registers a
 * callback with the engine's file picker, then starts a camera, camcorder, sound-recorder or
 * general content intent through the window manager, each with its own request code. Picked paths
 * come back through the callback built in requestFilePaths and go through deliverFileUris, which
 * turns them into Uri values for the page's ValueCallback. Image capture also stores its target
 * file path in FileChooserState.capturedImagePath, which openFileChooser clears first so an
 * earlier capture's path is not reused. Without external storage no intent starts; a dialog is
 * shown and the callback gets null.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.picker.FilePickCallback;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.util.List;

public class FileChooserHelper {
	
	/**
	 * acceptType must not be null because indexOf is called on it. When it has no ';' the capture
	 * argument is used as given, with null turned into "". When it has a ';', capture is read from
	 * a "capture=" pair inside acceptType and the passed value is ignored.
	 */
	public static void openFileChooser(final Context context, final ValueCallback<Uri[]> filePathCallback,
			String acceptType, String capture, boolean multiMode) {
		
		// 文件过滤类型
		final String fileFilter;
		if (-1 == acceptType.indexOf(";")) {
			if (null != capture) {
				fileFilter = acceptType;
			} else { 
				fileFilter = acceptType;
				capture = "";
			}
		} else {
			String[] values = acceptType.split(";");
            fileFilter = values[0];
            
            capture = "";
            for (String value : values) {
                String[] pairs = value.split("=");
                if (pairs.length == 2 && "capture".equals(pairs[0])) {
                    capture = pairs[1];
                }
            }
		}
	    FileChooserState.capturedImagePath = null;
        
        if (FileUtils.hasSDcard()) {
            // The picker callback is registered before any intent starts, so results from
            // whichever branch runs reach deliverFileUris. The whole acceptType, not just
            // fileFilter, is passed as the filter, and directories cannot be picked.
            requestFilePaths(filePathCallback, false, multiMode, acceptType);
            
            if (fileFilter.equals("image/*") && capture.equals("camera")) {
            	// 图片
                    Intent captureIntent = createImageCaptureIntent();
                    FunctionWindowManager.getInstance().startActivityForResult(captureIntent, 104);
            } else if (fileFilter.equals("video/*") && capture.equals("camcorder")) {
            	// 视频
	            	Intent captureIntent = createVideoCaptureIntent();
					if (captureIntent != null) {
						// If no activity can handle video capture, the method returns without
						// starting anything.
						List<ResolveInfo> resolveInfo = IntentUtils2.queryActivities(context, captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
						if ((resolveInfo == null) || resolveInfo.isEmpty()) {
							return;
						}
						FunctionWindowManager.getInstance().startActivityForResult(captureIntent,
								106);
					}
            } else if (fileFilter.equals("audio/*") && capture.equals("microphone")) {
            	// 音频
                    Intent captureIntent = createAudioCaptureIntent();
                    FunctionWindowManager.getInstance().startActivityForResult(captureIntent, 105);
            } else {
				// Any other combination opens a content picker for every MIME type.
				Intent intent = createFileIntent();
				FunctionWindowManager.getInstance().startActivityForResult(intent, 107);
            }
        } else {
            new DialogBuilder()
                    .setTitle((String) null)
                    .setMessageRes(R.string.file_picker_sdcard_not_exist)
                    .addButton(R.string.ok, 1)
                    .show();
	    	// Answering null lets the page finish its pending file request.
	    	if (null != filePathCallback) {
	    		filePathCallback.onReceiveValue(null);
	    	}
        }
	}
	
    private static void requestFilePaths(final ValueCallback<Uri[]> filePathCallback,
    		boolean supportDir, boolean supportMultiMode, String filter) {
        FilePickCallback callback = new FilePickCallback() {
            @Override
            public void onFilesPicked(String[] filePaths) {
                deliverFileUris(filePathCallback, filePaths);
            }
        };
        
        EngineConfig.getInstance().setSupportDirectory(supportDir);
        EngineConfig.getInstance().pickFiles(callback, supportMultiMode, filter);
    }

    /**
     * A null or empty filePaths delivers a null array, not an empty one. Otherwise each path is
     * parsed into a Uri at the same index and null entries stay null, e.g. {"/a.jpg", null} gives
     * [Uri for /a.jpg, null]. Nothing happens when the callback is null.
     */
    static void deliverFileUris(ValueCallback<Uri[]> filePathCallback, String[] filePaths) {
		if (null != filePathCallback) {
			int count = (filePaths != null && filePaths.length > 0) ? filePaths.length : 0;
			Uri[] uri = (count == 0 ? null : new Uri[count]);

			for (int i = 0; i < count; i++) {
				if (null != filePaths[i]) {
					uri[i] = Uri.parse(filePaths[i]);
				} else {
					uri[i] = null;
				}
			}

			filePathCallback.onReceiveValue(uri);
		}
	}
    
    @TargetApi(8) 
    private static Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int apiVersion = 0;
        File cameraPath = null; 
        
        try {
           // Build.VERSION.SDK is a string. If it does not parse, apiVersion stays 0 and the pre-8
           // branch runs, so cameraPath is set either way.
           apiVersion = Integer.parseInt(Build.VERSION.SDK);   //String to int
        } catch (NumberFormatException e) {
        	
        }
        
        // From API 8 the public DCIM directory is used; older versions build DCIM under the
        // external storage root by hand. Both paths end in the same qbxbrowser_pic subfolder.
        if (apiVersion >= 8) {
      	  File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
      	  cameraPath = new File(cameraDir.getAbsolutePath() + File.separator + "qbxbrowser_pic");
        }
        
        //2.2以前的版本
        if(apiVersion < 8) {
    	  File cameraDir = Environment.getExternalStorageDirectory();
    	  cameraDir = new File(cameraDir.getAbsolutePath() + "/DCIM");
    		  cameraPath = new File(cameraDir.getAbsolutePath() + File.separator + "qbxbrowser_pic");
        }
        
        // The folder is created when absent so the capture app has a place to write into.
        if(!cameraPath.exists()) {
      	  cameraPath.mkdirs();
        }
        
        // The file is named with System.currentTimeMillis() followed by ".jpg". The full path is
        // kept in FileChooserState, and the same file is passed to the camera as EXTRA_OUTPUT.
        FileChooserState.capturedImagePath = cameraPath.getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileChooserState.capturedImagePath)));
        return intent;
    }
    
    private static Intent createVideoCaptureIntent() {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }
    
    private static Intent createAudioCaptureIntent() {
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
    
	private static Intent createFileIntent() {		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		return intent;
    }
}
