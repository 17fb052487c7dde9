/*
 * Installs a dynamic-proxy SmttService through WebViewWizard.setLocalSmttService and checks what
 * SmttServiceProxy returns from it. One handler answers by method name and another throws on every
 * call. Finally the service is set to null. The asserts pin down the fallback each proxy method
 * returns when the service fails or is missing. A new install changes the answers of the instance
 * from getInstance, as the null install shows.
 */
package com.tencent.smtt.webkit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.service.SmttService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * The core asks the browser's service through SmttServiceProxy once the shell hands the service to
 * WebViewWizard.setLocalSmttService (as X5CoreEngine.load does with QProxyService). The service
 * here is a small in-test SmttService, since QProxyService needs the whole browser engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmttServiceProxyTest {

    /**
     * Every interface call goes to h, which picks its answer by method name.
     */
    private static SmttService service(InvocationHandler h) {
        return (SmttService) Proxy.newProxyInstance(SmttService.class.getClassLoader(),
                new Class[] {SmttService.class}, h);
    }

    @Test
    public void coreCallsReachTheShellsService() {
        new WebViewWizard().setLocalSmttService(service((p, m, a) -> {
            switch (m.getName()) {
                // Echoes the first argument, so the assert below shows that getQUA() passes false.
                case "getQUA": return "QUA-" + a[0];
                case "getGUID": return "guid-1";
                case "getQProxyAddressInStringFormat": return "10.0.0.1:8080";
                case "isEnableX5Proxy": return Boolean.TRUE;
                case "checkUrlInDirectList": return (byte) 2;
                // Any other method answers null.
                default: return null;
            }
        }));
        SmttServiceProxy proxy = SmttServiceProxy.getInstance();
        assertTrue(proxy.isSmttServiceReady());
        assertEquals("QUA-false", proxy.getQUA());
        assertEquals("guid-1", proxy.getGUID());
        URL q = proxy.getQProxyAddress(1);
        assertEquals("10.0.0.1", q.getHost());
        assertEquals(8080, q.getPort());
        // isEnableX5Proxy answered true, and isEnableDirect reports false.
        assertFalse(proxy.isEnableDirect());
        // The byte 2 from checkUrlInDirectList comes through as 2.
        assertEquals(2, proxy.checkUrlInDirectList("http://a.example/"));
    }

    @Test
    public void failingOrMissingServiceGivesEmptyAnswers() {
        new WebViewWizard().setLocalSmttService(service((p, m, a) -> {
            // Every call throws, so the asserts below see the proxy's fallbacks.
            throw new IllegalStateException("service down");
        }));
        SmttServiceProxy proxy = SmttServiceProxy.getInstance();
        assertNull(proxy.getGUID());
        assertNull(proxy.getQProxyAddress(1));
        // With the service failing, isEnableDirect falls back to true.
        assertTrue(proxy.isEnableDirect());
        assertFalse(proxy.isNeedQHead("http://a.example/"));
        proxy.userBehaviorStatistics("x"); // swallowed

        // A null service: the same proxy instance now reports not ready.
        new WebViewWizard().setLocalSmttService(null);
        assertFalse(proxy.isSmttServiceReady());
        assertNull(proxy.getQUA());
        // With no service, the proxy-using flag comes back as 0.
        assertEquals(0, proxy.getQProxyUsingFlag("http://a.example/", false));
    }
}
