/*
 * Receives page-load, error, SSL, HTTP-auth and form-resubmission events from the web engine and
 * forwards them to the page container, its tab host and browser-wide managers. onPageStarted and
 * onPageFinished store the load type, back-forward type and URL first, because
 * needNotifyLoadingStatus reads those fields. That check decides whether a load is reported to the
 * tab host and recorded in history. Dialog events go to WebDialogHelper or the container.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Bitmap;
import android.os.Message;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.WebDialogHelper;
import com.tencent.mtt.browser.findinpage.FindInPageDialog;
import com.tencent.mtt.browser.page.FastPageController;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class X5WebViewClient extends BrowserWindowCallback
{
	private static final String TAG = "X5WebViewClient";

	private final WebPageContainer mX5Webview;
	
	private int mLoadType;
	private int mBackforwardLoadType;
	private ConfigurableAlertDialog mDownloadDlg;
	private String mCurrentURL;

	public X5WebViewClient(WebPageContainer x5webview)
	{
		super(x5webview.getActiveWebView());
		mX5Webview = x5webview;
	}

	public boolean needNotifyLoadingStatus()
	{
		if ((mBackforwardLoadType != 0 &&
			(1 == mLoadType || 2 == mLoadType))
			||
			3 == mLoadType ||
			11 == mLoadType)
		{
			return false;
		}
		else if (mCurrentURL != null && (mCurrentURL.startsWith("qb://") || mCurrentURL.startsWith("tencent://") || mCurrentURL.startsWith("file://")))
		{
			return false;
		}
		
		return true;
	}

	@Override
	public void onPageStarted(final IX5WebViewBase webview, int loadType, int backforwardloadType, final String url,
			Bitmap favicon)
	{
		super.onPageStarted(webview, loadType, backforwardloadType, url, favicon);

		mLoadType = loadType;
		mBackforwardLoadType = backforwardloadType;
		mCurrentURL = url;
		if (needNotifyLoadingStatus())
		{
			if(mBackforwardLoadType != 2) {
				mX5Webview.onPageStarted(mCurrentURL);
			}
			mX5Webview.tabHost.onPageStartedWithIcon(mX5Webview, url, favicon);
		}
		else if(3 == mLoadType)
		{
			// Load type 3 is excluded from notifying, so only the current window's home-page hook
			// runs for it.
			BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().onHomePageStarted();
		}

		// 清除之前缓存的输入框内容
		if (null != mX5Webview.getActiveWebView())
			mX5Webview.getActiveWebView().clearTextEntry();

		// Together with the block above, this calls mX5Webview.onPageStarted once per start unless
		// the back-forward type is 2. needNotifyLoadingStatus gives the same answer both times
		// because the fields do not change in between.
		if (mBackforwardLoadType != 2 && !needNotifyLoadingStatus())
			mX5Webview.onPageStarted(mCurrentURL);
		BrowserEngineManager.getInstance().getWindowManager().dismissMenus();

		if(FindInPageDialog.getInstance() != null)
		{
			FindInPageDialog.getInstance().hide();
		}
	}

	@Override
	public void onReceivedError(final IX5WebViewBase webview, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(webview, errorCode, description, failingUrl);
		mX5Webview.tabHost.onLoadError(mX5Webview, errorCode, description, failingUrl);
		// A failed load also stops any active download progress on the container.
		if(mX5Webview.isProgressActive) {
			mX5Webview.cancelDownloadProgress();
		}
	}

	@Override
	public void onPageFinished(final IX5WebViewBase webview, int loadType, int backforwardloadType, final String url)
	{
		mLoadType = loadType;
		mBackforwardLoadType = backforwardloadType;
		// Compared before mCurrentURL is overwritten. A finish for the same URL as the previous
		// event only updates video state, while a different URL refreshes the tab's page state.
		boolean urlEqual = StringUtils.isStringEqual(mCurrentURL, url);
		mCurrentURL = url;
		
		if(urlEqual)
		{
			mX5Webview.updateVideoState();
		}
		else 
		{
			mX5Webview.tabHost.refreshPageState();
		}

		if (needNotifyLoadingStatus())
		{
			// Incognito sessions, and loads excluded by needNotifyLoadingStatus, add no history.
			if(!BrowserEngineManager.getInstance().getAppConfig().isIncognito())
			{
				// The title is read here on the callback thread; only the history write runs on
				// RoutineDaemon's thread.
				final String title = webview.getTitle();
				RoutineDaemon.getInstance().post( new Runnable()
				{
	
					@Override
					public void run()
					{
						addHistory(title, url);
					}
	
				});
			}
		}
		
		// Back-forward type 2 skips onProgressFinished here, just as it skips onPageStarted.
		if (mBackforwardLoadType != 2) {
			mX5Webview.onProgressFinished(url);
		}
		
		// 执行加载完成进一步的操作
		mX5Webview.tabHost.onPageLoadFinished(mX5Webview, url);

		BrowserEngineManager.getInstance().scheduleMemoryCheck();
		// Startup scheduling follows only HTTP loads, while the memory check follows every finish.
		if (mX5Webview.isHttpLoad)
		{
			BrowserEngineManager.getInstance().scheduleStartup();
		}

		if(mX5Webview.getActiveWebView().getAutoPlayFlag())
		{
		}
	}
	
	/* 加入浏览历史 */
	void addHistory(String title, String curl)
	{
		BrowserEngineManager.getInstance().getDataCache().addHistory(title, curl);
	}

	@Override
	public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error)
	{
		WebDialogHelper.showSslErrorDialog(mX5Webview, new WebDialogHelper.SslHandlerWrapper(handler), new WebDialogHelper.SslErrorWrapper(error));
	}

	@Override
	public void onReceivedHttpAuthRequest(final IX5WebViewBase webview, final HttpAuthHandler handler, String host,
			String realm)
	{
		String username = null;
		String password = null;

		// 从缓存中取得用户名和密码
		if (handler.useHttpAuthUsernamePassword() && webview != null)
		{
			String[] userAndPass = webview.getHttpAuthUsernamePassword(host, realm);
			// Only a stored pair of exactly two entries is used; anything else, or a null in
			// either entry, falls through to the dialog.
			if (userAndPass != null && userAndPass.length == 2)
			{
				username = userAndPass[0];
				password = userAndPass[1];
			}
		}

		// 如果缓存中没有取到用户名和密码则弹出输入框从用户输入中获取
		if (username != null && password != null)
		{
			handler.proceed(username, password);
		}
		else
		{
			// The dialog opens with no prefilled values.
			mX5Webview.showHttpAuthDialog(handler, host, realm, null, null, null, 0);
		}

	}

	@Override
	public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend)
	{
		WebDialogHelper.showFormResubmissionDialog(dontResend, resend);
	}

	public void showDetectedVideo()
	{
	}
	
	/**
	 * Wraps resetAndRefreshFastPage so it can be posted; that method re-enables the fast page
	 * controller before updating its layout.
	 */
	final Runnable resetAndRefreshFastPageRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			resetAndRefreshFastPage();
		}
	};
	
	void resetAndRefreshFastPage() 
	{
		FastPageController controller  = BrowserEngineManager.getInstance().getTabHolder();
		controller.setDisabled(false);
		controller.updateLayout();
	}
}
