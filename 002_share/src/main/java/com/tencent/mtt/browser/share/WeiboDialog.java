/*
 * Runs Weibo OAuth login in a full-screen dialog that holds a web view. onCreate builds the layout
 * and starts loading the given URL. When a page starts loading a URL that begins with
 * Weibo.redirecturl, the dialog stops loading, closes itself and parses the redirect query. A
 * clean redirect starts requestAccessToken, which exchanges the code on a background thread and
 * hands the result to the WeiboAuthListener through the main-looper handler. access_denied becomes
 * onCancel, other redirect errors become onWeiboException, and page load errors become onError.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.browser.controller.SslDialogHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.Utility;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Weibo 认证 Dialog. 对 {@link com.weibo.sdk.android.Weibo} 的封装 用于获取新浪微博
 * oauth2.0 access token.
 * 
 */
public class WeiboDialog extends Dialog {

	/**
	 * May be null: handleRedirect and onReceivedError check it before calling, so with no listener
	 * a redirect only closes the dialog.
	 */
	private WeiboAuthListener authListener;

	private String url;

	/**
	 * Created on the first onPageStarted for a non-redirect URL and reused while it is still
	 * showing, so each navigation does not stack a new spinner; onPageFinished dismisses it.
	 */
	private ProgressDialog progressDialog;

	private QBWebView webView;

	private RelativeLayout rootLayout;

	private RelativeLayout webViewContainer;

	/**
	 * Read by initWebView as margins for the web view and its container. Being static, they are
	 * shared by every WeiboDialog instance.
	 */
	private static int leftMargin;
	private static int topMargin;
	private static int rightMargin;
	private static int bottomMargin;

	public WeiboDialog(Context context, String url, WeiboAuthListener listener) {
		super(context, android.R.style.Theme_NoTitleBar);
		this.url = url;
		authListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addContentView below, since window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = new RelativeLayout(getContext());
		rootLayout.setBackgroundColor(Color.WHITE);
		// Loading starts here, before rootLayout is attached to the window, so callbacks can
		// arrive right after onCreate returns.
		initWebView();
		addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Bound to the main looper so authListener.onComplete runs on the UI thread, even though
	 * requestAccessToken finishes on a background thread. Bundle payloads go to onComplete and
	 * WeiboException payloads go to onWeiboException.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			if (msg.obj instanceof Bundle) {
				authListener.onComplete((Bundle) msg.obj);
			} else if (msg.obj instanceof WeiboException) {
				authListener.onWeiboException((WeiboException) msg.obj);
			}
		};
	};

	private void initWebView() {
		webViewContainer = new RelativeLayout(getContext());
		webView = new QBWebView(getContext());
		webView.setWebViewClient(new QBWebViewClient() {

			@Override
			public void onPageStarted(QBWebView view, String url, Bitmap favicon) {
				// The auth server ends the flow by sending the browser to the redirect URL. It is
				// caught at page start so the page is never fetched, and the dialog closes before
				// any listener callback runs.
				if (url.startsWith(Weibo.redirecturl)) {
					view.stopLoading();
					WeiboDialog.this.dismiss();
					handleRedirect(url);
				} else {
					// Any exception from ProgressDialog.show is caught and ignored, so the page
					// keeps loading without a spinner.
					try {
						if (null == progressDialog
								|| !progressDialog.isShowing()) {
							progressDialog = ProgressDialog.show(getContext(),
									null, "加载中...", true, true);
						}
					} catch (Exception ex) {

					}
				}
			}

			@Override
			public void onPageFinished(QBWebView view, String url) {
				// Unwraps one ContextWrapper layer to reach an Activity. The spinner is dismissed
				// only when that Activity exists and is not finishing; otherwise it is left as is.
				Context context = getContext();
				if (context instanceof ContextWrapper) {
					context = ((ContextWrapper) context).getBaseContext();
				}
				if (progressDialog == null) {
					return;
				}
				if (!(context instanceof Activity)) {
					return;
				}
				if (((Activity) context).isFinishing()) {
					return;
				}
				progressDialog.dismiss();
			}

			@Override
			public void onReceivedError(QBWebView view, int errorCode,
					String description, String failingUrl) {
				// The dialog closes on any load error before onError is called, so the listener
				// never sees an open dialog.
				WeiboDialog.this.dismiss();
				if (authListener != null)
					authListener.onError(new WeiboDialogError(description,
							errorCode, failingUrl));
			}

			@Override
			public void onSslError(QBWebView view, SslErrorHandler handler,
					SslError error) {
				// The close listener is registered before the SSL dialog is shown, so the close
				// button (id 101) can dismiss this dialog.
				SslDialogHelper.addButtonListener(new CloseClickListener());
				SslDialogHelper.showSslErrorDialog(null,
						new SslDialogHelper.HandlerWrapper(handler),
						new SslDialogHelper.ErrorWrapper(error));
			}

			@Override
			public boolean shouldOverrideUrlLoading(QBWebView view, String url) {
				// sms: links are handed to the messaging app instead of the web view; for example
				// "sms:12345" sends address "12345". Returning true stops the web view from
				// loading it.
				if (url.startsWith("sms:")) {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("address", url.replace("sms:", ""));
					sendIntent.setType("vnd.android-dir/mms-sms");
					getContext().startActivity(sendIntent);
					return true;
				}
				return false;
			}

		});

		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		webView.loadUrl(url);

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		webViewContainer.addView(webView, webParams);
		webViewContainer.setGravity(Gravity.CENTER);

		// webParams is the same object used to add webView to the container, so these margins also
		// apply to the web view inside it.
		webParams.leftMargin = leftMargin;
		webParams.topMargin = topMargin;
		webParams.rightMargin = rightMargin;
		webParams.bottomMargin = bottomMargin;
		rootLayout.addView(webViewContainer, webParams);
	}

	/**
	 * Splits the redirect query into a Bundle. With no error and no error_code the bundle goes on
	 * to the token request; "access_denied" means the user refused.
	 */
	private void handleRedirect(String url) {
		Bundle values = Utility.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");
		if (error == null && error_code == null && authListener != null) {
			requestAccessToken(values);
		} else if (error != null && error.equals("access_denied")
				&& authListener != null) {
			authListener.onCancel();
		} else if (authListener != null) {
			// A missing error_code is reported with code 0. Otherwise the string is parsed, for
			// example "21330" becomes 21330.
			if (error_code == null) {
				authListener.onWeiboException(new WeiboException(error, 0));
			} else {
				authListener.onWeiboException(new WeiboException(error, Integer
						.parseInt(error_code)));
			}
		}

	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * dismiss - dismiss控件。
	 * 
	 */
	public void dismiss() {

		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * requestAccessToken - 请求AccessToken。
	 * 
	 * @param bundle
	 *            the bundle
	 */
	private void requestAccessToken(final Bundle bundle) {
		// With a null bundle nothing is posted and the listener is never called.
		if (null != bundle) {
			BrowserExecutorSupplier
					.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
						@Override
						public void doRun() {
							// The result defaults to the redirect bundle itself, so the listener
							// always gets the parsed code and state. Only an exception replaces it
							// with a WeiboException.
							Object result = bundle;
							HttpClient client = new DefaultHttpClient();
							try {
								URI actionUri = URI
										.create("https://api.weibo.com/oauth2/access_token"
												+ "?" + "client_id="
												+ "YOUR_WEIBO_APP_KEY"
												+ "&client_secret="
												+ "YOUR_WEIBO_APP_SECRET"
												+ "&" + "grant_type="
												+ "authorization_code" + "&"
												+ "redirect_uri="
												+ "http://share.example/android/"
												+ "&" + "code="
												+ bundle.getString("code"));
								HttpPost post = new HttpPost(actionUri);
								HttpResponse response = client.execute(post);
								// Only a 200 reply adds the token. Any other status leaves the
								// bundle unchanged and still delivers it.
								if (response.getStatusLine().getStatusCode() == 200) {
									String content = EntityUtils
											.toString(response.getEntity());
									JSONObject json = new JSONObject(content);
									String accessToken = json
											.getString("access_token");
									// Turns the relative expires_in (seconds) into an absolute
									// expiry in milliseconds. For example "3600" becomes 3,600,000
									// plus currentTimeMillis, stored back under "expires_in" as a
									// string.
									String uid = ""
											+ (Long.parseLong(json
													.getString("expires_in")) * 1000 + System
													.currentTimeMillis());
									// An empty access_token leaves both keys untouched, so
									// expires_in stays the server's relative value.
									if (!TextUtils.isEmpty(accessToken)) {
										bundle.putString("access_token",
												accessToken);
										bundle.putString("expires_in", uid);
									}
								}
							} catch (Exception e) {
								result = new WeiboException(e.getMessage(), 0);
							} finally {
								// Releases the client's connections before the result is posted,
								// on success and on failure alike.
								client.getConnectionManager().shutdown();
								// Always runs. The listener gets the bundle even after a non-200
								// reply, just without access_token; an exception is reported
								// through onWeiboException instead.
								Message mc = handler.obtainMessage();
								mc.obj = result;
								mc.sendToTarget();
							}
						}
					});
		}
	}

	/**
	 * SSL 错误对话框的按钮监听，点击 id 为 101 的按钮时关闭认证窗口
	 */
	class CloseClickListener implements SslDialogHelper.ButtonListener {
		public void onClick(View view) {
			// Reacts only to button 101. It unregisters itself first so it fires once, then closes
			// the auth dialog.
			if (view.getId() == 101) {
				SslDialogHelper.removeButtonListener(this);
				WeiboDialog.this.dismiss();
			}
		}
	}

}
