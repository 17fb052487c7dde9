package com.tencent.smtt.webkit;

import android.os.Bundle;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/**
 * Default implementation: every callback does nothing and the query methods return false or null,
 * so subclasses override only the events they need.
 */
public class WebViewClientExtension implements IX5WebViewClientExtension{

    @Override
    public boolean preShouldOverrideUrlLoading(IX5WebViewExtension view, String url)  {
        // Always false here, so the base class never asks to override a URL load.
        return false;
    }

    /**
     * 下拉选择框隐藏回调
     */
    public void onHideListBox() {

    }

    /**
     * 选择器回调
     * @param arrayListString  item name string values
     * @param enableArray  enable
     * @param displayParams  display parameters
     * @param selection  selected value
     */
    public void onShowListBox(String[] arrayListString,
                              int[] enableArray,
                              int[] displayParams,
                              int selection) {

    }

    /**
     * onPreReadFinished 预读取DOM树完成通知
     */
    public void onPreReadFinished() {
    }

    /**
     * onPromptScaleSaved 地址栏缩放比例变化
     */
    public void onPromptScaleSaved() {
    }

    /**
     * onScrollChanged 滚动视图回调
     * @param oldl  原始X轴滚动值
     * @param oldt  原始Y轴滚动值
     * @param l 当前X轴滚动值
     * @param t  当前Y轴滚动值
     */
    public void onScrollChanged(int oldl, int oldt, int l, int t) {
    }

    /**
     * 开始fling回调
     * @param duration
     * fling持续时间
     */
    public void onFlingScrollBegin(int duration,
                                   int natureDeltaY,
                                   int isVertical) {
    }

    /**
     * 停止fling
     */
    public void onFlingScrollEnd() {
    }

    /**
     * onTransitionToCommitted prerender模式下，页面渐变切换回调
     */
    public void onTransitionToCommitted() {
    }

    /**
     * Receives the previous and the new URL together; the base version ignores both.
     */
    public void onUrlChange(String src,String dest) {
    }

    /**
     * 单击出现上传文件选择框时,上传文件的总大小
     * @param totalSize
     */
    public void onUploadProgressStart(int totalSize) {
    }

    /**
     * 文件上传 实时进度回调
     * @param loaded  正在上传的数据量
     * @param total   上传的总数据量
     * @param url  上传地址
     */
    public void  onUploadProgressChange(int loaded, int total, String url) {
    }

    /**
     * 点击到独立于系统的webview上的插件处回调
     *
     */
    public void onMissingPluginClicked(String mimeType, String resourceUrl, String pluginPageUrl, int installType) {
    }

    /**
     * Only the start of a pinch zoom is reported; this class has no matching end callback.
     */
    public void onPinchToZoomStart() {

    }


    /**
     * As with pinch zoom, no end callback exists here for double tap.
     */
    public void onDoubleTapStart() {

    }

    /**
     * onInputBoxTextChanged
     */
    public void onInputBoxTextChanged(IX5WebViewExtension webView, String text) {
    }

    /**
     * Named as a command rather than an on* event, but the base version still does nothing.
     */
    public void hideAddressBar() {

    }
    /**
     * onSoftKeyBoardShow
     */
    public void onSoftKeyBoardShow() {
    }
    /**
     * onSoftKeyBoardHide
     */
    public void onSoftKeyBoardHide(int scrollY) {
    }

    /**
     * onHistoryItemChanged
     */

    public void onHistoryItemChanged() {
    }

    /**
     * 输入框上一个/下一个按钮状态回调
     * @param isTextFieldPrev
     * @param isTextFieldNext
     */
    public void onSetButtonStatus(boolean isTextFieldPrev, boolean isTextFieldNext) {
    }

    /**
     * 插件标签处理回调
     * @param pluginURL
     * @param mimeType
     * @param isClick
     * @param outHTML
     */
    public void handlePluginTag(String pluginURL, String mimeType,boolean isClick, String outHTML) {
    }

    /**
     * 标题栏滑动到屏幕外回调
     * @param slideTitleOffscreenDistance
     * @param slideTitleDuration
     */
    public void onSlidingTitleOffScreen(int slideTitleOffscreenDistance, int slideTitleDuration) {
    };


    /**
     * select底层模块下拉框多选回调
     * @param arrayListString 下拉框文字信息
     * @param enableArray 下拉框文字是否可点，1为可点 0为不可点
     * @param displayParams 下拉框显示参数
     * @param selection 下拉框文字是否被选中
     */
    public void onShowMutilListBox(String[] arrayListString,
                                int[] enableArray,
                                int[] displayParams,
                                int[] selection) {
    }

    /**
     * 回调API TbsWebViewClientExtension.onReportAdFilterInfo
     * @param filteredAdCount
     *  过滤掉的广告数
     * @param filteredPopupCount
     *  过滤掉的弹窗数
     * @param webViewUrl
     *  当前webview的url
     * @param isMobileSite
     *  是否是移动站点
     */
    public void onReportAdFilterInfo(int filteredAdCount, int filteredPopupCount, String webViewUrl, boolean isMobileSite) {

    }

    /**
     * 回调API:TbsWebViewClientExtension.onNativeCrashReport
     * @param crashType
     * crash类型
     * @param extraMsg
     * 附加信息
     */
    public void onNativeCrashReport(int crashType, String extraMsg) {

    }

    /**
     * various methods for extensions to pass info and for apps to register callbacks.
     * 扩展接口
     */
    public Object onMiscCallBack(String method, Bundle args) {
        // Null for every method name and args, including null or unrecognised ones.
        return null;
    }
}
