/*
 * Checks the inspector's static file serving and its page-id parsing without opening a socket. get
 * wraps a GET request line in a BasicHttpRequest, calls handleHttpData directly and returns its
 * response. The file test writes a front-end script under external storage, plus a file outside
 * that folder. It then expects the script to be served with a JavaScript content type, and every
 * other path to be refused with 404.
 */
package com.tencent.smtt.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

// Application stand-in: the inspector uses no app state.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InspectorServerTest {

    private static HttpResponse get(String uri) {
        return InspectorServer.handleHttpData(new BasicHttpRequest("GET", uri));
    }

    @Test
    public void servesFrontEndFilesAndRefusesOthers() throws Exception {
        // The request path maps onto external storage, so the script must sit under the same
        // relative folder as the URL path.
        File dir = new File(Environment.getExternalStorageDirectory(), "QQBrowser/inspector/front-end");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "inspector.js"));
        out.write("var x = 1;".getBytes("UTF-8"));
        out.close();
        // A file just outside the front-end folder. It checks that paths leaving the folder are
        // refused even when the file exists.
        new File(Environment.getExternalStorageDirectory(), "secret.txt").createNewFile();

        // The query string must not take part in finding the file.
        HttpResponse ok = get("/QQBrowser/inspector/front-end/inspector.js?x=1");
        assertEquals(200, ok.getStatusLine().getStatusCode());
        assertEquals("text/javascript", ok.getFirstHeader("Content-Type").getValue());
        assertEquals("var x = 1;", EntityUtils.toString(ok.getEntity()));

        assertEquals(404, get("/QQBrowser/inspector/front-end/missing.css").getStatusLine().getStatusCode());
        // Dot-dot segments that climb out of the front-end folder must give 404, not the file.
        assertEquals(404, get("/QQBrowser/inspector/front-end/../../../secret.txt").getStatusLine().getStatusCode());
        assertEquals(404, get("/secret.txt").getStatusLine().getStatusCode());
    }

    @Test
    public void parsesPageIdOfWebSocketPath() {
        // The id is the number after /devtools/page/, and a trailing slash is allowed, so
        // /devtools/page/12/ gives 12. An empty or non-numeric id gives -1, and other paths give
        // any negative value.
        assertEquals(3, InspectorServer.parsePageId("/devtools/page/3"));
        assertEquals(12, InspectorServer.parsePageId("/devtools/page/12/"));
        assertEquals(-1, InspectorServer.parsePageId("/devtools/page/"));
        assertEquals(-1, InspectorServer.parsePageId("/devtools/page/abc"));
        assertTrue(InspectorServer.parsePageId("/other") < 0);
    }
}
