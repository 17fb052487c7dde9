/*
 * Checks that H5VideoProxy asks the browser client's player manager for a player, keeps the one it
 * gets and asks again only while it has none. The client is a dynamic proxy that answers
 * getH5VideoPlayerManager and returns null for every other method. The manager records each proxy
 * that asks and returns the field next, which is null on the first call and a proxy player
 * afterwards.
 */
package com.tencent.smtt.webkit.h5video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.WebViewClassic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's video element gets its player through H5VideoPlayerFactory from the browser's client
 * (the shell's IH5VideoPlayerManager). The manager here hands out a recorded player, since the
 * shell's VideoPlayerManager needs the downloaded video engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the core needs none of MttApplication
public class H5VideoProxyTest {
    /**
     * Each proxy passed to getVideoPlayer, in call order.
     */
    private final List<IH5VideoProxy> asked = new ArrayList<IH5VideoProxy>();
    /**
     * What the manager returns; null until the test sets it.
     */
    private IH5VideoPlayer next;

    @Test
    public void playerComesFromBrowserClientOnceAndIsRetriedWhenNoneMade() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().setContext(context);
        // Develop mode is switched off before the web view is built.
        ContextHolder.getInstance().setSdkDevelopMode(false);
        final IH5VideoPlayerManager manager = new IH5VideoPlayerManager() {
            public IH5VideoPlayer getVideoPlayer(Context c, IH5VideoProxy proxy, H5VideoInfo info) {
                asked.add(proxy);
                return next;
            }

            public void requestActive(IH5VideoPlayer player) {
            }
        };
        WebViewClassic webView = new WebViewClassic(new WebView(context), false);
        webView.setQQBrowserClient((IX5QQBrowserClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IX5QQBrowserClient.class},
                (p, m, a) -> m.getName().equals("getH5VideoPlayerManager") ? manager : null));
        H5VideoProxy proxy = H5VideoProxy.getInstance(webView.getWebViewCore(), 0);

        proxy.initPlayerIfNeed();
        // The manager returned null, so no player is kept and the next call has to ask again.
        assertNull(proxy.getVideoPlayer());

        next = (IH5VideoPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IX5VideoPlayer.class}, (p, m, a) -> null);
        proxy.initPlayerIfNeed();
        // The second of these calls finds a player already kept and does not ask, so asked ends
        // with two entries: the null attempt and the one that succeeded.
        proxy.initPlayerIfNeed();
        assertSame(next, proxy.getVideoPlayer());
        assertEquals(2, asked.size());
        // The proxy passes itself to the manager.
        assertSame(proxy, asked.get(1));
    }
}
