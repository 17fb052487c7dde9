/*
 * Shows a web page where the user confirms or cancels granting a game access, and reports the
 * choice to an IAuthorizeViewListener. showAuthorizeView attaches the view on the UI thread, saves
 * the activity's requested orientation and forces portrait. The page loads at once if the activity
 * is already portrait, otherwise from onConfigurationChanged after the rotation. The page calls
 * back through the object registered as mttAuthorize, and closeAuthorizeView restores the saved
 * orientation, detaches the view and destroys it.
 */
package com.tencent.smtt.gameplayer.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.gameplayer.GameInfo;
import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeView extends X5WebViewAdapter {
	private IAuthorizeViewListener mListener = null;
	private Context mContext = null;
	/**
	 * Orientation the activity requested before portrait was forced; restored on close.
	 */
	private int mOrient = 0;

	public AuthorizeView(Context context) {
		super(context, false);
		mContext = context;

		// Every client hook is empty or returns false or null, so the page follows its own links
		// and requests without interception.
		setWebViewClient(new IX5WebViewClient() {

			@Override
			public void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event) {

			}

			@Override
			public boolean shouldOverrideKeyEvent(IX5WebViewBase view,
					KeyEvent event) {
				return false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
					String url) {
				return false;
			}

			@Deprecated
			public void onTooManyRedirects(IX5WebViewBase view, Message cancelMsg,
					Message continueMsg) {

			}

			@Override
			public void onScaleChanged(IX5WebViewBase view, float oldScale,
					float newScale) {

			}

			@Override
			public void onReceivedSslError(IX5WebViewBase view,
					SslErrorHandler handler, SslError error) {

			}

			public void onReceivedLoginRequest(IX5WebViewBase view,
					String realm, String account, String args) {

			}

			@Override
			public void onReceivedHttpAuthRequest(IX5WebViewBase view,
					HttpAuthHandler handler, String host, String realm) {

			}

			@Override
			public void onReceivedError(IX5WebViewBase view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onPageStarted(IX5WebViewBase view, int loadType, int backForwardLoadType,
					String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(IX5WebViewBase view, int loadType, int backForwardLoadType,
					String url) {

			}

			@Override
			public void onLoadResource(IX5WebViewBase view, String url) {

			}

			@Override
			public void onFormResubmission(IX5WebViewBase view, Message dontResend,
					Message resend) {

			}

			@Override
			public void onContentSizeChanged(IX5WebViewBase view, int width,
					int height) {

			}

			@Override
			public void doUpdateVisitedHistory(IX5WebViewBase view, String url,
					boolean isReload) {

			}

			@Override
			public WebResourceResponse shouldInterceptRequest(
					IX5WebViewBase view, String url) {
				return null;
			}

		});
	}

	private void loadAuthUrl() {
		// Sizes the view from the visible window frame: width is its right edge, height its bottom
		// edge, and the top margin its top edge. A frame of (0,60)-(1080,1920) gives a 1080x1920
		// view with topMargin 60.
		Rect rect = new Rect();
		((Activity) mContext).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
				rect.right, rect.bottom);
		webParams.topMargin = rect.top;
		setLayoutParams(webParams);
		// The bridge is registered again on each load, because this method runs on every
		// configuration change.
		addJavascriptInterface(new authorizeJsInject(), "mttAuthorize");
		loadUrl("https://portal.example/index?aid=act13&cid=gameAuthorizeV2");
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("AuthView", "onConfigurationChanged orien:"
				+ newConfig.orientation);
		// Reloading here is how the page first appears after the portrait request in
		// showAuthorizeView takes effect.
		loadAuthUrl();
	}

	protected void setListener(IAuthorizeViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as a cancel: the listener is told, the view closes and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mListener != null)
				mListener.OnAuthorizeCancel();
			closeAuthorizeView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showAuthorizeView(final ViewGroup parentView) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parentView.addView(AuthorizeView.this);
				AuthorizeView.this.setFocusableInTouchMode(true);
				AuthorizeView.this.requestFocusFromTouch();
				mOrient = ((Activity) mContext).getRequestedOrientation();
				// If the activity was not already portrait, loading waits for the resulting
				// configuration change; if it was, no change will come, so the page loads now.
				if (mOrient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					((Activity) mContext)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					loadAuthUrl();
				}
			}
		});
	}

	protected void closeAuthorizeView() {
		((Activity) mContext).setRequestedOrientation(mOrient);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		destroy();
	}

	/**
	 * Methods called from the page's JavaScript; those that touch views or the listener post that
	 * work to the UI thread.
	 */
	class authorizeJsInject {
		@SuppressWarnings("unused")
		public void authorizeConfirm() {

			ThreadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mListener != null)
						mListener.OnAuthorizeConfirm();
					closeAuthorizeView();
				}
			});

		}

		@SuppressWarnings("unused")
		public void authorizeCancel() {

			ThreadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mListener != null)
						mListener.OnAuthorizeCancel();
					closeAuthorizeView();
				}
			});

		}

		@SuppressWarnings("unused")
		public void getAuthorizeInfo(String callback) {
			try {
				JSONObject data = new JSONObject();
				data.put("gameName", GameInfo.gameName);
				data.put("gameIconUrl", GameInfo.gameIconUrl);
				data.put("userType", GameUserInfo.type);
				// Name, icon and QQ fields are added only when type is 1; otherwise the page gets
				// only game name, game icon and userType.
				if (GameUserInfo.type == 1) {
					data.put("userName", GameUserInfo.nickName);
					data.put("userIcon", GameUserInfo.iconUrl);
					data.put("userQQ", GameUserInfo.qq);
				}

				final String h5Callback = callback;
				// The data object is passed as the argument to the page-supplied callback
				// expression, loaded as a javascript: URL on the UI thread.
				final String url = "javascript:(" + h5Callback + ").call(this, "
						+ data.toString() + ")";
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadUrl(url);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("unused")
		public void switchQQAcount() {
			// 仅QQ登录用户可切换账号
			if (GameUserInfo.type == 1) {
				mListener.OnSwitchQQAcount();
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						closeAuthorizeView();
					}
				});
			}
		}
	}

}
