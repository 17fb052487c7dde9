/*
 * Fills a popup menu from a web view hit-test result and cleans up when it closes. buildMenu reads
 * either an android WebView.HitTestResult (viewType 5) or an X5 HitTestResult (any other viewType)
 * and appends item ids through createMenuItem, which adds side padding to each item. Items receive
 * whatever listener setClickListener stored before buildMenu runs. dismiss marks the menu closed,
 * drops the extras and the listener, and notifies either the current browser window or the
 * WebViewCallback, depending on viewType.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.smtt.util.ReflectionUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.WebViewCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.setting.prefs.SettingsManager;
import com.tencent.mtt.browser.webkit.UrlDataDecoder;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Map;

public class WebViewPopMenu extends PopupMenu {

    View.OnClickListener clickListener = null;
    private WebViewCallback webView = null;
    private Bundle extras = null;

    private int hitType = 0;

    private int viewType = 0;
    boolean dismissed = false;

    /**
     * Runs on the main looper; on any message it appends item 605 and lays the menu out again, so
     * that item can be added after the menu is already built.
     */
    Handler delayHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (!dismissed) {
                createMenuItem(605, clickListener);
                updateMenuLayout();
            }
        }
    };
    private Object host = null;

    public WebViewPopMenu(final Context context, final Object host, final int viewType, final WebViewCallback webviewcallback, final boolean cancelable) {
        super(context, false, cancelable);
        this.host = host;
        this.viewType = viewType;
        webView = webviewcallback;
        setMenuGravity(Gravity.CENTER);
    }

    public void setClickListener(final View.OnClickListener mClickListener) {
        clickListener = mClickListener;
    }

    /**
     * objData must be the hit-test class that matches viewType, or the cast throws
     * ClassCastException. Items get the listener held at this moment, so setClickListener has to
     * be called first.
     */
    public void buildMenu(final Object objData) {
        int dataType;
        String dataExtra;
        if (5 == viewType) {
            final WebView.HitTestResult res = (WebView.HitTestResult) objData;
            dataType = res.getType();

            // Hits that are neither links nor images: the unknown type gets item 700, a phone
            // number becomes the header text and gets four items, an email gets three, and any
            // other type adds nothing.
            if (dataType != WebView.HitTestResult.SRC_ANCHOR_TYPE && dataType != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && dataType != WebView.HitTestResult.IMAGE_TYPE) {
                if (dataType == WebView.HitTestResult.UNKNOWN_TYPE)
                    createMenuItem(700, clickListener);
                else if (dataType == WebView.HitTestResult.PHONE_TYPE) {
                    dataExtra = res.getExtra();
                    setHeaderText(dataExtra);
                    createMenuItem(900, clickListener);
                    createMenuItem(903, clickListener);
                    createMenuItem(901, clickListener);
                    createMenuItem(902, clickListener);
                } else if (dataType == WebView.HitTestResult.EMAIL_TYPE) {
                    createMenuItem(1000, clickListener);
                    createMenuItem(1001, clickListener);
                    createMenuItem(1002, clickListener);
                }
            } else if (dataType != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && dataType != WebView.HitTestResult.IMAGE_TYPE) {
                createMenuItem(500, clickListener);
                createMenuItem(501, clickListener);
                createMenuItem(700, clickListener);
                createMenuItem(503, clickListener);
            } else {
                dataExtra = res.getExtra();
                int iSdk = DeviceUtils.getSdkVersion();
                byte[] data = UrlDataDecoder.decode(dataExtra);
                // Items 500 and 501 are offered only for image anchors whose extra is not a
                // special url; plain IMAGE_TYPE never gets them in this branch.
                if (!UrlUtils2.isSpecialUrl(dataExtra)) {
                    if (dataType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        createMenuItem(500, clickListener);
                        createMenuItem(501, clickListener);
                    }
                }

                // Stays null if the class lookup fails, because the ClassNotFoundException is
                // swallowed.
                Object file = null;
                try {
                    final Class<?> c = Class.forName("android.webkit.CacheManager");
                    file = ReflectionUtils.invokeStatic(c, "getCacheFile", new Class[]{String.class, Map.class}, new Object[]{res.getExtra(), null});

                } catch (final ClassNotFoundException ne) {
                }

                // Below SDK 14, the save item 600 appears only when a cache file was found; from
                // SDK 14 on, this branch does not create it.
                if (iSdk < 14) {
                    if (null != file)
                        createMenuItem(600, clickListener);
                }
                createMenuItem(606, clickListener);
                if (data == null || data.length == 0) {
                    hideMenuItem(600);
                    hideMenuItem(601);
                }

                if (dataExtra.startsWith("file://")) {
                    hideMenuItem(601);
                }

                if (dataExtra.startsWith("data:")) {
                    hideMenuItem(501);
                }
            }
        } else {
            final IX5WebViewBase.HitTestResult res = (IX5WebViewBase.HitTestResult) objData;
            dataType = res.getType();
            hitType = dataType;

            // True exactly when dataType is 8 or 5. For example, type 7 makes both inequalities
            // true, so the negation is false and control moves on to the next branch.
            if (!(dataType != 8 && dataType != 5)) {
                final Object data = res.getData();
                Bitmap bitmap = null;
                String url = null;
                String srcUrl = null;
                if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                    srcUrl = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data).mPicUrl;
                    bitmap = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data).mBmp;
                    url = res.getExtra();
                } else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
                    srcUrl = ((IX5WebViewBase.HitTestResult.ImageData) data).mPicUrl;
                    bitmap = ((IX5WebViewBase.HitTestResult.ImageData) data).mBmp;
                }
                if (!UrlUtils2.isSpecialUrl(srcUrl)) {
                    if (dataType == 8) {
                        createMenuItem(500, clickListener);
                        createMenuItem(501, clickListener);
                        if (!TextUtils.isEmpty(url) && url.startsWith("data:")) {
                            hideMenuItem(501);

                        }
                    }

                }
                // Without a usable bitmap, item 602 is added (disabled when viewType is 3) and
                // item 600 is added disabled; with a live bitmap, only 600 is added and it stays
                // enabled. Item 606 follows in both cases.
                if (bitmap == null || bitmap.isRecycled()) {
                    createMenuItem(602, clickListener);
                    if (viewType == 3)
                        setItemEnabled(602, false);
                    createMenuItem(600, clickListener);
                    setItemEnabled(600, false);
                } else
                    createMenuItem(600, clickListener);
                createMenuItem(606, clickListener);
            } else if (dataType == 7) {
                createMenuItem(500, clickListener);
                if (viewType != 2)
                    createMenuItem(501, clickListener);

                createMenuItem(503, clickListener);
                createMenuItem(700, clickListener);
            } else if (dataType == 0 || dataType == 10) {
                createMenuItem(700, clickListener);

                addFontItem();
                if (host != null && (host instanceof IX5WebView)) {
                    final String curr = ((IX5WebView) host).getUrl();
                    if (!TextUtils.isEmpty(curr)) {
                        if (!curr.startsWith("file://")) {
                            UrlUtils2.isHttpUrl(curr);
                        }
                    }
                }
            } else if (dataType == 2) {
                dataExtra = res.getExtra();
                // The extra is shown as the header together with a tip string, then the four phone
                // items are appended in the same order as in the android branch.
                setHeaderTextWithTips(dataExtra, SkinUtils
                        .getString2(R.string.possible_phonenumber_tips));
                createMenuItem(900, clickListener);
                createMenuItem(903, clickListener);
                createMenuItem(901, clickListener);
                createMenuItem(902, clickListener);
            } else if (dataType == 4) {
                createMenuItem(1000, clickListener);
                createMenuItem(1001, clickListener);
                createMenuItem(1002, clickListener);
            }
        }
    }

    @Override
    public QBTextView createMenuItem(int id, final View.OnClickListener listener) {
        // The base method may return null, so padding is applied only to a real item, using the
        // left-padding dimension on both sides.
        QBTextView item = super.createMenuItem(id, listener);
        if (item != null)
            item.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_item_new_padding_left), 0, SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_item_new_padding_left), 0);
        return item;
    }

    /**
     * 添加“字体大小”选项
     */
    private void addFontItem() {
        // Item 305 is skipped for viewType 2, 3 and 7 and added for every other value.
        if (viewType != 2 && viewType != 3 && viewType != 7) {
            createMenuItem(305, clickListener);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;
        // The menu key closes the menu and is reported as handled; every other key goes to
        // PopupMenu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public void dismiss() {
        // Set before super.dismiss so that delayHandler ignores any message handled after this
        // point.
        dismissed = true;
        super.dismiss();
        if (extras != null) {
            extras.clear();
            extras = null;
        }
        // viewType 0 and 1 notify the current window through BrowserEngineManager; 2, 3, 4, 6 and
        // 7 call webView.onReady; 5 and any other value notify neither.
        if (viewType == 0 || viewType == 1) {
            final WebPageView pa = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
            if (pa != null) {
                pa.onPopupMenuDismiss();
            }
        } else if (viewType == 3 || viewType == 2 || viewType == 4 || viewType == 6 || viewType == 7) {
            if (webView != null)
                webView.onReady();
        }
        clickListener = null;
    }

    /**
     * 字体大小设置菜单
     */
    public void addFontSizeOptions(final SettingsManager settings) {
        final int fontSize = settings.getTextSizeMode();

        // Each click maps the item id to a mode (2000 to 0, 2001 to 1, 3002 to 2, 3003 to 3) and
        // compares it with the mode read fresh from settings, not with the fontSize captured when
        // the items were built. For example, with current mode 1, clicking 3002 gives new mode 2,
        // so item 2001 is unchecked, 3002 is checked and settings.onMenuAction(3002) runs;
        // clicking the already checked item does nothing.
        final View.OnClickListener lr = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int id = v.getId();
                int iOldID = -1;
                final int currFontSizeMode = settings.getTextSizeMode();
                int newFontSizeMode = -1;
                switch (id) {
                    case 2000:
                        newFontSizeMode = 0;
                        break;
                    case 2001:
                        newFontSizeMode = 1;
                        break;
                    case 3002:
                        newFontSizeMode = 2;
                        break;
                    case 3003:
                        newFontSizeMode = 3;
                        break;
                }
                if (currFontSizeMode != newFontSizeMode) {
                    switch (currFontSizeMode) {
                        case 0:
                            iOldID = 2000;
                            break;
                        case 1:
                            iOldID = 2001;
                            break;
                        case 2:
                            iOldID = 3002;
                            break;
                        case 3:
                            iOldID = 3003;
                            break;
                    }
                    setItemChecked(iOldID, false);
                    setItemChecked(id, true);
                    settings.onMenuAction(id);
                }
            }
        };

        // Only the item that matches the current mode starts checked; if the mode is outside 0..3,
        // none is.
        addCheckItem(2000, lr,
                R.string.font_size_small, fontSize == 0);
        addCheckItem(2001, lr,
                R.string.font_size_medium,
                (1 == fontSize));
        addCheckItem(3002, lr,
                R.string.font_size_large, (2 == fontSize));
        addCheckItem(3003, lr,
                R.string.font_size_super_large,
                (3 == fontSize));
    }

    /**
     * Converts a point relative to target into screen coordinates by adding the view's on-screen
     * origin: with target at (100, 200), the point (10, 5) becomes (110, 205). A null point
     * returns null, and a null target returns the same point object unchanged.
     */
    public static Point toScreenPoint(View target, Point point) {
        Point res = point;

        if (point == null) {
            res = null;
        } else if (target != null) {
            int[] pt = new int[2];
            target.getLocationOnScreen(pt);
            res = new Point(pt[0] + point.x, pt[1] + point.y);
        }

        return res;
    }
}
