/*
 * Bridges web-engine UI requests to the browser. It runs posted work on the main thread, opens
 * date and colour pickers on the current activity, and toggles a window flag for fullscreen. Work
 * reaches the main thread as a Runnable wrapped in a message to a Handler on the main Looper, with
 * this class serving as that Handler's callback.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ValueCallback;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.DateTimePickerDialog;
import com.tencent.mtt.base.ui.dialog.ColorPickerDialog;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.smtt.export.internal.QBClient;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.export.internal.interfaces.IUIClientBase;

public class X5UiClient extends QBClient implements Handler.Callback, IUIClientBase
{
	private Handler uiHandler = null;

	public X5UiClient(WebViewWizard wizard)
	{
		super(wizard);
		// Bound to the main Looper whatever thread builds the client, so runOnUiThread always
		// lands on the UI thread.
		uiHandler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	public void runOnUiThread(Runnable r)
	{
		// Runnables run in the order they were posted, after whatever is already queued on the
		// main thread, even when called from the main thread itself.
		Message m = uiHandler.obtainMessage(MSG_RUNONUI_THREAD);
		m.obj = r;
		uiHandler.sendMessage(m);
	}

	private static final int MSG_RUNONUI_THREAD = 4;

	@Override
	public boolean handleMessage(Message msg)
	{

		switch (msg.what)
		{
			case MSG_RUNONUI_THREAD:
				((Runnable) msg.obj).run();
				break;
		}

		// Returning true for every message marks it handled, so the Handler's own handleMessage is
		// never reached.
		return true;
	}
	@TargetApi(7)
	@Override
	public void showDateDialog(final ValueCallback<String> callback, int type) {
		QbActivityBase curActivity = FunctionWindowManager.getInstance().getCurrentActivity();
		// With no current activity, no dialog appears and callback is never invoked; the same
		// holds for showColorDialog.
		if (null != curActivity) {
			DateTimePickerDialog dialog = new DateTimePickerDialog();
			// type indexes PickerMode values in declaration order, so it must lie between 0 and
			// the number of modes minus one.
			dialog.setPickerMode(DateTimePickerDialog.PickerMode.values()[type]);
			dialog.setValueCallback(callback);
			dialog.show(curActivity);
		}
	}
	@TargetApi(7)
	@Override
	public void showColorDialog(final ValueCallback<Integer> callback, int color) {
		QbActivityBase curActivity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (null != curActivity) {
			ColorPickerDialog.OnColorSelectedListener listener = new ColorPickerDialog.OnColorSelectedListener(){
				@Override
				public void onColorSelected(int color) {
					callback.onReceiveValue(color);
				}
			};
			new ColorPickerDialog(curActivity, listener, color).show();
		}
	}

	//// 处理全屏逻辑
	@Override
	public void enterFullscreen()
	{
		// Enter and exit both act on the main activity's window, not the current one, and do
		// nothing when that activity or its window is missing. Flag 2048 is added here and removed
		// in exitFullscreen.
		if (FunctionWindowManager.getInstance().getMainActivity() != null
				&& FunctionWindowManager.getInstance().getMainActivity().getWindow() != null) 
		{
			BrowserEngineManager.getInstance().getWidgetManager()
					.addFlag(FunctionWindowManager.getInstance().getMainActivity().getWindow(), 2048);
		}
	}

	@Override
	public void exitFullscreen()
	{
		if (FunctionWindowManager.getInstance().getMainActivity() != null
				&& FunctionWindowManager.getInstance().getMainActivity().getWindow() != null) 
		{
			BrowserEngineManager.getInstance().getWidgetManager()
			.removeFlag(FunctionWindowManager.getInstance().getMainActivity().getWindow(), 2048);
		}
	}

}
