package com.sf.flat.download.server;

import static org.junit.Assert.*;

import android.app.Application;

import com.sf.flat.support.utils.StreamUtils;
import com.sf.flat.support.utils.XFramework;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The path rule of LocalHttpServer, through real requests to the started server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalHttpServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int port;

    @Before
    public void setUp() {
        XFramework.init(RuntimeEnvironment.getApplication());
        // Port 0 asks for any free port; the one actually bound is read back.
        LocalHttpServer.start(0);
        port = LocalHttpServer.getInstance().getPort();
    }

    /** Returns "status type length body". */
    private String fetch(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        int code = c.getResponseCode();
        // For an error status HttpURLConnection gives the body only through getErrorStream, which
        // may be null; that case becomes "".
        InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(StreamUtils.readBytes(in, -1, 4096), StandardCharsets.UTF_8);
        // The content length prints as -1 when the header is absent.
        return code + " " + c.getContentType() + " " + c.getContentLengthLong() + " " + body;
    }

    @Test
    public void absoluteFileThroughFileUrlAndDoubleSlash() throws Exception {
        File f = new File(tmp.newFolder("games", "3_12"), "my page.html");
        FileOutputStream out = new FileOutputStream(f);
        out.write("<html>hi</html>".getBytes(StandardCharsets.UTF_8));
        out.close();
        // The space is sent as %20, so the server must decode it to find "my page.html".
        String path = f.getAbsolutePath().replace(" ", "%20");
        assertEquals("200 text/html 15 <html>hi</html>", fetch("GET", "/file://" + path));
        // A plain absolute path gives a double slash, and the query string must not stop the file
        // from being found.
        assertEquals("200 text/html 15 <html>hi</html>", fetch("GET", "/" + path + "?t=1"));
        assertEquals("200 text/html 15 ", fetch("HEAD", "/file://" + path));
    }

    @Test
    public void missingFileOrAssetIs404() throws Exception {
        assertTrue(fetch("GET", "/file:///android_asset/app/none.js").startsWith("404 "));
        assertTrue(fetch("GET", "/" + tmp.getRoot().getAbsolutePath() + "/none.js").startsWith("404 "));
        // A folder that exists is still a 404, not a listing.
        assertTrue(fetch("GET", "/" + tmp.getRoot().getAbsolutePath()).startsWith("404 "));
    }
}
