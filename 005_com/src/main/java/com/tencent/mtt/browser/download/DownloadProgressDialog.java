/*
 * Shows a loading dialog with a cancel button, whose progress comes from one of two sources picked
 * by mode. Mode 2 runs a timer that raises progress in steps of 10 and closes the dialog itself.
 * Mode 1 registers as a download listener and follows the task with a matching id, opening the
 * file when it completes or showing the chooser dialog when it fails. Timer ticks and task events
 * post messages to a main-looper handler, and dismiss undoes what show set up.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.a.MarketConfig;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadProgressDialog extends ConfigurableAlertDialog implements TaskListener {
	
	private DownloadTask task;
	ImageTextView progressView = null;
	Timer refreshTimer = null;
	/**
	 * Written by the timer task and read when the handler handles message 3.
	 */
	int progress = 0;
	int mode = 0;
	Handler handler = null;
	DownloadChooserDialog callback = null;
	
	public DownloadProgressDialog(Context context, DownloadChooserDialog callback, int mode) {
		super(context, null, null, SkinUtils.getString2(R.string.cancel));
		progressView = new ImageTextView(context, ImageTextView.Style.ImageTopTextBottom, true);
		this.mode = mode;
		this.callback = callback;

		// 1: close, 2: close and open the chooser, 3: refresh the progress
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					dismiss();
					break;
				case 2:
					dismiss();
					DownloadProgressDialog.this.callback.show();
					break;
				case 3:
					progressView.setProgress(progress);
					break;
				}
			}
		};
		
		updateDialogHeight();
	}
	
	/**
	 * Called once from the constructor, so the progress view is added to the body only once; its
	 * height comes from a dimension resource.
	 */
	private void updateDialogHeight() {
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_loading_height));
		progressView.setImage(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal));
		progressView.setLayoutParams(params);
		progressView.setSpacing(SkinUtils.getDimensionPixelOffset2(R.dimen.dialog_loading_text_margin_top));
		progressView.startLoading();
		addBodyView(progressView);
		progressView.setTextColorId(com.tencent.mtt.R.color.theme_common_color_b1);
		progressView.setProgressColorId(com.tencent.mtt.R.color.theme_common_color_b1);
		progressView.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.common_fontsize_t3));
	}
	
	/**
	 * Resets progress and starts a timer only if none is running. With schedule(task, 0, 100) the
	 * first tick is immediate: progress 10 at 0 ms through 100 at 900 ms each post a refresh, and
	 * the eleventh tick at 1000 ms reaches 110 and posts the close.
	 */
	public void removeEmptyTitle() {
		progress = 0;
		if (refreshTimer == null) {
			// A daemon timer does not keep the process alive. The field is cleared on dismiss,
			// so showing the dialog again starts a new timer.
			refreshTimer = new Timer("DownloadRefreshTimer",true);
			// advances the shown progress by 10 every 100 ms and closes once it passes 100
			refreshTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					progress += 10;
					if (progress <= 100) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
						
						MarketConfig.getInstance().isRuleEnabled(MarketConfig.STATUS_DISABLED);
						// Cancelling this task here stops further ticks; dismiss then cancels
						// the timer itself.
						cancel();												
					}
				}
			}, 0, 100);
		}
	}

	public void setProgressText(String text) {
		progressView.setText(text);
		progressView.invalidate();
	}
	
	
	@Override
	public void show() {
		super.show();	
		if (mode == 2) {
			removeEmptyTitle();
		}else if(mode == 1){
			BrowserEngineManager.getInstance().getDownloadManager().addListener(this);	
			MarketConfig.getInstance().isRuleEnabled(MarketConfig.STATUS_DISABLED);
			progressView.setProgress(0);
			progressView.startLoading();
		}
	}

	@Override
	public void dismiss() {
		// Stops the animation and the timer before the dialog goes away, so no tick posts a
		// refresh after dismissal.
		progressView.stopLoading();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.dismiss();
		// Pairs with the listener registration that show does in mode 1.
		if (mode == 1) {
			BrowserEngineManager.getInstance().getDownloadManager().removeListener(this);
		}
	}

	@Override
	public void onTaskCreated(BaseTask task) {

	}

	@Override
	public void onTaskStarted(BaseTask task) {

	}

	@Override
	public void onTaskProgress(BaseTask task) {
		// Events for other tasks are ignored by comparing task ids.
		if (task instanceof DownloadTask) {
			DownloadTask t = (DownloadTask)task;
			if (t.getTaskId() == this.task.getTaskId()) {
				progressView.setProgress(t.getProgress());
				progressView.invalidate();
			}
		}
	}

	@Override
	public void onTaskCompleted(BaseTask task) {
		if (task instanceof DownloadTask) {
			DownloadTask t = (DownloadTask)task;
			if (t.getTaskId() == this.task.getTaskId()) {
				// The close is posted to the handler, while the file is opened here from its
				// folder path plus its file name.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				FileUtils2.openFile(t.getFileFolderPath()+"/"+t.getFileName(), 3);
				
			}
		}
	}

	@Override
	public void onTaskFailed(BaseTask task) {
		if (task instanceof DownloadTask) {
			DownloadTask t = (DownloadTask)task;
			if (t.getTaskId() == this.task.getTaskId()) {
				// Message 2 dismisses this dialog and then shows the chooser dialog given to the
				// constructor.
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onTaskExtEvent(BaseTask task) {
				
	}

}
