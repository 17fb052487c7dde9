/*
 * Shows a bundled agreement page in a web view that fills this setting view. Links followed inside
 * the page are not loaded in place. Each one is sent as a VIEW intent to MainActivity.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.external.setting.base.SettingBaseView;

public class AgreementView extends SettingBaseView {
    public AgreementView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        QBWebView webView = new QBWebView(getContext());
        webView.setWebViewClient(new QBWebViewClient() {
            // Links in the agreement page are opened by the browser's main activity
            public boolean shouldOverrideUrlLoading(QBWebView view, String url) {
                // done starts true, so a link handed to MainActivity counts as handled. If
                // startActivity throws, false is returned to the web view instead.
                boolean done = true;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setClass(AgreementView.this.getContext(), MainActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                // Lets the activity start even when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                try {
                    AgreementView.this.getContext().startActivity(intent);
                } catch (Exception e) {
                    done = false;
                }
                return done;
            }
        });
        // The page is a local asset, so it loads with no network.
        webView.loadUrl("file:///android_asset/zh/browser_agreement.htm");
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
