package com.sf.flat.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sf.flat.support.utils.StreamUtils;
import com.sf.flat.support.utils.XFramework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The download package as GameDownloader/AppUpdater use it (DownloadManager.createTask with a File target and the
 * main handler), against a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    /**
     * 36 ASCII bytes, so the cut test's half of 10 leaves 26 bytes for the resumed request.
     */
    private static final byte[] BODY = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /** One line per request: "METHOD path range|ifRange|sign|body". */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    /**
     * Route handler that is given the request body already read by route, since the body stream
     * can only be read once.
     */
    interface Handler {
        void handle(HttpExchange ex, byte[] requestBody) throws IOException;
    }

    /**
     * Records every request before its handler runs, so a handler that throws on purpose still
     * leaves its line in seen.
     */
    private void route(String path, Handler h) {
        server.createContext(path, ex -> {
            // Read first so the body part of the seen line is filled, for example the empty body
            // of a plain GET.
            byte[] req = StreamUtils.readBytes(ex.getRequestBody(), -1, 4096);
            // Absent headers print as "null", so a plain GET logs "null|null|null|".
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                    + ex.getRequestHeaders().getFirst("Range") + "|" + ex.getRequestHeaders().getFirst("If-Range") + "|"
                    + ex.getRequestHeaders().getFirst("sign") + "|" + new String(req, StandardCharsets.UTF_8));
            try {
                h.handle(ex, req);
            } catch (IOException ignored) {
                // a deliberately short body fails on close
            }
            // A failure while closing a cut exchange is ignored as well, so the deliberate cut
            // ends the handler quietly.
            try {
                ex.close();
            } catch (RuntimeException ignored) {
            }
        });
    }

    /**
     * For HttpExchange, a length of -1 means no body and 0 would mean chunked, so an empty body
     * such as the 302 must pass -1.
     */
    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the request as the app does and returns the states the listener saw, ending in a final one. */
    private List<TaskStatus> run(DownloadRequest request) throws Exception {
        List<TaskStatus> states = new ArrayList<>();
        // Progressing states are dropped so the result reads like "[Started, Finished]" however
        // many chunks arrive.
        request.listener = (task, state, data) -> {
            if (state != TaskStatus.Progressing) {
                states.add(state);
            }
        };
        // Callbacks are posted to the main handler, and under Robolectric they run only when the
        // main looper is idled, hence the loop below.
        request.handler = XFramework.getMainHandler();
        assertNotNull(new DownloadManager().createTask(request, true));
        long deadline = System.currentTimeMillis() + 20000;
        // Stops once the last state is something other than Started; after 20 s it returns what it
        // has and the assertion then fails.
        while (System.currentTimeMillis() < deadline && (states.isEmpty() || states.get(states.size() - 1) == TaskStatus.Started)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return states;
    }

    private DownloadRequest fileRequest(String path, File target) {
        DownloadRequest r = new DownloadRequest(base + path, target, null, XFramework.getMainHandler());
        // The cut test depends on resuming being enabled here.
        r.setParam("@RESUME", true);
        r.setParam("@RETRY_DELAY", 0);
        return r;
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        route("/old", (ex, req) -> {
            ex.getResponseHeaders().set("Location", base + "/new");
            send(ex, 302, new byte[0]);
        });
        route("/new", (ex, req) -> send(ex, 200, BODY));
        File f = new File(tmp.getRoot(), "3_1.zip");
        // The 302 carries no body, and the file must hold only the body served by /new.
        assertEquals("[Started, Finished]", run(fileRequest("/old", f)).toString());
        assertEquals(new String(BODY, StandardCharsets.UTF_8), text(f));
        assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("GET /new "));
    }

    @Test
    public void cutDownloadResumesWithRangeAndAppends() throws Exception {
        final int half = 10;
        route("/game.zip", (ex, req) -> {
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range == null) {
                // full length announced, connection cut after the first bytes
                ex.sendResponseHeaders(200, BODY.length);
                ex.getResponseBody().write(BODY, 0, half);
                ex.getResponseBody().flush();
                throw new IOException("cut");
            }
            // "bytes=10-" minus the prefix and the trailing dash gives 10; the reply is then
            // "bytes 10-35/36" with 26 bytes.
            int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            ex.sendResponseHeaders(206, BODY.length - from);
            ex.getResponseBody().write(BODY, from, BODY.length - from);
        });
        File f = new File(tmp.getRoot(), "3_2.zip");
        assertEquals("[Started, Finished]", run(fileRequest("/game.zip", f)).toString());
        assertEquals(new String(BODY, StandardCharsets.UTF_8), text(f));
        // The first request has no Range; the resume asks from byte 10 and sends the ETag back as
        // If-Range.
        assertEquals("GET /game.zip null|null|null|", seen.get(0));
        assertEquals("GET /game.zip bytes=" + half + "-|\"v1\"|null|", seen.get(1));
        // The side files next to the target are gone once the download finishes.
        assertFalse(new File(f.getPath() + ".i").exists());
        assertFalse(new File(f.getPath() + ".ii").exists());
    }

    @Test
    public void gzipAndDeflateBodiesAreDecodedIntoAFileOrTheCallersStreamWhichStaysOpen() throws Exception {
        for (String encoding : new String[] {"gzip", "deflate"}) {
            route("/" + encoding, (ex, req) -> {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                OutputStream enc = encoding.equals("gzip") ? new GZIPOutputStream(z) : new DeflaterOutputStream(z);
                enc.write(BODY);
                // Closing finishes the compressed stream before its bytes are taken, so the length
                // sent covers the whole encoded body.
                enc.close();
                ex.getResponseHeaders().set("Content-Encoding", encoding);
                send(ex, 200, z.toByteArray());
            });
            File f = new File(tmp.getRoot(), encoding + ".json");
            assertEquals("[Started, Finished]", run(fileRequest("/" + encoding, f)).toString());
            assertEquals(encoding, new String(BODY, StandardCharsets.UTF_8), text(f));
        }

        // A one-element array lets the anonymous stream record the close.
        boolean[] closed = {false};
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        DownloadRequest toStream = new DownloadRequest(base + "/deflate", out, null, null);
        // The file downloads above decode without this param; the stream target is given it
        // explicitly.
        toStream.setParam("@DECOMPRESS", true);
        assertEquals("[Started, Finished]", run(toStream).toString());
        assertEquals(new String(BODY, StandardCharsets.UTF_8), out.toString("UTF-8"));
        assertFalse("the caller's stream is the caller's to close", closed[0]);
    }
}
