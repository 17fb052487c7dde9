/*
 * Base for share channels that need a logged-in account. It combines ShareUtil's share flow with
 * auth and token-refresh callbacks. startShare needs a current activity: if the channel is not
 * ready it calls onPrepare, otherwise it starts the base share and shows a ShareLoginDialog.
 * setShareParams, setShareImages and release then act on that dialog. Progress is shown in one
 * notification per instance, driven by handler messages. Completion and failure are also reported
 * to ShareResultReporter with the channel's priority. A successful login restarts the share after
 * 500 ms, and a failed token refresh shows a dialog that can retry.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.account.auth.AuthCallback;
import com.tencent.mtt.browser.account.token.RefreshCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.ShareDialog;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.external.download.IconRes;
import com.tencent.mtt.external.download.StringRes;

import java.io.File;

abstract class AccountShareChannel extends ShareUtil implements AuthCallback, RefreshCallback {
	
    /**
     * Handler message kinds: post a notification, start sharing, or show the login-failed dialog.
     */
    final int MSG_NOTIFY = 0;
    final int MSG_START_SHARE = 1;
    final int MSG_LOGIN_FAILED = 2;

    /**
     * arg1 values for MSG_NOTIFY, mapped to notification text and icons in showNotification.
     */
    private final int ARG_SUCCESS = 1;
    private final int ARG_FAILED = 2;
    private final int ARG_RETRY = 3;


    /**
     * One id per channel instance. It serves as both the notification id and the PendingIntent
     * request code, so each new post replaces the previous notification.
     */
    private final int notifyId = NotificationHelper.nextNotificationId();
    private int shareType;

    /**
     * Captured from share, setShareContent and setShareUrl. They feed the notification text and
     * the intent rebuilt when it is tapped.
     */
    private String shareTitle, shareUrl, shareText, shareSummary, shareImagePath;
    
    private ShareLoginDialog shareDialog;

    @Override
	public void share(ShareInfo2 info) {
		super.share(info);
		this.shareTitle = info.getTitle();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the channel, so that
	 * thread must have one. All notification and dialog work runs there.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY:
                    showNotification(msg.arg1);
                    break;
                case MSG_START_SHARE:
                	startShare();
                    break;
                case MSG_LOGIN_FAILED:
                	showLoginFailDialog();
                    break;
                default:
            		break;
            }
        }
    };
	
	@Override
	protected void prepareShare() {
		super.prepareShare();
		// Preparing a share immediately posts a success-state notification.
		sendNotifyState();	
	}

	private void sendNotifyState() {
	    Message msg = handler.obtainMessage();
        msg.what = MSG_NOTIFY;
        msg.arg1 = ARG_SUCCESS;
        handler.sendMessage(msg);
	}

	
	@Override
	public void openShareDialog() {
		new ShareDialog().show(getShareInfo(), this, true , true, false);
	}

	@Override
	protected void setShareContent(int type, String title, String summary,
			Bitmap bitmap, String bitmapUrl, Bitmap bitmapSmall,
			Bitmap bitmapForward, byte[] icon) {
		// The message is only queued. If this runs on the handler's thread, the notification is
		// built after the fields below are set and shows the new title.
		sendNotifyState();
		
		this.shareType = type;
		this.shareTitle = getShareInfo().getTitle();
		this.shareText = summary;
		this.shareImagePath = bitmapUrl;
	}
    
	@Override
	public boolean handleIntent(Intent intent) {
		// Rebuilds a ShareInfo2 from the intent and starts sharing at once. It always reports the
		// intent as handled.
		share(ShareResultReporter.getInstance().parseIntent(intent));
		// handleIntent always reports the intent as handled.
		startShare();
		return true;
	}

	@Override
	public void setShareUrl(String url) {
		super.setShareUrl(url);
		this.shareUrl = url;
	}
	
	@Override
	public void onStateChanged(final int state) {
		super.onStateChanged(state);
	}
    
	@Override
	public void setShareParams(int from, String title, String url, String text,
			String path, String desc, String ext) {
		super.setShareParams(from, title, url, text, path, desc, ext);
    	if (!StringUtils.isEmpty(title)) {
    		// shareDialog is created only in startShare, so setShareParams, setShareImages and
    		// release must come after a startShare that reached the ready branch.
    		shareDialog.setMessage(title);
    	}
    	shareDialog.build();
    	shareDialog.setCancelable(true);
        shareDialog.show();
	}

	@Override
	public void startShare() {
		// With no current activity nothing happens and no callback is made.
		QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();

		if (activity != null) {
			if (!isReady()) {
				onPrepare();
			} else {
				super.startShare();
				
				shareDialog = new ShareLoginDialog(activity);
				shareDialog.setListener(this);
		        
		        shareDialog.show();
		        // The dialog stays non-cancelable until setShareParams makes it cancelable.
		        shareDialog.setCancelable(false);
			}
		}
	}
	
	@Override
	public void setShareImages(Bitmap bmp, Bitmap bmpSmall,
			Bitmap bmpForward, File imageFile, byte[] icon) {
		super.setShareImages(bmp, bmpSmall, bmpForward, imageFile, icon);
		shareDialog.setImages(bmp, bmpSmall, bmpForward, imageFile);
	}
	
	@Override
	public void release() {
		shareDialog.dismiss();
	}
	
	protected abstract int getShareType();
	
	protected void notifyShareCompleted() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_NOTIFY;
        msg.arg1 = ARG_SUCCESS;
        handler.sendMessage(msg);
        
        // Result code 0 means success and -1 means failure, both tagged with this channel's
        // priority.
        ShareResultReporter.getInstance().reportResult(0, getPriority());
    }

    protected void notifyShareFailed() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_NOTIFY;
        msg.arg1 = ARG_FAILED;
        handler.sendMessage(msg);
        
        ShareResultReporter.getInstance().reportResult(-1, getPriority());
    }
    
    void showNotification(int state) {
		Context context = BrowserEngineManager.getInstance().getContext();
		String tickerText = "";
        String contentText = "";
        int iconId = -1;
        boolean ongoing = true;
        boolean autoCancel = false;

        // Only failure leaves the notification for the user to clear; success auto-cancels. Retry
        // is the only ongoing state. An unknown state keeps icon -1 and empty text.
        switch (state) {
            case ARG_SUCCESS:
                contentText = "\"" + shareTitle + "\"";
                tickerText = ResourceUtils.getString(StringRes.share_notify_success);
                ongoing = false;
                autoCancel = true;
                iconId = IconRes.share_notify_success_icon;
                break;
            case ARG_FAILED:
                contentText = ResourceUtils.getString(StringRes.share_notify_failed_text);
                tickerText = ResourceUtils.getString(StringRes.share_notify_failed);
                ongoing = false;
                autoCancel = false;
                iconId = IconRes.share_notify_failed_icon;
                break;
            case ARG_RETRY:
                contentText = "\"" + shareTitle + "\"";
                tickerText = ResourceUtils.getString(StringRes.share_notify_retry);
                ongoing = true;
                autoCancel = false;
                iconId = IconRes.share_notify_retry_icon;
                break;
            default:
                break;
        }

        // The tap intent is rebuilt from the stored fields each time. FLAG_UPDATE_CURRENT makes
        // the existing PendingIntent under notifyId carry the new extras.
        Intent intent = ShareResultReporter.getInstance().buildIntent(shareType, shareTitle, shareUrl, shareText , shareSummary, shareImagePath, true, getPriority());

        PendingIntent pendingIntent = PendingIntent.getActivity(
        		context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder builder = new NotificationBuilder(context);
        builder.setSmallIcon(iconId);
        builder.setLargeIcon(NotificationHelper.getLargeIcon(context));
        builder.setTitle(tickerText);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(autoCancel);
        // The builder is always marked ongoing; the per-state ongoing flag is passed to
        // postNotification instead.
        builder.setOngoing(true);
        builder.setTicker(tickerText);
        builder.setContentText(contentText);
        builder.setContentIntent(pendingIntent);
        // The old notification is cancelled before the new one is posted under the same id.
        NotificationHelper.cancelNotification(context, notifyId);
        NotificationHelper.postNotification(context, builder.build(), notifyId, ongoing);
        // The same ticker text is also shown as a toast when notifications are enabled on the
        // device.
        if (DeviceUtils.isNotifyEnabled()) {
        	ToastUtils.show(tickerText, 0);
        }
    }
    
    public void onAuthSucc(AccountInfo accountInfo) {
    	// startShare runs 500 ms after a successful login.
    	handler.sendEmptyMessageDelayed(MSG_START_SHARE, 500);
	}

	public void onAuthFail(int arg0) {
	}
	
	public void onRefreshToken(AccountInfo accountInfo, int status) {
		// A nonzero status counts as a failure: the progress notification is removed and the
		// login-failed dialog is queued. Status 0 continues the base preparation, bypassing this
		// class's extra notification.
		if (status != 0) {
 			NotificationHelper.cancelNotification(BrowserEngineManager.getInstance().getContext(), notifyId);
			handler.sendEmptyMessage(MSG_LOGIN_FAILED);
		} else {
			super.prepareShare();
		}
	}
	
	void showLoginFailDialog() {
        final ConfigurableAlertDialog dialog = new DialogBuilder().setTitle(StringRes.share_login_failed_title).setMessage(StringRes.share_login_failed_message)
	    .setPositiveButton(StringRes.share_login_failed_button).create();
	    dialog.setClickListener(new View.OnClickListener() {
	    	   @Override
	    	   public void onClick(View v) {
	    		dialog.dismiss();
	    	    // Only button id 100 retries through onPrepare. Any button closes the dialog.
	    	    if(v.getId() == 100)
	    	    	onPrepare();
	    	   }
	    });
	    dialog.show();
	}
}
