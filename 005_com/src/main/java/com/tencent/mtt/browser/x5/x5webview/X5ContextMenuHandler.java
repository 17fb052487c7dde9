/*
 * Builds and runs the long-press context menu over a web view. A long click or a direct call takes
 * a hit-test result, places a popup at the touch or hit point, and shows either an edit-text menu
 * (for result type 9) or a web-view menu filled from the result. Each item click on a web-view
 * menu goes through one shared listener. That listener first offers the id to handleExtraMenuItem;
 * otherwise it dispatches on the id to copy, share, save, open, search, select text, run or
 * download a plugin, or start phone and email actions. The menu on screen is kept in currentMenu,
 * which every show path sets and which dismissMenu and the web-view item listener clear.
 * Subclasses supply the web view, hit test, touch point, listeners and page actions through
 * abstract and overridable hooks, and static helpers fly a text or image bubble toward the tab
 * container's multi button when a link preview opens.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.cache.MemoryCache;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.plugin2.PluginTaskInfo;
import com.tencent.mtt.browser.popup.EditTextPopMenu;
import com.tencent.mtt.browser.popup.PopupMenu;
import com.tencent.mtt.browser.popup.WebViewPopMenu;
import com.tencent.mtt.browser.setting.prefs.SkinManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.external.imageviewer.ImageViewerWindow;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Subclass hooks split into two groups. The abstract methods supply what the menu cannot work
 * without: the web view, hit test, touch point, listeners and page actions. The others have empty
 * or simple defaults (prepareMenu, onMenuShown, onMenuPositioned, onAfterMenuItemClick,
 * handleExtraMenuItem, onPluginHandled), which a subclass overrides only to react to or extend the
 * flow. Plugin state used by item 604 lives in inherited fields, and this object registers itself
 * as the plugin listener.
 */
public abstract class X5ContextMenuHandler extends PluginDownloadListener implements View.OnLongClickListener {

    /** The menu on screen (a WebViewPopMenu or an EditTextPopMenu); null when none. */
    PopupMenu currentMenu;

    @Override
    public boolean onLongClick(View v) {
        // Stat code 491 is recorded for every long press, even when no menu results. The return
        // value is whatever showContextMenu returns: false for a null hit test or an empty
        // web-view menu.
        StatReport.getInstance().recordCode(491);
        return showContextMenu(v, getHitTestResult());
    }

    /**
     * Order matters here. prepareMenu and recordHitTest run before the point is computed, and
     * onMenuPositioned sees the screen point before any menu is built. onMenuShown runs after show
     * but before currentMenu is set. Returns false only for a null result or a web-view menu with
     * no items. When no activity is current nothing is shown, yet true is still returned, so the
     * long press counts as handled.
     */
    public boolean showContextMenu(View targetView, HitTestResult result) {
        if (result == null) {
            return false;
        }

        // prepareMenu is skipped unless Apn reports wifi or 3G mode, so the menu must still build
        // without it.
        if (Apn.isWifiMode() || Apn.is3GMode()) {
            prepareMenu();
        }

        recordHitTest(result);

        // A result from a single press uses the subclass's touch point; any other result uses the
        // point stored in it. Either point is turned into a screen point by toScreenPoint against
        // targetView.
        Point point = WebViewPopMenu.toScreenPoint(targetView, result.isFromSinglePress() ? getTouchPoint() : result.getHitTestPoint());
        onMenuPositioned(point);

        // Type 9 gets an EditTextPopMenu built on a fresh MttEditTextViewNew, whose buttons go to
        // createDismissListener rather than the item listener. Its item count is never checked, so
        // it is shown whenever an activity exists.
        if(result.getType() == 9) {

            QbActivityBase activity  = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null) {
                MttEditTextViewNew editText = new MttEditTextViewNew(activity);
                EditTextPopMenu menu = new EditTextPopMenu(activity,true, editText, createDismissListener(),getWebView());
                menu.setOnCancelListener(getCancelListener());
                menu.setAnchorPoint(point);
                menu.setOnDismissListener(getDismissListener());
                menu.show();
                onMenuShown();
                currentMenu = menu;
            }

        }else{
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();

            if (activity != null) {

                // Every other type gets a WebViewPopMenu whose content comes from
                // addFontSizeOptions and buildMenu on the result. Its clicks go to a listener that
                // closes over the same web view, result and screen point.
                WebViewPopMenu menu = new WebViewPopMenu(activity, getWebView(), 0, null,true);
                menu.setClickListener(createMenuItemListener(getWebView(), result, point));
                menu.setOnCancelListener(getCancelListener());
                menu.setOnDismissListener(getDismissListener());
                menu.addFontSizeOptions(BrowserEngineManager.getInstance().getAppSettings());
                menu.buildMenu(result);
                menu.setAnchorPoint(point);

                // An empty menu is never shown: currentMenu is cleared and false is returned, so
                // onLongClick reports the press as not consumed.
                if (menu.getItemCount() <= 0) {
                    currentMenu = null;
                    return false;
                }
                menu.show();
                onMenuShown();
                currentMenu = menu;
                // Behaviour stats are reported only once the menu is shown: N117 for types 0 and
                // 10, N118 for type 7, and nothing for other types.
                int type = result.getType();
                if((type == 0 || type == 10) ){
                    StatManager2.getInstance().reportUserBehavior("N117");
                }

                if(type == 7 ){
                    StatManager2.getInstance().reportUserBehavior("N118");
				}
            }
        }
        return true;
    }

    /**
     * Builds the one click listener shared by every item of a web-view menu. A click copies the
     * menu's extras, dismisses the menu, offers the id to handleExtraMenuItem, and runs the
     * matching case when that hook declines. It then clears the copied extras and calls
     * onAfterMenuItemClick. An id that no case matches only gets those last two steps; case 604
     * alone can return before them.
     */
    private View.OnClickListener createMenuItemListener(final IX5WebView curWebview, final HitTestResult result, final Point point) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = null;
                // Extras are copied into a new Bundle before dismiss, so the switch keeps them
                // after the menu is gone, and the final clear empties only the copy. When
                // currentMenu is not a WebViewPopMenu, bundle stays null, and item 604 then
                // returns early.
                if(currentMenu!=null && currentMenu instanceof WebViewPopMenu) {
                    Bundle outBundle = ((WebViewPopMenu) currentMenu).getExtras();
                    if (outBundle != null) {
                        bundle = new Bundle(outBundle);
                    }
                    currentMenu.dismiss();
                    currentMenu = null;

                }

                // When the subclass hook returns true, the whole switch is skipped, but the bundle
                // clear and onAfterMenuItemClick still run.
                if (!handleExtraMenuItem(v.getId(), result, point)) {  //首先处理自已的扩展菜单项
                switch (v.getId()) {
                    // Opens a second WebViewPopMenu holding only the font-size options and makes
                    // it currentMenu. It is anchored at the result's own hit point rather than the
                    // point passed in, and no click, cancel or dismiss listener is set on it here.
                    case 305: {
                        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
                        if (activity != null) {
                            StatReport.getInstance().recordCode(498);
                            WebViewPopMenu subMenu = new WebViewPopMenu(activity, curWebview, 0, null, true);
                            subMenu.setShowTitle(false);
                            subMenu.setTitleType(200);
                            subMenu.setAnchorPoint(WebViewPopMenu.toScreenPoint(curWebview.getView(), result.getHitTestPoint()));
                            subMenu.addFontSizeOptions(BrowserEngineManager.getInstance().getAppSettings());
                            currentMenu = subMenu;
                            subMenu.show();
                        }
                        break;
                    }
                    // The preview goes through showLinkPreview, which does nothing once the window
                    // limit is reached.
                    case 500: {
                        StatReport.getInstance().recordCode(492);
                        showLinkPreview(result, point);
                        break;
                    }
                    case 501: {
                        StatReport.getInstance().recordCode(493);
                        // Posts the link URL with message code 2. getLinkUrl gives null for result
                        // types other than 5, 7 and 8, and that null is posted as is.
                        String url = getLinkUrl(result);
                        BrowserEngineManager.getInstance().postMessageWithArg(url, getSearchEngineType(), 2);
                        break;
                    }
                    case 502: {
                        // The share is posted only when the page URL is non-null. Its content
                        // comes from the subclass's createShareItem rather than from this URL.
                        String url = curWebview.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            url = curWebview.getUrl();
                        }
                        if(url!=null) {
                            BrowserEngineManager.getInstance().postShareInfo(createShareItem());
                        }
                        break;
                    }
                    case 503:
                    case 504: {
                        // Ids 503 and 504 share one body. For type 0 the page URL is copied, and
                        // for any other type the link URL. A null URL copies nothing and shows no
                        // toast. Only 503 reports N113.
                        StatReport.getInstance().recordCode(494);
                        String url;
                        if (result.getType() == 0) {
                            url = curWebview.getUrl();
                        } else {
                            url = getLinkUrl(result);
                        }
                        if (url != null) {
                            BrowserEngineManager.getInstance().getMemoryCache().copyText(url);
                            ToastUtils.show(R.string.copy_sucsess, Toast.LENGTH_SHORT);
                        }
                        if(v.getId() == 503){
                        StatManager2.getInstance().reportUserBehavior("N113");
                        }
                        break;
                    }
                    case 505: {
                        // Posts the same message as 501 but records no stat code.
                        String url = getLinkUrl(result);
                        BrowserEngineManager.getInstance().postMessageWithArg(url, getSearchEngineType(), 2);
                        break;
                    }
                    case 506: {
                        // Type 7 loads the linked page and saves it; type 0 saves the current page
                        // as an MHT file under its title; any other type does nothing.
                        int type = result.getType();
                        if(type == 7)
                        {
                            OfflinePageSaver.loadAndSavePage(getLinkUrl(result));
                        }
                        else if(type == 0)
                        {
                            OfflinePageSaver.saveMhtFile(curWebview.getTitle(), curWebview);
                        }

                        break;
                    }
                    case 600: {
                        // Saving an image ends early, with no action, when the result has no
                        // picture URL or there is no SD card. Otherwise the anchor-stripped URL
                        // goes first to AppFileHelper.saveImageFromSource. If that fails and the
                        // URL is a web URL, a download task is queued; if it fails and the URL is
                        // not a web URL, the save-failed toast is shown.
                        StatReport.getInstance().recordCode(496);
                        String picUrl = getPicUrl(result);
                        if (picUrl != null) {

                            if (!FileUtils.hasSDcard()) {
                                ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
                                break;
                            }
                                try {
                                    // A MalformedURLException from stripAnhcor ends the case
                                    // without any toast.
                                    picUrl = UrlUtils.stripAnhcor(picUrl);
                                } catch (MalformedURLException e) {
                                    break;
                                }

                            if(!AppFileHelper.saveImageFromSource(picUrl, true,true)){
                                //保存到downloader
                                if(UrlUtils.isWebUrl(picUrl)){
                                    // The task writes to a unique file from createUniqueImageFile,
                                    // may run off wifi, and has flag 0x20 set in its info before
                                    // createTask.
                                    DownloadTaskInfo2 ti = new DownloadTaskInfo2();
                                    File file = AppFileHelper.createUniqueImageFile(picUrl, false);
                                    ti.url = picUrl;
                                    ti.fileName = file.getName();
                                    ti.fileFolderPath = file.getParent();
                                    ti.flags |= 0x20;
                                    ti.wifiOnly = false;
                                    final DownloadTask dt = BrowserEngineManager.getInstance().getDownloadManager().createTask(ti);
                                    // The identity checks against dt make this listener react only
                                    // to this task: a failure shows the save-failed toast, and
                                    // completion shows the saved path and file name.
                                    BrowserEngineManager.getInstance().getDownloadManager().addListener(new TaskListener() {
                                        @Override
                                        public void onTaskCreated(BaseTask task) {
                                        }
                                        @Override
                                        public void onTaskStarted(BaseTask task) {
                                        }
                                        @Override
                                        public void onTaskProgress(BaseTask task) {
                                        }
                                        @Override
                                        public void onTaskFailed(BaseTask task) {
                                            if (task == dt) {
                                                ToastUtils.show(R.string.image_viewer_save_failed, Toast.LENGTH_SHORT);
                                            }
                                        }
                                        @Override
                                        public void onTaskExtEvent(BaseTask task) {
                                        }
                                        @Override
                                        public void onTaskCompleted(BaseTask task) {
                                            if (task == dt) {
                                                NotifyUtils.showSaveImageToast(BrowserEngineManager.getInstance().getContext().getString(R.string.save_sucsess_to), dt.getSavePath(), dt.getFileName(),false);
                                            }
                                        }
                                    });
                                    break;
                                }
                                // Reached only when saveImageFromSource fails and the URL is not a
                                // web URL.
                                ToastUtils.show(R.string.image_viewer_save_failed, Toast.LENGTH_SHORT);
                            }
                        }

                        break;
                    }
                    case 601: {
                        // Shares an image by first saving its bitmap through FileUtils.saveImage
                        // with a null first argument. On success, a type-2 ShareInfo2 titled from
                        // the picture URL is posted and the case ends.
                        String picUrl = getPicUrl(result);
                        Bitmap picBitmap = getPicBitmap(result);

                        if (picUrl != null) {
                            if (!FileUtils.hasSDcard()) {
                                ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
                                break;
                            }
                                File imgFile = null;

                                int ret = FileUtils.saveImage(null, picBitmap);
                                if(ret == FileUtils.SUCCESS){
                                    String title = UrlUtils2.getTitleFromUrl(picUrl);
                                    BrowserEngineManager.getInstance().postShareInfo(new ShareInfo2(2).setTitle(title));
                                    break;
                                }
                                // On failure, a toast is shown only for these two error codes; any
                                // other code shows none here.
                                if (ret == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                                    ToastUtils.show(SkinUtils.getString2(R.string.save_image_failed), Toast.LENGTH_SHORT);
                                } else if (ret == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                                    ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
                                }

                                String path = null;
                                if (imgFile != null) {
                                    path = imgFile.getAbsolutePath();
                                }

                                if (!TextUtils.isEmpty(path)) {
                                    ShareInfo2 shareInfo = new ShareInfo2(1);
                                    shareInfo.setTitle(curWebview.getTitle()).setFilePath(picUrl)
                                            .setExtra(path)
                                            .setLink(curWebview.getUrl());
                                    BrowserEngineManager.getInstance().postShareInfo(shareInfo);
                                } else {
                                    ToastUtils.show(R.string.share_failed, Toast.LENGTH_SHORT);
                                }
                        }
                        break;
                    }
                    case 602: {
                         StatReport.getInstance().recordCode(500);
                        // The web view gets the raw hit point, not the screen point used to anchor
                        // the menu.
                        curWebview.showImage(result.getHitTestPoint().x, result.getHitTestPoint().y);
                        break;
                    }
                    case 604: {
                        // Runs or downloads the plugin attached to a QBTextView item. Its inputs
                        // come from the copied menu extras (resource type, plugin URL, package
                        // name, target text) and from the view's tag (the widget data). Without
                        // extras the listener returns at once, skipping the bundle clear and
                        // onAfterMenuItemClick. A view of another type just ends the case.
                        if (v instanceof QBTextView) {
                        	 StatReport.getInstance().recordCode(502);
                             QBTextView textView = (QBTextView) v;
                        	 if(bundle !=null) {
                                 int resourceType = bundle.getInt("ResourceType");

                                 String url = bundle.getString("plugin_url");
                                 String pluginName = bundle.getString("plugin_package_name");
                                 String text = bundle.getString("EventTargetText");

                                 String pluginData = (String) textView.getTag();
                                 
                                 PluginPojo.PluginEventTarget target = new PluginPojo.PluginEventTarget();
                                 target.mUrl = url;
                                 target.mText = text;

                                 if ("com.tencent.qb.plugin.addondictjar".equalsIgnoreCase(pluginName)) {
                                     if (FunctionWindowManager.getInstance().getCurrentActivity() != null) {
                                     }
                                 } else {
                                     PluginTaskInfo info = PluginManager2.getInstance().getPluginEntry(pluginName);

                                     boolean installSucc = PluginManager2.getInstance().isPluginFileExists(pluginName);


                                     // A plugin counts as installed only when its entry exists,
                                     // its save path is non-empty and its file exists. Then the
                                     // tag data and resource type go to runWidget. A null tag
                                     // returns from the listener, and any exception from runWidget
                                     // is ignored.
                                     if (info != null && !TextUtils.isEmpty(info.savePath) && installSucc ) {
                                         if (pluginData == null) {
                                             return;
                                         }
                                         try {

                                             if (pluginProxy != null) {
                                                  pluginProxy.runWidget(pluginData, resourceType, target.mTitle, target.mText);
                                             }
                                         } catch (Exception ex) {
                                         }
                                     } else {
                                         // Otherwise this handler registers as the plugin's
                                         // listener before the download starts. ret becomes 0 only
                                         // when startDownloadPlugin returns true. A false result,
                                         // an exception or a null proxy leaves -1, and -1 removes
                                         // the listener again.
                                         if (pluginProxy != null) {
                                              pluginProxy.addPluginListener(pluginName,  X5ContextMenuHandler.this);
                                         }
                                         int ret = -1;
                                         try {
                                             if (pluginProxy != null) {
                                                 ret =  pluginProxy.startDownloadPlugin(pluginName, false) ? 0 : -1;
                                             }
                                         } catch (Exception ex) {
                                         }

                                         if (ret != 0) {
                                             if (pluginProxy != null) {
                                                  pluginProxy.removePluginListener(pluginName,  X5ContextMenuHandler.this);
                                             }
                                         }
                                         // The widget data, type and event target are stored even
                                         // when the download failed to start, replacing any values
                                         // kept from an earlier click.
                                         widgetName = pluginData;
                                         widgetType = resourceType;
                                         eventTarget = target;
                                         

                                         QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
                                         // A loading dialog appears only when the download started
                                         // and an activity is current. The back key dismisses it
                                         // and is then passed on to the dialog's own handling.
                                         if (activity != null && ret == 0) {
                                             progressDialog = new LoadingDialog(activity) {
                                                 @Override
                                                 public boolean onKeyDown(int keyCode, KeyEvent event) {
                                                     if (KeyEvent.KEYCODE_BACK == keyCode) {
                                                         progressDialog.dismiss();
                                                     }
                                                     return super.onKeyDown(keyCode, event);
                                                 }
                                             };

                                             progressDialog.setLoadingText(SkinUtils.getString2(R.string.plugin_tool_loading));
                                             progressDialog.removeEmptyTitle();
                                             progressDialog.show();
                                         }
                                     }
                                 }
                                 // Runs for every plugin path that gets here with extras present,
                                 // including a failed download start.
                                 onPluginHandled();
                                 break;
                        	 }
                             return;
                        }
                        break;
                    }
                    case 605: {
                        // This id only records stat code 501.
                        StatReport.getInstance().recordCode(501);
                        break;
                    }
                    case 606: {
                         StatReport.getInstance().recordCode(497);
                        // Opens the picture in the image viewer; an empty or missing picture URL
                        // does nothing.
                        String picUrl = getPicUrl(result);
                        if(!TextUtils.isEmpty(picUrl)) {
                            ImageViewerWindow.openImage(picUrl);
                        }
                        break;
                    }
                    case 700: {
                         StatReport.getInstance().recordCode(495);
                        // 700 and 704 start a text selection and 705 selects all text. Only 700 is
                        // recorded and reported.
                        enterSelectionMode(false);
                        StatManager2.getInstance().reportUserBehavior("N121");
                        break;
                    }
                    case 704: {
                        enterSelectionMode(false);
                        break;
                    }
                    case 705: {
                        enterSelectionMode(true);
                        break;
                    }
                    case 708: {
                        // Opens the last URL kept in the memory cache through the subclass's
                        // openUrl.
                        MemoryCache mcache = BrowserEngineManager.getInstance().getMemoryCache();
                        openUrl(mcache.getLastUrl());
                        break;
                    }
                    case 709: {
                        reloadPage();
                        break;
                    }
                    case 710:
                    {
                        // Example: with night mode on, isNightMode gives true, and
                        // setNightMode(true) turns it off.
                        boolean isNightMode = isNightMode();
                        setNightMode(isNightMode);
                        break;
                    }
                    case 711: {
                        // The picker comes from the system service of getWebView()'s own context,
                        // not from the captured curWebview.
                        InputMethodManager imm = (InputMethodManager) getWebView().getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showInputMethodPicker();
                        break;
                    }
                    case 900: {
                        StatReport.getInstance().recordCode(503);
                        // Ids 900 to 902 and 1000 to 1001 pass the result's extra string to the
                        // stats helper's phone, SMS, contact and email actions. Ids 903 and 1002
                        // copy that extra and show the copied toast. Each records its own stat
                        // code first.
                        BrowserEngineManager.getInstance().getStatsHelper().handlePhoneCall(result.getExtra());
                        break;
                    }
                    case 901: {
                        StatReport.getInstance().recordCode(504);
                        BrowserEngineManager.getInstance().getStatsHelper().handlePhoneSms(result.getExtra());
                        break;
                    }
                    case 902: {
                        StatReport.getInstance().recordCode(505);
                        BrowserEngineManager.getInstance().getStatsHelper().handlePhoneContact(result.getExtra());
                        break;
                    }
                    case 903: {
                        StatReport.getInstance().recordCode(506);
                        BrowserEngineManager.getInstance().getMemoryCache().copyText(result.getExtra());
                        ToastUtils.show(R.string.copy_sucsess, Toast.LENGTH_SHORT);
                        break;
                    }
                    case 1000: {
                        StatReport.getInstance().recordCode(507);
                        BrowserEngineManager.getInstance().getStatsHelper().handleEmailSend(result.getExtra());
                        break;
                    }
                    case 1001: {
                        StatReport.getInstance().recordCode(508);
                        BrowserEngineManager.getInstance().getStatsHelper().handleEmailContact(result.getExtra());
                        break;
                    }
                    case 1002: {
                        StatReport.getInstance().recordCode(509);
                        BrowserEngineManager.getInstance().getMemoryCache().copyText(result.getExtra());
                        ToastUtils.show(R.string.copy_sucsess, Toast.LENGTH_SHORT);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                }

                if(bundle!=null){
                    // Empties only the copy made above; the menu's own extras are untouched.
                    bundle.clear();
                }

                // Called for every clicked id, including ids claimed by handleExtraMenuItem, but
                // not when case 604 returns early.
                onAfterMenuItemClick(result, v.getId());
            }
        };
    }

    /**
     * The default declines every id, so the built-in switch runs. An override returns true to
     * claim an id and skip the switch for it.
     */
    protected boolean handleExtraMenuItem(int menuId, HitTestResult result, Point point) {
        return false;
    }

    /**
     * Opens the link through message code 15. When a point is given, it also flies a bubble from
     * that point to the tab container's multi button. An anchor with a title flies its title as
     * text. An untitled anchor, or any image data, flies a stock thumbnail. Other data opens the
     * link with no bubble. Nothing at all happens when the window manager reports its limit
     * reached.
     */
    public void showLinkPreview(HitTestResult result, Point point) {
        boolean canAdd = !BrowserEngineManager.getInstance().getWindowManager().isWindowLimitReached();
        if (canAdd) {
            String url = getLinkUrl(result);
            BrowserEngineManager.getInstance().postMessageWithArg(url, getSearchEngineType(), 15);
            if (point != null) {
                Object extra = result.getData();
                if (extra instanceof HitTestResult.AnchorData) {
                    String title = ((HitTestResult.AnchorData) result.getData()).mAnchorTitle;
                    if (!TextUtils.isEmpty(title)) {
                        showTextBubble(title, point);
                    }
                    else {
                        showImageBubble(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.image_link_open_back_thumbnail), point);
                    }
                }
                else if(extra instanceof HitTestResult.ImageAnchorData || extra instanceof HitTestResult.ImageData) {
                    // show image thumbnail
                    showImageBubble(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.image_link_open_back_thumbnail), point);
                }
            }
        }
    }

    /**
     * Animates text along a Bezier path from point to the centre of the multi button. Nothing is
     * shown for empty text, a missing container, or a missing button point or size. The start x is
     * clamped to 0; the start y is not.
     */
    public static void showTextBubble(String text, Point point) {
        if (!TextUtils.isEmpty(text)) {

            HomePageView view = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
            if (view != null) {
                Point flipPoint = view.getMultiButtonPoint();
                IntPair size = view.getMultiButtonSize();
                if (flipPoint != null && size != null) {
                    // The target is the button's centre: its point plus half its width and half
                    // its height.
                    int x1 = flipPoint.x + size.first/2;    // 目标窗口x坐标
                    int y1 = flipPoint.y + size.second/2;   // 目标窗口y坐标
                    final int textSize = SkinUtils.getDimensionPixelSize2(R.dimen.control_textsize_default);
                    // 文字宽度超过目标x坐标的2/3时截断
                    int textWidth = StringUtils.getStringWidth(text, textSize);
                    if (textWidth > 2*x1/3) {
                        // The limit is counted in widths of the measure_text string. Example:
                        // target x 600 gives a limit of 400 px, and a measure width of 20 gives 20
                        // characters plus "...". A count of 0, or one above the text length, keeps
                        // the whole text and still appends "...".
                        int count = 2*x1/3/StringUtils.getStringWidth(SkinUtils.getString2(R.string.measure_text), textSize);
                        int textLength = text.length();
                        if (count <= 0 || count > textLength) {
                            count = textLength;
                        }
                        text = text.substring(0, count) + "...";
                    }
                    int x0 = point.x;
                    int y0 = point.y;
                    if (x0 < 0) {
                        x0 = 0;
                    }
                    QBBezierAnimView beizerView = new QBBezierAnimView();
                    beizerView.setAnimPoint(x0, y0, x1, y1);
                    beizerView.setContentText(BrowserEngineManager.getInstance().getContext(), text, textSize);
                    beizerView.show();
                    beizerView.startBezierAnim();
                }
            }
        }
    }

    /**
     * Same flight as showTextBubble but with a bitmap. The bitmap is centred on point and raised
     * by the home_nav_foldler_open_bg_offset_y dimension. A null bitmap, or a missing container,
     * button point or size, shows nothing. The start x is clamped to 0.
     */
    public static void showImageBubble(Bitmap bitmap, Point point) {
        if (bitmap != null) {
            HomePageView buttonView = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
            if (buttonView != null) {
                Point tmpPoint = buttonView.getMultiButtonPoint();
                IntPair size = buttonView.getMultiButtonSize();
                if (tmpPoint != null && size != null) {
                    int x1 = tmpPoint.x + size.first/2;    // 目标窗口x坐标
                    int y1 = tmpPoint.y + size.second/2;   // 目标窗口y坐标
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int windowWidth = DeviceUtils.getScreenWidth();
                    // 限制只能显示window width宽度
                    if (w > windowWidth) {
                        // Height scales by the same factor to keep the aspect ratio, with the
                        // product computed in float before truncation. Example: a 1440x720 bitmap
                        // on a 1080-wide screen becomes 1080x540.
                        h = (int)((float)h*windowWidth/w);
                        w = windowWidth;
                    }
                    
                    DrawableHost img = new DrawableHost(BrowserEngineManager.getInstance().getContext());
                    img.setImageBitmap(bitmap);
                    img.setImageSize(w, h);
                    
                    // Centres the bitmap on the touch point; the clamp below only keeps its left
                    // edge on screen.
                    int x0 = point.x - w/2;
                    int y0 = point.y - h/2 - SkinUtils.getDimensionPixelSize2(R.dimen.home_nav_foldler_open_bg_offset_y);
                    if (x0 < 0) {
                        x0 = 0;
                    }
                    QBBezierAnimView beizerView = new QBBezierAnimView();
                    beizerView.setAnimPoint(x0, y0, x1, y1);
                    beizerView.setContent(img);
                    beizerView.show();
                    beizerView.startBezierAnim();
                }
            }
        }
    }

    /**
     * Click listener for the edit-text menu's buttons. It dismisses the current menu first without
     * clearing the field. It then maps 2 to text selection, 4 to select-all, and 32 to opening the
     * last cached URL, each with its own stat code. Other ids only dismiss.
     */
    private View.OnClickListener createDismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMenu != null) {
                    currentMenu.dismiss();
                }

                switch (v.getId()) {
                    case 2: {
                         StatReport.getInstance().recordCode(510);
                        enterSelectionMode(false);
                        break;
                    }
                    case 4: {
                         StatReport.getInstance().recordCode(512);
                        enterSelectionMode(true);
                        break;
                    }
                    case 32: {
                        StatReport.getInstance().recordCode(511);
                        MemoryCache mcache = BrowserEngineManager.getInstance().getMemoryCache();
                        openUrl(mcache.getLastUrl());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
    }

    /**
     * For result types 7 and 8 the link URL is the result's extra string; for type 5 it is the
     * picture URL of its ImageData. Any other type, or type 5 without ImageData, gives null.
     */
    public static String getLinkUrl(HitTestResult result) {
        String url = null;
        switch (result.getType()) {
            case 7:
            case 8: {
                url = result.getExtra();
                break;
            }
            case 5: {
                Object extra = result.getData();
                if (extra instanceof HitTestResult.ImageData) {
                    url = ((HitTestResult.ImageData) extra).mPicUrl;
                }
                break;
            }
        }
        return url;
    }

    /**
     * ImageAnchorData is tested before ImageData, and any other data gives null. getPicBitmap
     * follows the same order for the bitmap.
     */
    String getPicUrl(HitTestResult result) {
        String ret = null;
        Object extra = result.getData();
        if (extra instanceof HitTestResult.ImageAnchorData) {
            ret = ((HitTestResult.ImageAnchorData) extra).mPicUrl;
        }
        else if (extra instanceof HitTestResult.ImageData) {
            ret = ((HitTestResult.ImageData) extra).mPicUrl;
        }
        return ret;
    }

    Bitmap getPicBitmap(HitTestResult result) {
        Bitmap ret = null;
        Object extra = result.getData();
        if (extra instanceof HitTestResult.ImageAnchorData) {
            ret = ((HitTestResult.ImageAnchorData) extra).mBmp;
        }
        else if (extra instanceof HitTestResult.ImageData) {
            ret = ((HitTestResult.ImageData) extra).mBmp;
        }
        return  ret;
    }

    /**
     * Shows a title-less web-view menu (title type 204) wired to the same item, cancel and dismiss
     * listeners as the main menu. It does nothing unless all three arguments are non-null and an
     * activity is current. The anchor is the result's hit point converted against webview, while
     * the menu itself is built on getWebView(). onMenuShown is not called here.
     */
    public void showSubMenu(IX5WebView webview, HitTestResult result, Bundle extras) {
        if (extras != null && webview != null && result != null) {
            Point point = result.getHitTestPoint();
            QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null) {

                WebViewPopMenu webMenu = new WebViewPopMenu(activity,getWebView(),0,null,false);
                webMenu.setClickListener(createMenuItemListener(webview, result, point));
                webMenu.setOnCancelListener(getCancelListener());
                webMenu.setOnDismissListener(getDismissListener());
                webMenu.setShowTitle(false);

                webMenu.setTitleType(204);
                webMenu.setAnchorPoint(WebViewPopMenu.toScreenPoint(webview.getView(), point));
                webMenu.show();
                currentMenu = webMenu;
            }
        }
    }

    /**
     * Dismisses and forgets the menu; does nothing when none is set.
     */
    public void dismissMenu() {
        if (currentMenu != null) {
            currentMenu.dismiss();
            currentMenu = null;
        }
    }

    /**
     * Defaults to null; nothing in this class calls it.
     */
    public PopupMenu.MenuStyle getMenuStyle() {
        return null;
    }

    public abstract IX5WebView getWebView();
    /**
     * Called once per showContextMenu with a non-null result, after prepareMenu and before the
     * menu is positioned.
     */
    public abstract void recordHitTest(HitTestResult result);
    /**
     * selectAll is true for item 705 and edit button 4, and false for items 700 and 704 and edit
     * button 2.
     */
    public abstract void enterSelectionMode(boolean selectAll);
    public abstract void openUrl(String url);
    /**
     * Source of the result for onLongClick; a null result means no menu and an unconsumed press.
     */
    public abstract HitTestResult getHitTestResult();
    /** The menu passes the mode now on; the item switches away from it. */
    public void setNightMode(boolean night) {
        SkinManager.getInstance().setNightModeEnabled(!night);
    }
    /**
     * Both listeners go on every menu built by showContextMenu and showSubMenu, but not on the
     * font-size submenu of item 305.
     */
    public abstract DialogInterface.OnCancelListener getCancelListener();
    public abstract DialogInterface.OnDismissListener getDismissListener();
    /**
     * Called once item 604 has handled a plugin with extras present.
     */
    public void onPluginHandled() {
    }
    public abstract void reloadPage();
    public boolean isNightMode() {
        return SkinManager.getInstance().isNightMode();
    }
    public abstract ShareInfo2 createShareItem();
    /**
     * Called after showContextMenu shows a menu, not after either submenu path.
     */
    protected void onMenuShown() {}
    protected void onAfterMenuItemClick(HitTestResult result, int menuId) {}
    /**
     * Receives the screen point before any menu is built.
     */
    protected void onMenuPositioned(Point point) {}
    /**
     * Runs before recordHitTest, and only in wifi or 3G mode.
     */
    public void prepareMenu() {
    }
    /**
     * Used instead of the result's own point when the result comes from a single press.
     */
    public abstract Point getTouchPoint();
    /** Links open as plain urls. */
    public byte getSearchEngineType() {
        return 0;
    }
}
