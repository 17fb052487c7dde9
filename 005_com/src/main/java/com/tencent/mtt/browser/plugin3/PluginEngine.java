/*
 * Bridges browser plugins to the host browser. Plugins call the IPluginCallback methods here to
 * launch other plugins, open URLs, show dialogs, toasts, floating views and notifications, take
 * page snapshots, and read window, page and app details. Most calls are forwarded to shared
 * managers such as BrowserEngineManager, PluginManager2 and StatManager2; little state is kept
 * locally. Construction registers the object as a broadcast listener, and screen on/off events are
 * relayed to PluginManager2. Dialog state lives in two slots, one for alert-style dialogs and one
 * for list dialogs, and each new dialog of a kind dismisses the previous one.
 */
package com.tencent.mtt.browser.plugin3;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ListBottomSheetDialog;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.ui.dialog.DialogWrapper;
import com.tencent.mtt.base.ui.dialog.DialogWrapperBuilder;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.plugin.PluginDirs;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.urlhandle.UrlDispatcher;
import com.tencent.mtt.browser.urlhandle.UrlPathUtils;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.extension.IDownloadClient;
import com.tencent.mtt.extension.IPluginCallback;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.plugin.IPluginBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PluginEngine implements BroadcastListener, IPluginCallback {
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static PluginEngine instance;
    /**
     * Public array of two Signature objects built from fixed hex strings, kept for other code to
     * compare against.
     */
    public static final Signature[] SIGNATURES = {new Signature("30820257308201c0a00302010202044e9d598c300d06092a864886f70d01010505003070310b30090603550406130238363110300e060355040813075369436875616e3110300e060355040713074368656e6744753110300e060355040a130754656e63656e743110300e060355040b130754656e63656e743119301706035504031310506c7567696e20515142726f77736572301e170d3131313031383130343834345a170d3431313031303130343834345a3070310b30090603550406130238363110300e060355040813075369436875616e3110300e060355040713074368656e6744753110300e060355040a130754656e63656e743110300e060355040b130754656e63656e743119301706035504031310506c7567696e20515142726f7773657230819f300d06092a864886f70d010101050003818d00308189028181008c48633deb6c0f4876ec16f8955ee0b773f320d3aa3e7339f0469e40730d0251d1d26c85fd5e39ddc8ecca5a98c1493ce52c9fb1bda6b3e015ccf71a8ebb0817f60c4c523269ecd0afdef21c9faf862bc69bbb8df6e88376f9f87f0139e323b73dc1b59172de5a2789f1895a3cc65d784ad3dd0919231d90f8f19c778698d1210203010001300d06092a864886f70d010105050003818100210e39580e198469e63f6fc43557295c94ebb60f0a4c81b3c15749b69f85ad8d9a0ef006137c5a1f624cc535fa30d54052477a9246266973f09b3189818a77f7a1039de32b74777e2838c4c5f81b2198531f3cf8a0b4a4fecbaf9ee3536e1b15dee7f28e389e2aff656afa6f4bb408f1910c75180250be64b720a1179df64b20"),
            new Signature("30820267308201d0a00302010202044ecb7d98300d06092a864886f70d01010505003078310b30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f06035504031308556e696f6e506179301e170d3131313132323130343634385a170d3336313131353130343634385a3078310b30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f06035504031308556e696f6e50617930819f300d06092a864886f70d010101050003818d0030818902818100c42e6236d5054ffccaaa430ecd929d562b1ff56cef0e21c87260c63ce3ca868bf5974c14d9255940da7b6cd07483f4b4243fd1825b270508eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f8cc1d6ed5e1b2cc00489215aec3fc2eac008e767b0215981cb5ee94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886f70d0101050500038181001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd54aa526e7a37d8ba2311a1d3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b195f6e517eaee1fb78364c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda")};
    /**
     * One id, drawn once per process from NotificationHelper, serves as both the PendingIntent
     * request code and the notification id in showNotifyBar. Because the id is shared,
     * clearNotifyBar can cancel that notification by the same number.
     */
    private static final int notifyRequestCode = NotificationHelper.newNotifyId();
    private final String tag = "MttPluginEngine";
    private boolean started = false;
    /**
     * Slot for the dialog from showListDialog. It is cleared when an item is picked or when a new
     * list dialog replaces it.
     */
    private DialogWrapper listDialog = null;
    /**
     * Single slot shared by showAlertDialog, both showDialog overloads and closeDialog. Only one
     * of these dialogs is tracked at a time, and opening a new one dismisses the old.
     */
    ConfigurableAlertDialog dialog = null;

    /**
     * Creates the instance on the first call, so the constructor's listener registration and
     * notification setup run at that moment.
     */
    @Deprecated
    public static PluginEngine getInstance() {
        if (instance == null) {
            instance = new PluginEngine();
        }
        return instance;
    }

    /**
     * Registering as a broadcast listener is what routes intents into onBroadcastReceiver.
     * NotificationHelper is initialised here so that showNotifyBar and clearNotifyBar can use it
     * later.
     */
    public PluginEngine() {
        BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
        NotificationHelper.init(BrowserEngineManager.getInstance().getContext());
    }

    /**
     * Shows an installed plugin whose id is the first path segment of launchParam, passing it a
     * Bundle of launch context. Returns false for a null parameter, a missing id or a missing
     * plugin file; otherwise it returns whatever showPlugin reports.
     */
    @Deprecated
    public boolean launchPlugin(String launchParam, int bid, String pageTitle, String pageText) {
        boolean result = true;
        if (launchParam != null) {
            String id = UrlPathUtils.getFirstPathSegment(launchParam);
            if (id != null) {
                Bundle args = new Bundle();
                // Page URL and title are added only after boot has finished and a current window
                // exists; before that the plugin gets no page context.
                if (BootController.getInstance().isInitialized() && BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow() != null) {
                    PageController page = BrowserEngineManager.getInstance().getActiveTab();
                    if (page != null) {
                        args.putString("PageUrl", page.getUrl());
                        args.putString("PageTitle", page.getTitle());
                    }
                }
                // Per-plugin data directory with a trailing separator; for example, id "demo"
                // gives <dataDir>/demo/.
                String path = PluginDirs.getDataDir().getAbsolutePath() + File.separator + id + File.separator;
                // DataPath is added only if the directory could be created. On IOException the key
                // is left out and the launch continues without it.
                try {
                    FileUtils.forceMkdir(new File(path));
                    args.putString("DataPath", path);
                } catch (IOException e) {
                }
                if (launchParam != null) {
                    args.putString("LauncherUrl", launchParam);
                }
                args.putString("EventTargetUrl", launchParam);
                args.putString("EventTargetTitle", pageTitle);
                args.putString("EventTargetText", pageText);
                args.putInt("ResourceType", bid);
                // Reset to false so that the result is true only when the plugin file exists and
                // showPlugin succeeds.
                result = false;
                if (isPluginLoaded(id)) {
                    result = PluginManager2.getInstance().showPlugin(id, args);
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Routes two URL forms. A player URL whose first path segment is x-shockwave-flash goes to
     * startPlugin with a fixed package name, and any addon URL goes to launchPlugin. The addon
     * branch reports true whatever launchPlugin returns; any other URL returns false.
     */
    @Deprecated
    public boolean handleUrl(String url, String context) {
        boolean result = false;
        if (url.contains("qb://player/") && UrlPathUtils.getFirstPathSegment(url).equalsIgnoreCase("x-shockwave-flash")) {
            result = startPlugin(url, "com.tencent.qb.plugin.plugingamezone");
        } else if (url.contains("qb://addon/")) {
            launchPlugin(url, -1, null, null);
            result = true;
        }
        return result;
    }

    /**
     * Hands the URL to UrlDispatcher with a fixed package name and always reports true.
     */
    public boolean launchUnionPay(String url) {
        UrlDispatcher.runPluginForUrl(url, "com.unionpay.uppay");
        return true;
    }

    /**
     * Counts a plugin as loaded when PluginManager2 exists and reports the plugin's file as
     * present; it does not check whether the plugin is running.
     */
    public boolean isPluginLoaded(String packagename) {
        boolean result = false;
        if (PluginManager2.getInstance() != null && PluginManager2.getInstance().isPluginFileExists(packagename)) {
            result = true;
        }
        return result;
    }

    /**
     * Forwards the configuration change to PluginManager2, which dispatches it to plugins.
     */
    public void applyConfiguration(Configuration config) {
        PluginManager2.getInstance().dispatchConfigurationChanged(config);
    }

    /**
     * Returns false only for an empty URL or package name. Otherwise it loads the plugin list if
     * needed, launches the package with the URL as EventTargetUrl, and reports true.
     */
    public boolean startPlugin(String url, String packagename) {
        boolean result = true;
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(packagename)) {
            result = false;
        } else {
            if (!PluginManager2.getInstance().isLoaded()) {
                PluginManager2.getInstance().loadPlugins();
            }
            // The launch uses the same Bundle and call whether or not the plugin file is found.
            if (PluginManager2.getInstance().isPluginFileExists(packagename)) {
                Bundle args = new Bundle();
                args.putString("EventTargetUrl", url);
                PluginManager2.getInstance().launchPlugin(packagename, args, false);
            } else {
                Bundle args = new Bundle();
                args.putString("EventTargetUrl", url);
                PluginManager2.getInstance().launchPlugin(packagename, args, false);
            }
        }
        return result;
    }

    /**
     * Draws the visible part of the current page into an RGB_565 bitmap the size of the page view,
     * then saves it to path; type is not read. Returns false when the current page is not a
     * WebPageContainer or the save fails.
     */
    @Override
    public boolean getSnapshotToFileSynchronously(String path, int type) {
        boolean result = false;
        PageController page = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getCurrentPage();
        if (page instanceof WebPageContainer) {
            WebPageContainer webPage = (WebPageContainer) page;
            Bitmap shot = Bitmap.createBitmap(webPage.getWidth(), webPage.getHeight(), Bitmap.Config.RGB_565);
            webPage.getWebView().snapshotVisible(new Canvas(shot), false, false, true, false);
            result = com.tencent.mtt.base.utils.AppFileHelper.saveBitmapToFile(new java.io.File(path), shot);
        }
        return result;
    }

    /**
     * Types 1 and 2 render the tab container plus the visible address bar at view size. Type 3
     * renders the active page's content at four fifths of the screen width. Any other type, a
     * missing container or page, or a failed capture returns null.
     */
    @Override
    public Bitmap getPageSnapshot(int type) {
        Picture picture;
        AddressBarContainer addressBar;
        Bitmap bitmap = null;
        HomePageView linearLayout = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
        PageController activeTab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getCurrentPage();
        if (!(linearLayout == null || activeTab == null)) {
            switch (type) {
                case 1:
                case 2:
                    Bitmap snapshot = Bitmap.createBitmap(linearLayout.getWidth(), linearLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    if (snapshot == null) {
                        return null;
                    }
                    Canvas canvas = new Canvas(snapshot);
                    if (canvas != null) {
                        // A new ARGB_8888 bitmap starts fully transparent, so the page background
                        // colour is painted first to fill any areas the container does not draw.
                        canvas.drawColor(BrowserEngineManager.getInstance().getSettingsStore().getPageBackgroundColor());
                        linearLayout.draw(canvas);
                        addressBar = BrowserWindowManager.getInstance().getAddressBarContainer();
                        // The address bar is drawn over the container only while it is visible; a
                        // hidden bar is left out of the snapshot.
                        if (addressBar != null && addressBar.getVisibility() == View.VISIBLE) {
                            addressBar.draw(canvas);
                        }
                        bitmap = snapshot;
                        break;
                    } else {
                        return snapshot;
                    }
                case 3:
                    // Content is captured at 4/5 of the screen width, e.g. 864 pixels on a
                    // 1080-pixel-wide screen. A null picture or zero width leaves bitmap null,
                    // which is then returned.
                    if (activeTab != null && (picture = activeTab.capturePicture((DeviceUtils.getScreenWidth() * 4) / 5, 0, PageController.ZoomPolicy.RESPECT_WIDTH, 1)) != null && picture.getWidth() > 0) {
                        int width = picture.getWidth();
                        int height = picture.getHeight();
                        // Height is capped at 20000 pixels to bound the bitmap's size. For
                        // example, a 900 by 30000 picture becomes 900 by 20000, which at 4 bytes
                        // per pixel is still 72,000,000 bytes.
                        if (height > 20000) {
                            height = 20000;
                        }
                        bitmap = BitmapUtils2.createBitmapFromPicture(picture, width, height, true, true, Bitmap.Config.ARGB_8888);
                        break;
                    }
            }
        }
        return bitmap;
    }

    @Override
    public void doShareImage(Bitmap bitmap) {
    }

    /**
     * Records a fixed behaviour code before showing the saved-image toast.
     */
    @Override
    public void showFilePathToaster(String fileFullName, String fileMimeType, String uiTitle, boolean isShare) {
        StatManager2.getInstance().reportUserBehavior("AWNJ101");
        NotifyUtils.showSaveImageToast(fileFullName, fileMimeType, uiTitle, isShare);
    }

    /**
     * A numeric behaviour code is reported as its decimal string, e.g. 42 becomes "42".
     */
    @Override
    public void userBehaviorStatistics(int type) {
        StatManager2.getInstance().reportUserBehavior(String.valueOf(type));
    }

    @Override
    public void userBehaviorStatistics(String behavior) {
        StatManager2.getInstance().reportUserBehavior(behavior);
    }

    /**
     * Shows a confirm dialog with localised OK and cancel buttons and the message as body text.
     * Any dialog held in the shared slot is dismissed first.
     */
    @Override
    public void showAlertDialog(String message, DialogClickListener listener) {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
        DialogBuilder builder = new DialogBuilder();
        builder.setPositiveButton(SkinUtils.getString2(R.string.ok), 1);
        builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
        this.dialog = builder.create();
        this.dialog.setButtonMode(1);
        this.dialog.addTextLine(message);
        this.dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatch(v);
            }

            // Clicks are routed by view id: 100 calls onOK, 101 calls onCancel and 102 calls
            // onOther. Other ids and a null listener do nothing, and the dialog is not dismissed
            // here.
            private void dispatch(View v) {
                switch (v.getId()) {
                    case 100:
                        if (listener != null) {
                            listener.onOK();
                        }
                        break;
                    case 101:
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                    case 102:
                        if (listener != null) {
                            listener.onOther();
                            break;
                        }
                        break;
                }
            }
        });
        this.dialog.show();
    }

    /**
     * Replaces any current dialog with one from buildDialog that has no third button, then adds
     * the text line and the caller's view as the body.
     */
    @Override
    public void showDialog(View view, String title, String text, String okText, String cancelText, DialogClickListener listener) {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
        this.dialog = buildDialog(title, okText, cancelText, null, listener);
        this.dialog.addTextLine(text);
        this.dialog.addBodyView(view);
        this.dialog.show();
    }

    /**
     * Builds a dialog with a title, positive and negative buttons and an extra button, with clicks
     * wired to the listener by view id. Callers add the body content and call show.
     */
    private ConfigurableAlertDialog buildDialog(String title, String okText, String cancelText, String otherText, final DialogClickListener listener) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(title);
        builder.setPositiveButton(okText, 1);
        builder.setNegativeButton(cancelText, 3);
        // Callers such as showDialog(View, ...) pass null here when no third button is wanted.
        builder.addButton(otherText, 3);
        ConfigurableAlertDialog dlg = builder.create();
        dlg.setButtonMode(1);
        dlg.enableControl(true, true);
        dlg.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatch(v);
            }

            // Same id mapping as in showAlertDialog: 100 calls onOK, 101 calls onCancel, 102 calls
            // onOther, and any other id is ignored.
            private void dispatch(View v) {
                switch (v.getId()) {
                    case 100:
                        if (listener != null) {
                            listener.onOK();
                            return;
                        }
                        return;
                    case 101:
                        if (listener != null) {
                            listener.onCancel();
                            return;
                        }
                        return;
                    case 102:
                        if (listener != null) {
                            listener.onOther();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        return dlg;
    }

    /**
     * Dismisses the dialog in the shared slot if it is showing, then clears the slot; an empty
     * slot is a no-op. List dialogs are not touched.
     */
    @Override
    public void closeDialog() {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
    }

    @Override
    public void download(ArrayList<PluginPojo.DownFileInfo> arr, IDownloadClient dl) {
    }

    @Override
    public void downloadUrl(ArrayList<PluginPojo.DownFileInfo> files, IDownloadClient client) {
    }

    /**
     * Flies a floating widget along a Bezier path from startPos to endPos over dispearAfter, with
     * icon as the background and closeIcon on top. Nothing is shown unless icon, closeIcon and
     * endPos are non-null and dispearAfter is positive.
     */
    @Override
    public void showFloatWidget(int dispearAfter, Bitmap icon, Bitmap closeIcon, Point startPos, Point endPos, AnimationListener listener, int animType) {
        if (icon != null && closeIcon != null && endPos != null && dispearAfter > 0) {
            QbActivityBase currentContext = FunctionWindowManager.getInstance().getCurrentActivity();
            ThemedFrameLayout contentView;
            try {
                // Uses the current activity as the context when activity contexts are supported
                // and one exists, and the engine context otherwise. If creating the view throws,
                // the widget is skipped without any callback.
                contentView = new ThemedFrameLayout(!DeviceUtils.SUPPORT_ACTIVITY_CONTEXT || currentContext == null ? BrowserEngineManager.getInstance().getContext() : currentContext);
            } catch (Exception e) {
                return;
            }
            // Night mode dims the widget
            float alpha = 1.0f;
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                alpha = 0.5f;
            }
            // The icon becomes the container's background, so the container takes the icon's look
            // while the close icon is layered inside it.
            contentView.setBackgroundDrawable(new BitmapDrawable(BrowserEngineManager.getInstance().getContext().getResources(), icon));
            ViewAnimUtils.setAlpha(contentView, alpha);
            DrawableHost iv;
            try {
                iv = new DrawableHost(!DeviceUtils.SUPPORT_ACTIVITY_CONTEXT || currentContext == null ? BrowserEngineManager.getInstance().getContext() : currentContext);
            } catch (Exception e) {
                return;
            }
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            iv.setImageBitmap(closeIcon);
            ViewAnimUtils.setAlpha(iv, alpha);
            contentView.addView(iv);
            // A null startPos centres the icon on screen; e.g. a 120-pixel icon on a 1080-pixel
            // width starts at x = (1080 - 120) / 2 = 480.
            if (startPos == null) {
                startPos = new Point((DeviceUtils.getScreenWidth() - icon.getWidth()) / 2, (DeviceUtils.getScreenHeight() - icon.getHeight()) / 2);
            }
            // These values overwrite the alpha set above on the close icon. The icon then fades to
            // 0.2 over the same duration that the flight takes.
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                ViewAnimUtils.setAlpha(iv, 0.39f);
            } else {
                ViewAnimUtils.setAlpha(iv, 0.78f);
            }
            ViewAnimator.animate(iv).alpha(0.2f).setDuration(dispearAfter).start();
            QBBezierAnimView bezierAnimView = new QBBezierAnimView();
            // The flight time equals the fade time, so the close icon's fade and the movement
            // finish together.
            bezierAnimView.mAnimTime = dispearAfter;
            // The optional listener is told when the flight starts and ends; a null listener is
            // skipped.
            bezierAnimView.setQBBezierAnimListener(new QBBezierAnimView.QBBezierAnimListener() {
                @Override
                public void onAnimStart() {
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                }

                @Override
                public void onAnimEnd() {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            });
            bezierAnimView.setAnimPoint(startPos.x, startPos.y, endPos.x, endPos.y);
            bezierAnimView.setContent(contentView);
            bezierAnimView.show();
            bezierAnimView.startBezierAnim();
        }
    }

    /**
     * Returns false only for a null or empty id list. Otherwise it returns true, even if no window
     * matches.
     */
    @Override
    public boolean refreshWindow(List<Integer> ids) {
        boolean result = true;
        if (ids == null || ids.size() == 0) {
            result = false;
        } else {
            refreshWindows(ids, BrowserEngineManager.getInstance().getWindowManager().getWindowList());
        }
        return result;
    }

    /**
     * For each window whose tab id is in ids, posts a stop-and-clear followed by a reload to the
     * main looper, so the work runs on the UI thread whatever thread called in. Null windows are
     * skipped.
     */
    private void refreshWindows(final List<Integer> ids, ArrayList<WebPageView> list) {
        if (ids != null && ids.size() != 0 && list != null && list.size() != 0) {
            for (final WebPageView win : list) {
                if (win != null && ids.contains(Integer.valueOf(win.getTabId()))) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            win.stopAndClear();
                            win.reload(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts message code 31 with argument 2 for a new window and argument 1 for the current one;
     * the URL is posted to the engine rather than opened directly.
     */
    @Override
    public void openUrl(String url, boolean openNewWindow) {
        if (openNewWindow) {
            BrowserEngineManager.getInstance().postMessageWithArg(url, (byte) 31, 2);
            return;
        }
        BrowserEngineManager.getInstance().postMessageWithArg(url, (byte) 31, 1);
    }

    @Override
    public void openUrl(String url, boolean openNewWindow, OpenUrlListener listener) {
    }

    @Override
    public void showConfirmDialog(DialogClickListener listener) {
    }

    /**
     * Stops the plugin first, then removes it from PluginManager2's running set.
     */
    @Override
    public void requestClose(IPluginBase plugin) {
        PluginManager2.getInstance().stopPlugin(plugin, false);
        PluginManager2.getInstance().unregisterRunning(plugin);
    }

    @Override
    public void showToaster(String message) {
        ToastUtils.show(message, Toast.LENGTH_LONG);
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getTextColor() {
        return 0;
    }

    /**
     * Returns <dataDir>/<package> with no trailing separator, or null for a null plugin or an
     * empty package name. Unlike launchPlugin, this method does not create the directory.
     */
    @Override
    public String getDataPath(IPluginBase plugin) {
        String name;
        if (plugin == null || (name = plugin.getPackageName()) == null || StringUtils.isEmpty(name)) {
            return null;
        }
        return PluginDirs.getDataDir().getAbsolutePath() + File.separator + name;
    }

    /**
     * Returns the current activity from FunctionWindowManager, not an application context, so the
     * result can differ between calls.
     */
    @Override
    public Context getBrowserAppContext() {
        return FunctionWindowManager.getInstance().getCurrentActivity();
    }

    /**
     * Adds an "N" prefix to the numeric code and reports it with the count; e.g. (5, 3) reports
     * "N5" with count 3.
     */
    @Override
    public void userBehaviorStatistics(int behavior, int count) {
        StatManager2.getInstance().reportUserBehaviorWithType("N" + String.valueOf(behavior), count);
    }

    /**
     * Flags are matched case-insensitively. VERSION returns the fixed string "1.1", and a null or
     * unrecognised flag returns null.
     */
    @Override
    public String getBrowserInfo(String flag) {
        String result = null;
        if (flag != null) {
            if (flag.equalsIgnoreCase("UA")) {
                result = UserAgentUtils.getDefaultUserAgent();
            } else if (flag.equalsIgnoreCase("QUA")) {
                result = AppInfoUtils.getQua();
            } else if (flag.equalsIgnoreCase("GUID")) {
                result = com.tencent.mtt.browser.x5.QProxyService.getInstance().getGUID();
            } else if (flag.equalsIgnoreCase("VERSION")) {
                result = "1.1";
            } else if (flag.equalsIgnoreCase("LC")) {
                result = AppInfoUtils.getLC();
            } else if (flag.equalsIgnoreCase("QAUTH")) {
                result = BrowserEngineManager.getInstance().getAppConfig().getUserinfoAuth();
            }
        }
        return result;
    }

    @Override
    public int getFontSizeGear() {
        return BrowserEngineManager.getInstance().getAppConfig().getFontSize();
    }

    /**
     * Only screen-off and screen-on actions are relayed to PluginManager2; other actions and a
     * null intent are ignored.
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
                PluginManager2.getInstance().notifyScreenOff();
            } else if (action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
                PluginManager2.getInstance().notifyScreenOn();
            }
        }
    }

    /**
     * Collects the tab ids of all non-null windows in window-list order. Returns an empty list
     * when there are no windows.
     */
    @Override
    public List<Integer> getAllWindowID() {
        List<Integer> list = new ArrayList<>();
        ArrayList<WebPageView> windowList = BrowserEngineManager.getInstance().getWindowManager().getWindowList();
        if (windowList != null) {
            for (WebPageView win : windowList) {
                if (win != null) {
                    list.add(Integer.valueOf(win.getTabId()));
                }
            }
        }
        return list;
    }

    /**
     * Returns -1 when there is no current window.
     */
    @Override
    public int getCurrentWindowID() {
        WebPageView win = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        int result = -1;
        if (win != null) {
            result = win.getTabId();
        }
        return result;
    }

    /**
     * True only when a current window exists and its current page reports being the home page.
     */
    @Override
    public boolean isCurrentWindowHome() {
        WebPageView win = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        boolean result = false;
        if (win != null) {
            PageController page = win.getCurrentPage();
            if (page != null && page.isHomePage()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Looks up the window by id and returns its current page's title, or null when the window or
     * its page is missing.
     */
    @Override
    public String getWindowTitleByID(int winID) {
        WebPageView win = BrowserEngineManager.getInstance().getWindowManager().getWindowById(winID);
        if (win != null) {
            PageController page = win.getCurrentPage();
            if (page != null) {
                return page.getTitle();
            }
        }
        return null;
    }

    /**
     * Returns the {x, y} scroll position as fractions. It stays {0, 0} when the window manager,
     * current window, page state or active video window is missing.
     */
    @Override
    public float[] getCurrentPageScrollXY() {
        float[] scrollXY = {0.0f, 0.0f};
        BrowserTabManager wm = BrowserEngineManager.getInstance().getWindowManager();
        if (wm != null) {
            WebPageView curPage = wm.getCurrentWindow();
            if (curPage != null) {
                PageState state = curPage.getPageState();
                if (state != null) {
                    WebPageContainer x5Page = BrowserEngineManager.getInstance().getActiveVideoWindow();
                    if (x5Page != null) {
                        // The horizontal fraction is scrollX divided by the view width; e.g.
                        // scrollX 540 on a 1080-pixel view gives 0.5.
                        scrollXY[0] = x5Page.getWebView().getScrollX() * 1.0f / x5Page.getWidth();
                        int contentWidth = x5Page.getWebView().getContentWidth();
                        if (contentWidth > 0) {
                            // Content height is scaled to the view width with integer arithmetic
                            // before dividing. A 980 by 4900 page in a 1080-pixel view gives 4900
                            // * 1080 / 980 = 5400, so scrollY 2700 yields 0.5. scrollY comes from
                            // the current window's page state, while the sizes come from the
                            // active video window.
                            scrollXY[1] = state.scrollY * 1.0f / (x5Page.getWebView().getContentHeight() * x5Page.getWidth() / contentWidth);
                        }
                    }
                }
            }
        }
        return scrollXY;
    }

    /**
     * Returns false for a null view or null params. Otherwise it adds the view to the window
     * manager's content and returns true.
     */
    @Override
    public boolean addFloatView(View floatView, FrameLayout.LayoutParams params) {
        if (floatView == null || params == null) {
            return false;
        }
        // On tablets, a view whose class simple name is AutoRefreshFloatView gets its top margin
        // doubled, e.g. 40 to 80. This change is made on the caller's params object.
        if ("AutoRefreshFloatView".equalsIgnoreCase(floatView.getClass().getSimpleName()) && DeviceUtils.isPad()) {
            params.topMargin *= 2;
        }
        BrowserEngineManager.getInstance().getWindowManager().addContentViewSafe(floatView, params);
        return true;
    }

    @Override
    public boolean removeFloatView(View floatView) {
        if (floatView == null) {
            return false;
        }
        BrowserEngineManager.getInstance().getWindowManager().removeContentView(floatView);
        return true;
    }

    /**
     * Same replace-and-show flow as the other showDialog, but with three buttons and the content
     * added as a message aligned by contentAlignCenter.
     */
    @Override
    public void showDialog(String title, String content, String positiveButtonText, String negativeButtonText, String otherButtonText, DialogClickListener listener, boolean contentAlignCenter) {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
        this.dialog = buildDialog(title, positiveButtonText, negativeButtonText, otherButtonText, listener);
        this.dialog.addMessageAligned(content, contentAlignCenter);
        this.dialog.show();
    }

    /**
     * Does nothing unless both items and colors are non-null. Otherwise it dismisses any open list
     * dialog and shows a new one listing the items.
     */
    @Override
    public void showListDialog(String title, String[] items, int[] colors, int iconId, final DialogClickListener clickListener) {
        if (items != null && colors != null) {
            if (this.listDialog != null) {
                if (this.listDialog.isShowing()) {
                    this.listDialog.dismiss();
                }
                this.listDialog = null;
            }
            BrowserEngineManager.getInstance().initSettings();
            DialogWrapperBuilder builder = new DialogWrapperBuilder();
            if (!StringUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setItems(items);
            builder.setIconId(iconId);
            this.listDialog = builder.build();
            // Colour i is applied to item i.
            for (int i = 0; i < colors.length; i++) {
                this.listDialog.setItemTextColor(i, colors[i]);
            }
            this.listDialog.setClickListener(new ItemSelectListener() {
                DialogClickListener listener = clickListener;

                // Picking any item dismisses the dialog and clears the slot before the listener
                // runs. Indexes 0, 1 and 2 map to onOK, onCancel and onOther; higher indexes only
                // dismiss.
                @Override
                public void onItemSelected(int index) {
                    if (PluginEngine.this.listDialog != null) {
                        PluginEngine.this.listDialog.dismiss();
                    }
                    PluginEngine.this.listDialog = null;
                    if (this.listener != null) {
                        switch (index) {
                            case 0:
                                this.listener.onOK();
                                break;
                            case 1:
                                this.listener.onCancel();
                                break;
                            case 2:
                                this.listener.onOther();
                                break;
                        }
                    }
                }
            });
            this.listDialog.show();
        }
    }

    /**
     * Returns null and shows nothing for null or empty names; otherwise it builds, shows and
     * returns the sheet. The first name is added as a centred item in a theme colour, and the rest
     * as plain items.
     */
    @Override
    public Dialog showBottomSheet(String title, String[] names, final BottomSheetClickListeners listeners) {
        ListBottomSheetDialog dlg = null;
        if (!(names == null || names.length == 0)) {
            dlg = new ListBottomSheetDialog(FunctionWindowManager.getInstance().getCurrentActivity());
            if (title != null) {
                dlg.addTitle(title);
            }
            for (int i = 0; i < names.length; i++) {
                if (i == 0) {
                    dlg.addCenteredItem(com.tencent.mtt.R.color.theme_common_color_b1, names[i], 17);
                } else {
                    dlg.addItem(names[i], 17);
                }
            }
            dlg.setListener(new ItemSelectListener() {
                BottomSheetClickListeners listener = listeners;

                @Override
                public void onItemSelected(int index) {
                    // The selected index is passed through unchanged, and the sheet is not
                    // dismissed here.
                    if (this.listener != null) {
                        this.listener.onListItemClick(index);
                    }
                }
            });
            dlg.show();
        }
        return dlg;
    }

    /**
     * Passes -1 as fromWhere, which the full overload treats as absent and leaves out of the
     * intent.
     */
    @Override
    public Intent showNotifyBar(String launchUrl, String contentText, String tickerText, String bubblerText, boolean bUnavaliable, Bitmap largeBitmap, boolean invaidate) {
        return showNotifyBar(launchUrl, contentText, tickerText, bubblerText, bUnavaliable, largeBitmap, invaidate, (byte) -1);
    }

    /**
     * Builds an intent that opens launchUrl in MainActivity and wraps it in a PendingIntent for
     * the notification tap. It then shows the notification under notifyRequestCode and returns the
     * intent.
     */
    @Override
    public Intent showNotifyBar(String launchUrl, String contentText, String tickerText, String bubblerText, boolean bUnavaliable, Bitmap largeBitmap, boolean invaidate, byte fromWhere) {
        Resources res = BrowserEngineManager.getInstance().getContext().getResources();
        Intent intent = new Intent(BrowserEngineManager.getInstance().getContext(), MainActivity.class);
        intent.setAction("android.intent.action.VIEW");
        // Needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("self_request", true);
        if (fromWhere != -1) {
            intent.putExtra("fromWhere", fromWhere);
        }
        // When the fixed-up URL is null, the intent is sent without data.
        String url = UrlUtils2.fixUrl(launchUrl);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        // With FLAG_UPDATE_CURRENT, a matching PendingIntent (same action, data and component)
        // takes the extras of this intent.
        PendingIntent pIntent = PendingIntent.getActivity(BrowserEngineManager.getInstance().getContext(), notifyRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder builder = new NotificationBuilder(BrowserEngineManager.getInstance().getContext());
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(false);
        builder.setContentIntent(pIntent);
        // A null largeBitmap falls back to the app icon drawable, and invaidate chooses which
        // small icon is used.
        Bitmap icon = largeBitmap == null ? ((BitmapDrawable) res.getDrawable(com.tencent.mtt.R.drawable.application_icon)).getBitmap() : largeBitmap;
        builder.setLargeIcon(icon);
        builder.setSmallIcon(invaidate ? com.tencent.mtt.R.drawable.plugin_refresh_appp_icon_small : com.tencent.mtt.R.drawable.common_icon_download_finished);
        // Empty text fields are skipped rather than set on the builder.
        if (!StringUtils.isEmpty(contentText)) {
            builder.setContentText(contentText);
        }
        if (!StringUtils.isEmpty(bubblerText)) {
            builder.setBubbleText(bubblerText);
        }
        if (!StringUtils.isEmpty(tickerText)) {
            builder.setTicker(tickerText);
        }
        NotificationHelper.showNotification(BrowserEngineManager.getInstance().getContext(), builder.build(), notifyRequestCode, bUnavaliable);
        return intent;
    }

    /**
     * Cancels by notifyRequestCode, the same id that showNotifyBar uses for its notification.
     */
    @Override
    public void clearNotifyBar() {
        NotificationHelper.cancelNotification(BrowserEngineManager.getInstance().getContext(), notifyRequestCode);
    }
}
