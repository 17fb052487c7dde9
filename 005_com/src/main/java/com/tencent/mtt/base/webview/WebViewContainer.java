/*
 * Frame layout that wraps either an X5 web view or a system web view and forwards calls to one of
 * them according to useX5; the view not selected is never touched by these methods. Scrollability
 * in both directions is reported purely from touchEnabled. setPosition places the content view by
 * top and left margins, and ScrollAwareWebView passes its scroll changes back to its container.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.webkit.ScrollNotifyView;
import com.tencent.mtt.browser.x5.x5webview.X5ContentView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollChecker.Scrollable;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Classname: WebViewContainer<br>
 * Description: 这个类包装X5WebView和系统WebView，按useX5转调其中之一
 */
public class WebViewContainer extends FrameLayout implements X5ContentView.Callback, Scrollable{

	private IX5WebView x5WebView;
	private ScrollAwareWebView sysWebView;

	protected boolean useX5;
	
	protected X5ContentView contentView; // 内容容器
	
	public boolean touchEnabled;
	
	public String getUrl() {
		if(!useX5) {
			return sysWebView.getUrl();
		}
		return x5WebView.getUrl();
	}
	
	@Override
	public void setBackgroundColor(int color) 
	{
		if(!useX5) {
			sysWebView.setBackgroundColor(color);
		}else {
			x5WebView.setBackgroundColor(color);
		}
	}	
	
	public String getTitle()
	{
		if(!useX5) {
			return sysWebView.getTitle();
		}
		return x5WebView.getTitle();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void setPosition(Point p) {
		// The margins are changed in place and no layout is requested here, so they take effect on
		// the next layout pass.
		if (contentView != null) {
			LayoutParams p1 = (LayoutParams) contentView.getLayoutParams();
			p1.gravity = Gravity.LEFT | Gravity.TOP;
			p1.leftMargin = p.x;
			p1.topMargin = p.y;
		}
	}
	
	@Override
	public int getContentHeight() {
		// In system mode no size is reported; in X5 mode the view's current height is returned,
		// which is 0 before layout.
		if(!useX5) {
			return 0;
		}else {
			return x5WebView.getView().getHeight();
		}
	}
	
	@Override
	public int getContentWidth() {
		if(!useX5) {
			return 0;
		}else {
			return x5WebView.getView().getWidth();
		}		
	}
	
	@Override
	public boolean isScrollableVertically(int direction) {
		// The direction is ignored: touchEnabled alone decides whether scrolling is allowed.
		return touchEnabled;
	}

	@Override
	public boolean isScrollableHorizontally(int direction) {
		return touchEnabled;
	}

	protected WebViewContainer() {
		super(null);
	}
	
	/**
	 * 这是个能在onScrollChanged中通知container的WebView
	 */
	public class ScrollAwareWebView extends ScrollNotifyView {
		/**
		 * Scroll callbacks go to this field rather than the enclosing instance, so it must be
		 * assigned before the view first scrolls.
		 */
		WebViewContainer container;

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			container.onScrollChanged(l, t, oldl, oldt);
		}

		protected ScrollAwareWebView() {
			super(null);
		}
	}
	
}
