/*
 * Routes the results of picker and camera activities to one pending FilePickCallback, turning each
 * returned Intent into a local file path. A caller registers the callback with setCallback,
 * launches the chooser activity, and forwards the result to onActivityResult. The request code
 * selects how the path is extracted, and the handled branches end in onFileChosen or
 * onFilesChosen. The callback is used once and then dropped, so a later result has no receiver
 * until a new callback is set. Request code 1 goes instead to a separate static
 * FileChooserListener through dispatchChooserResult.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.CameraUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.browser.engine.picker.FilePickCallback;
import com.tencent.mtt.browser.webkit.FileChooserListener;
import com.tencent.mtt.browser.x5.x5webview.FileChooserState;

import java.io.File;

public class FileChooserHelper
{
    /**
     * The pending receiver for the next result; notifyCallback clears it after one delivery.
     */
    private FilePickCallback callback;
    public void setCallback(FilePickCallback callback) 
    {
        this.callback = callback;
    }
    
    public void onFileChosen(String filePath)
    {
        // Wraps a single path, even a null one, in a one-element array, so on this path the
        // callback sees [null] rather than a null array.
        notifyCallback(new String[] {filePath});
    }
    
    public void onFilesChosen(String[] filePaths)
    {
        notifyCallback(filePaths);
    }
    
    private void notifyCallback(String[] filePaths)
    {
        // Delivers at most once per setCallback; clearing the field afterwards means a duplicate
        // or late result is dropped instead of reaching a callback that already finished.
        if (callback != null)
        {
            callback.onFilesPicked(filePaths);
            callback = null;            
        }
    }
    
    public boolean hasCallback()
    {
        return callback != null;
    }
    
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent)
    {        
        // Results that arrive while BootController does not report running are ignored, and the
        // callback stays pending.
        if (BootController.getInstance().isRunning())
        {
            // These three codes are handled alike whatever the resultCode; a null intent yields a
            // null array through onFilesChosen.
            if (requestCode == 101 ||
                requestCode == 102 ||
                requestCode == 107)
            {
                if (intent != null)
                {
                    String filePath = intent.getDataString();

                    // A content URI or other non-local string is resolved to a file path by
                    // looking up the MediaStore DATA column for the returned URI.
                    if (!FileUtils.isLocalFile(filePath))
                    {
                        filePath = AppFileHelper.getPathFromUri(MediaStore.MediaColumns.DATA, intent.getData());                        
                    }
                    onFileChosen(filePath);
                }
                else
                {
                    onFilesChosen(null);
                }
            }
            else if (requestCode == 103)
            {
            	// The preset capture file takes priority, the returned data URI is the fallback,
            	// and null is delivered if neither is present.
            	File captureFile = CameraUtils.getCaptureFile();
            	if (captureFile != null && captureFile.exists())
            	{
            		onFileChosen(captureFile.getAbsolutePath());
            	}
            	else if (intent != null && intent.getData() != null)
            	{
            		//某些手机拍照后，点"完成"，在data里传回照片路径，而不是在摄像机指定的路径里
            		String filePath = intent.getDataString();
	                if (!FileUtils.isLocalFile(filePath))
	                {
	                    filePath = AppFileHelper.getPathFromUri(MediaStore.MediaColumns.DATA, intent.getData());
	                }
	                onFileChosen(filePath);
            	}
            	else
            	{
            		onFileChosen(null);
            	}
            }
            else if (resultCode == Activity.RESULT_OK && requestCode == 104)
            {
            	// Reads intent only after the null check, so a successful result with no intent
            	// goes through the capture path.
            	Uri fileUri = intent == null ? null : intent.getData();
            	
            	// The capture path is used only when no URI came back. If that file is missing
            	// or fails isValidFile, the callback is notified with null.
            	if (fileUri == null)
            	{
                	 //没有在data里传回照片时，使用摄像机指定的路径
                	
                	File file = new File(FileChooserState.capturedImagePath);
                	if (file.exists() && AppFileHelper.isValidFile(context, file.getAbsolutePath()))
                	{
                		fileUri = Uri.fromFile(file);
                		Activity curActivity = FunctionWindowManager.getInstance().getCurrentActivity();
                        if (curActivity != null)
                            curActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                		onFileChosen(FileChooserState.capturedImagePath);
                	}
                	else
                	{
                		onFileChosen(null);
                	}
            	}
            	else
            	{
            		String filePath = intent.getDataString();
            		if (!FileUtils.isLocalFile(filePath))
            		{
            			filePath = AppFileHelper.getPathFromUri(MediaStore.MediaColumns.DATA, fileUri);
            		}
            		onFileChosen(filePath);
            	}
            }
            else if (resultCode == Activity.RESULT_OK && requestCode == 105)
            {
                String filePath = null;
                
                // Inside this branch resultCode is already RESULT_OK, so isOkRet reduces to the
                // intent null check; a null intent passes a null URI to getPathFromUri.
                boolean isOkRet = intent != null && resultCode == Activity.RESULT_OK;
                filePath = AppFileHelper.getPathFromUri(MediaStore.MediaColumns.DATA, isOkRet ? intent.getData() : null);
                
                onFileChosen(filePath);
            }
            else if (resultCode == Activity.RESULT_OK && requestCode == 106)
            {                
                String filePath = null;
                
                boolean isOkRet = intent != null && resultCode == Activity.RESULT_OK;
                filePath = AppFileHelper.getPathFromUri(MediaStore.MediaColumns.DATA, isOkRet ? intent.getData() : null);
                
                onFileChosen(filePath);
            }
            else if (resultCode == Activity.RESULT_CANCELED && (requestCode == 104
                    || requestCode == 105 || requestCode == 106) )
            {
                onFileChosen(null);
            }
            else if (requestCode == 1)
            {
                dispatchChooserResult(intent, resultCode);
            }
        }        
    }    
    
    
    /**
     * Static, so one listener serves every instance; setChooserListener replaces it, and
     * dispatchChooserResult does nothing while it is null.
     */
    private static FileChooserListener sListener;
    
    static public void dispatchChooserResult(Intent intent, int resultCode)
    {
        if (sListener != null)
            sListener.doFileChooserResult(intent, resultCode);
    }
    
    static public void setChooserListener(FileChooserListener listener)
    {
        sListener = listener;
    }
}
