package com.tencent.smtt.gameplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.WebView;

/**
 * The game player's window (x5gameplayer:// links and desktop game shortcuts, action
 * com.tencent.x5gameplayer.action.SHORTCUT), in a process of its own: the player runs only
 * outside the browser's. It opens the game's page (x5gameplayer://host/path is https://host/path)
 * in the core's web view; the page starts the player through its script interface "x5GamePlayer"
 * (run), whose views (loading view, then the game page with the hover menu) this window shows.
 */
public class GamePlayerActivity extends Activity implements IX5WebChromeClient {
    private FrameLayout mRoot;
    private WebView mWebView;
    private GamePlayer mPlayer;
    private View mCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextHolder.getInstance().getContext() == null) {
            // a process of its own: the core's resources, database and settings need the context
            ContextHolder.getInstance().setContext(getApplicationContext());
        }
        mRoot = new FrameLayout(this);
        mWebView = new WebView(this);
        mRoot.addView(mWebView);
        setContentView(mRoot);
        mPlayer = new GamePlayer(this, mWebView);
        mPlayer.setWebChromeClient(this);
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void run(String json) {
                mPlayer.run(json);
            }
        }, "x5GamePlayer");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                mPlayer.onPageFinish(url);
            }
        });
        Uri game = getIntent().getData();
        if (game != null && game.getScheme() != null) {
            mWebView.loadUrl("https" + game.toString().substring(game.getScheme().length()));
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        setRequestedOrientation(requestedOrientation);
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (view.getParent() == null) {
            mRoot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mCustomView = view;
        }
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView != null) {
            mRoot.removeView(mCustomView);
            mCustomView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mPlayer.isGameRunning()) {
            mPlayer.requestExit();
        } else {
            super.onBackPressed();
        }
    }
}
