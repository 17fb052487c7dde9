/*
 * Builds and shows the two non-cancelable error dialogs of the incremental update, each with OK
 * and Cancel buttons wired to a listener the caller supplies. Both methods show nothing while
 * BrowserEngineManager reports its function window as null, and each keeps the last dialog it
 * created in a field.
 */
package com.tencent.mtt.browser.update.upgrade;

import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

public class UpdateDialogs {
	
	ConfigurableAlertDialog incrErrorDialog = null;
	ConfigurableAlertDialog downloadErrorDialog = null;
	
	/**
	 * Fills the first format specifier of browser_update_incr_error with the value
	 * FileUtils.getFileExt returns for fileName.
	 */
	public void showIncrErrorDialog(View.OnClickListener l, String fileName){
		if( !BrowserEngineManager.getInstance().isFunctionWindowNull() ) {
			DialogBuilder  dialogBuilder = new DialogBuilder();
        	
			String name = com.tencent.common.utils.FileUtils.getFileExt(fileName);
			String content = String.format(SkinUtils.getString2(R.string.browser_update_incr_error), name);
        	
        	dialogBuilder.setMessage(content);
        	
        	dialogBuilder.setPositiveButton(R.string.ok);
        	dialogBuilder.setNegativeButton(R.string.cancel);

        	dialogBuilder.setOnClickListener(l);
        	incrErrorDialog = dialogBuilder.create();
        	incrErrorDialog.setCancelable(false);
        	incrErrorDialog.show();
		}
	}
	
	public void reset(){
		
	}
	
	/**
	 * Acts only on incrErrorDialog, and the field still holds the reference after dismissal.
	 */
	public void dismissDialog(){
		if(incrErrorDialog != null){
			incrErrorDialog.dismiss();
		}
	}
	
	public void showDownloadErrorDialog(View.OnClickListener l){
		if( !BrowserEngineManager.getInstance().isFunctionWindowNull() ) {
			DialogBuilder  dialogBuilder = new DialogBuilder();
        	
        	dialogBuilder.setMessage(SkinUtils.getString2(R.string.browser_update_incr_download_error));
        	dialogBuilder.setSubMessage(SkinUtils.getString2(R.string.browser_update_retry_download_later));

        	dialogBuilder.setPositiveButton(R.string.ok);
        	dialogBuilder.setNegativeButton(R.string.cancel);

        	dialogBuilder.setOnClickListener(l);
        	downloadErrorDialog = dialogBuilder.create();
        	downloadErrorDialog.setCancelable(false);
        	downloadErrorDialog.show();
		}
	}
}
