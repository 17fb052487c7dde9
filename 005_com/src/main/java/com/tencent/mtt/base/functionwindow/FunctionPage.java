/*
 * Callbacks a full-window function page gets from its host: size, focus, visibility and
 * activity-result changes, new intents, back handling, pause and destroy, and whether it wants a
 * tinted system bar.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;

/**
 * 定义完全替换当前窗口的内容所需的接口，一般用于实现全新有功能的页面，如书签列表、历史列表、设置页面等等;
 */

public interface FunctionPage {
	public void onSizeChanged(int width, int height);
	public void onResultReceived(int requestCode, int errorCode, Intent data);
	public void onNewIntent(Intent intent);
	public void onFocusChanged(boolean bFocused);
	public boolean onBackKey(int command);
	public boolean isBackEnabled();
	public void onVisibilityChanged(boolean visible);
	public void onDestroy();
	public void onPause();
	public boolean isTinted();
}
