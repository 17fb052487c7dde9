/*
 * Shows a blocking dialog chosen by an int intent extra. It then relaunches an entrance intent
 * passed in as an extra, ends the process, or downloads a package. The tips dialog stores a
 * notify-again choice in BrowserSettings before relaunching. The x86 dialog can relaunch with a
 * CPU-info flag, or enqueue a DownloadManager download whose receiver opens the saved file as a
 * package install. A relaunch happens only when the intent resolves to an exported activity of
 * this package.
 */
package com.tencent.mtt.external.bd;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.DialogWrapper;
import com.tencent.mtt.base.ui.dialog.DialogWrapperBuilder;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

import java.io.File;

public class BlockActivity extends QbActivityBase
{
	public static final int BLOCK_VALUE_INVALID = 0;
	public static final int BLOCK_VALUE_X86 = 1;
	public static final int BLOCK_VALUE_BDTIPS = 2;
	public static final String KEY_BLOCK_TYPE = "block_type";
	public static final String KEY_ENTRANCE_INTENT = "entrance_intent";
	public static final String KEY_CALL_BACK_ACTIVITY = "call_back_activity";
	public static final String KEY_COLLECT_CPU_INFO = "collect_cpuinfo";
	public static final String KEY_FROM_BDTIPS = "from_bdtips";
	public static final String NOTIFY_AGAIN = "notify_again";
	public static final String PREFS_NAME = "QQBrowser";

	public DialogWrapper mTipsDialog = null;
	boolean mNotifyAgain = false;
	boolean mCollectCpuInfo = false;
	final String mDownLoadX86URL = "https://downloads.example/lastVersion.jsp?p=AndroidX86";
	DownloadCompleteReceiver mDownloadCompleteReceiver;
	/**
	 * Stays -1 until a download is enqueued; the receiver matches completion broadcasts against
	 * it.
	 */
	long mDownLoadID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int value = getIntent().getIntExtra(KEY_BLOCK_TYPE, BLOCK_VALUE_INVALID);
		// A missing extra defaults to BLOCK_VALUE_INVALID, so the activity closes without showing
		// anything.
		if (value == BLOCK_VALUE_INVALID)
		{
			finish();
		}
		else
		{
			showBlockDialog(value);
		}
	}

	private void showBlockDialog(int value)
	{
		// Values other than the two known types show nothing and leave the activity open.
		switch (value)
		{
			case BLOCK_VALUE_X86:
				showX86Dialog();
				break;
			case BLOCK_VALUE_BDTIPS:
				showBdDialog();
				break;
		}
	}

	private void showBdDialog()
	{
		BrowserEngineManager.getInstance().initSettings();
		String items[];
		items = SkinUtils.getStringArray2(R.array.bd_enter_tips_options);

		final DialogWrapperBuilder builder = new DialogWrapperBuilder();
		builder.setTitle(SkinUtils.getString2(R.string.bd_start_tip));
		builder.setTitleStyle(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));
		builder.setItems(items);
		// Focus starts on the last option. With more than two options, that index reaches the exit
		// branch of the listener.
		builder.setFocusIndex(items.length - 1);
		builder.setStyle((byte) 102);
		mTipsDialog = builder.build();
		// Only the first two items get the theme colour; any further item keeps its default
		// colour.
		mTipsDialog.setItemTextColor(0, SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
		mTipsDialog.setItemTextColor(1, SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1));

		mTipsDialog.setClickListener(
				new ItemSelectListener()
				{
					@Override
					public void onItemSelected(int selection)
					{
						// The dialog is dismissed and cleared before acting, so the field never
						// points at a closed dialog.
						if (mTipsDialog != null)
						{
							mTipsDialog.dismiss();
						}
						mTipsDialog = null;

						// Index 1 turns the reminder off, index 0 keeps it on, and any other index
						// ends the process.
						if (selection == 1)
						{
							mNotifyAgain = false;
						}
						else if (selection == 0)
						{
							mNotifyAgain = true;
						}
						else
						{
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
							finish();
							return;
						}
						// Stored where MainActivity reads it (BrowserSettings.isNotifyAgain).
						BrowserSettings.getInstance().setNotifyAgain(mNotifyAgain);
						startCallBackActivity();
						finish();
					}
				});
		mTipsDialog.show();

	}

	private void startCallBackActivity()
	{
		try
		{
			// Without the entrance intent extra, nothing is relaunched.
			Intent intent = getIntent().getParcelableExtra(KEY_ENTRANCE_INTENT);
			if (intent != null && isEntranceActivity(intent))
			{
				// Clears the URI read and write grant flags, so the relaunch passes on no URI
				// permissions carried by the received intent.
				intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				intent.putExtra(KEY_FROM_BDTIPS, true);
				intent.putExtra(KEY_COLLECT_CPU_INFO, mCollectCpuInfo);
				// Any exception, including a failed start, is swallowed; the caller still
				// finishes.
				getApplicationContext().startActivity(intent);
			}
		}
		catch (Exception e)
		{

		}
	}

	private boolean isEntranceActivity(Intent intent)
	{
		// An intent that no activity matches yields null here and the method returns false.
		ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
		if (info == null || info.activityInfo == null)
		{
			return false;
		}
		ActivityInfo activityInfo = info.activityInfo;
		// Both conditions must hold, so intents resolving to another app's activity are never
		// started.
		return activityInfo.exported && getPackageName().equals(activityInfo.packageName);
	}

	private void showX86Dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the user must press one of the three buttons.
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.x86_dialog_text));
		builder.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		builder.setNeutralButton(getResources().getString(R.string.x86_dialog_go_on), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Set before relaunching so the entrance activity receives collect_cpuinfo as
				// true.
				mCollectCpuInfo = true;
				startCallBackActivity();
				finish();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.x86_dialog_download), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				boolean isDownloadByBrowser = false;
				try
				{
					DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownLoadX86URL));
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					// Without external storage, the DownloadManager path is skipped and the URL is
					// opened with a view intent instead.
					if (FileUtils.hasSDcard())
					{
						File file = new File(Environment.DIRECTORY_DOWNLOADS);
						if (!file.exists() || !file.isDirectory())
						{
							file.mkdirs();
						}
						String name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
						file = new File(name);
						// Removes an earlier file of the same name so the receiver, which opens
						// the file by this fixed path, finds the new download.
						if (file != null && file.exists())
						{
							file.delete();
						}
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getResources().getString(R.string.app_name));
						// The enqueue id is kept so the receiver ignores completions of other
						// downloads.
						mDownLoadID = manager.enqueue(request);
						mDownloadCompleteReceiver = new DownloadCompleteReceiver();
						registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						// Moving to the back instead of finishing keeps the activity alive, and
						// with it the registered receiver, until the download ends.
						moveTaskToBack(true);
						isDownloadByBrowser = true;
					}
				}
				catch (Throwable e)
				{
				}

				// A Throwable in the block above leaves the flag false, which falls through to the
				// view intent.
				if (isDownloadByBrowser)
				{
					return;
				}

				try
				{
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mDownLoadX86URL));
					startActivity(intent);
				}
				catch (Throwable e)
				{

				}

				finish();

			}
		});
		builder.show();
	}

	class DownloadCompleteReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{
				// A broadcast without the id extra reads as 0.
				long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (mDownLoadID == downloadID)
				{
					// Builds the same path used as the download destination.
					String name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
					Intent openapkIntent = new Intent(Intent.ACTION_VIEW);
					openapkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(name));
					openapkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					context.startActivity(openapkIntent);

					// Finishing leads to onDestroy, which unregisters this receiver.
					finish();
				}
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The receiver is non-null only on the download path. Unregistering a receiver that was
		// never registered would throw.
		if (mDownloadCompleteReceiver != null)
		{
			unregisterReceiver(mDownloadCompleteReceiver);
		}
	}
}
