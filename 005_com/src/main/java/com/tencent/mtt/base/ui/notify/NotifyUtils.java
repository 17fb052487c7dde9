/*
 * Builds ready-made toasts on top of `NotifyToast`, each pairing a message with an optional tap
 * action. The 3000 values passed as durations exceed 1, so they count as milliseconds. The `post*`
 * methods wrap construction and `show` in a main-looper post, so the shared view is touched only
 * on the UI thread. Each tap action ends by calling `hideWindow`.
 */
package com.tencent.mtt.base.ui.notify;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.intl.R;

import java.io.File;

public class NotifyUtils {
	public static void showSaveImageToast(String title, final String dirPath, final String fileName, boolean clickAble) {

		// The success string gets a full-width comma, and `dirPath` becomes the second,
		// differently coloured part of the message.
		final NotifyToast toast = new NotifyToast(SkinUtils.getString2(R.string.notify_save_img_sucsess) + "，", dirPath, 3000);
		toast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatReport.getInstance().recordCode(464);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Joins the directory and file name into a file URI and asks the system to open it
				// with any image viewer.
				intent.setDataAndType(Uri.parse("file://" + dirPath + File.separator + fileName), "image/*");
				FunctionWindowManager.getInstance().getMainActivity().startActivity(intent);
				NotifyToast.hideWindow();
			}

		});
		toast.show();
	}

	public static void showOfflinePageToast() {

		String text = SkinUtils.getString2(R.string.notify_save_offlinepage);
		final NotifyToast toast = new NotifyToast(text, "", 3000);
		toast.show();
	}

	/**
	 * Shows `title` alone without a click listener, so the toast window stays non-touchable.
	 */
	public static void showSimpleToast(String title, String clickUrl, String imgUrl, boolean coverScreen) {

		final NotifyToast toast = new NotifyToast(title, "", 3000);
		toast.show();
	}

	/**
	 * `displayDuration` follows the `setDisplayDuration` rules: 0 or 1 pick presets, and a
	 * negative value keeps the last duration.
	 */
	public static void postToast(final String text, final String title, final int displayDuration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final NotifyToast toast = new NotifyToast(text + "，", title, displayDuration);
				toast.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The window is opened only when it is not already current; the toast is
						// hidden either way.
						if (!FunctionWindowManager.getInstance().isCurrentWindow(102))
							FunctionWindowManager.getInstance().startWindow(102);
						NotifyToast.hideWindow();
					}

				});
				toast.show();
			}
		});


	}

	public static void postToastWithOptions(final String text, final String title, final boolean asFill) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				NotifyToast tempToast;
				// With no title, no comma is appended, so the text stands alone in the first
				// colour.
				if (TextUtils.isEmpty(title))
					tempToast = new NotifyToast(text, "", 3000);
				else
					tempToast = new NotifyToast(text + "，", title, 3000);

				final NotifyToast toast = tempToast;
				toast.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!FunctionWindowManager.getInstance().isCurrentWindow(102)) {
							// `asFill` selects `startWindowInternal` with two extra true flags
							// instead of the plain `startWindow` call.
							if (asFill)
								FunctionWindowManager.getInstance().startWindowInternal(102, null, true, true);
							else
								FunctionWindowManager.getInstance().startWindow(102);
						}
						NotifyToast.hideWindow();
					}

				});
				toast.show();
			}
		});


	}

	/**
	 * Same as `postToastWithOptions` without the `asFill` choice: a tap always uses plain
	 * `startWindow`.
	 */
	public static void postToastWithAction(final String text, final String title) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				NotifyToast tempToast;
				if (TextUtils.isEmpty(title))
					tempToast = new NotifyToast(text, "", 3000);
				else
					tempToast = new NotifyToast(text + "，", title, 3000);
				final NotifyToast toast = tempToast;
				toast.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!FunctionWindowManager.getInstance().isCurrentWindow(102))
							FunctionWindowManager.getInstance().startWindow(102);
						NotifyToast.hideWindow();
					}

				});
				toast.show();
			}
		});

	}

}
