package com.sf.flat.download.server;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.StreamUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves bundled assets and local files to the game over http://127.0.0.1:port/. The request path
 * names either an asset ("android_asset/x", also behind "file:///") or an absolute file.
 */
public class LocalHttpServer {
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Pairs of extension and type; the loop steps by two, so the array must keep an even
        // length.
        String[] types = {
                "html", "text/html", "htm", "text/html", "js", "application/javascript",
                "json", "application/json", "css", "text/css", "txt", "text/plain", "xml", "text/xml",
                "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "webp", "image/webp", "svg", "image/svg+xml", "ico", "image/x-icon",
                "mp3", "audio/mpeg", "ogg", "audio/ogg", "wav", "audio/wav", "mp4", "video/mp4",
                "wasm", "application/wasm", "ttf", "font/ttf", "woff", "font/woff", "zip", "application/zip"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private static LocalHttpServer instance;

    private final ServerSocket serverSocket;
    /**
     * Daemon threads, so an open connection never keeps the process alive; the cached pool gives
     * each concurrent request its own thread.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "LocalHttpServer");
        t.setDaemon(true);
        return t;
    });

    private LocalHttpServer(ServerSocket socket) {
        this.serverSocket = socket;
    }

    /**
     * Binds 127.0.0.1:port (any free port when that one is taken) and starts serving; a second
     * call keeps the running server.
     */
    public static synchronized void start(int port) {
        if (instance != null) {
            return;
        }
        try {
            ServerSocket socket = new ServerSocket();
            // Lets the port be bound again while an earlier socket on it is still in TIME_WAIT.
            socket.setReuseAddress(true);
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            try {
                socket.bind(new InetSocketAddress(loopback, port));
            } catch (BindException e) {
                DebugLog.logError("local server port " + port + " busy: " + e);
                // A socket whose bind failed is closed and replaced; port 0 takes any free port,
                // so callers must read getPort instead of assuming the requested one.
                socket.close();
                socket = new ServerSocket();
                socket.bind(new InetSocketAddress(loopback, 0));
            }
            // Set only after a successful bind; a failure goes to the outer catch and leaves
            // instance null, so a later start tries again.
            instance = new LocalHttpServer(socket);
            instance.acceptLoop();
            DebugLog.logError("local server on " + instance.getPort());
        } catch (IOException e) {
            DebugLog.logError("local server start err: " + e);
        }
    }

    public static synchronized LocalHttpServer getInstance() {
        return instance;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        Thread acceptor = new Thread(() -> {
            // Runs until the socket is closed; an accept error is logged and the loop continues.
            while (!serverSocket.isClosed()) {
                try {
                    final Socket client = serverSocket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    DebugLog.logError("local server accept err: " + e);
                }
            }
        }, "LocalHttpServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // Buffered so the head and body leave in few writes; the flush before close sends what
            // remains.
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            String requestLine = readLine(in);
            // Headers are read and ignored; the request ends at the first empty line.
            String line;
            do {
                line = readLine(in);
            } while (line != null && line.length() > 0);

            // A connection closed before any line gives null and is answered 400. Example: "GET
            // /a.js HTTP/1.1" splits into GET, /a.js and HTTP/1.1.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2) {
                writeHead(out, "400 Bad Request", "text/plain", 0);
            } else if (!parts[0].equals("GET") && !parts[0].equals("HEAD")) {
                writeHead(out, "405 Method Not Allowed", "text/plain", 0);
            } else {
                // HEAD gets the same head, Content-Length included, but no body.
                respond(out, parts[1], parts[0].equals("HEAD"));
            }
            out.flush();
        } catch (IOException e) {
            DebugLog.logError("local server err: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void respond(OutputStream out, String target, boolean headOnly) throws IOException {
        String path = resolvePath(target);
        InputStream body = null;
        long length = -1;
        if (path.startsWith("android_asset/")) {
            String asset = path.substring("android_asset/".length());
            AssetManager assets = XFramework.getContext().getAssets();
            try {
                try {
                    // openFd works only for assets stored uncompressed; for a compressed one it
                    // throws and the inner catch reads the stream instead.
                    AssetFileDescriptor fd = assets.openFd(asset);
                    length = fd.getLength();
                    fd.close();
                    // The descriptor served only for the length; the body is a fresh stream on the
                    // asset.
                    body = assets.open(asset);
                } catch (IOException compressed) {
                    // A compressed asset has no descriptor, so its length is known only after
                    // reading it.
                    InputStream src = assets.open(asset);
                    // The whole compressed asset is held in memory, read in 32 KB steps.
                    byte[] data = StreamUtils.readBytes(src, -1, 32768);
                    src.close();
                    length = data.length;
                    body = new ByteArrayInputStream(data);
                }
            } catch (IOException missing) {
                // A missing asset leaves body null and is answered 404.
                body = null;
            }
        } else {
            // Puts back the leading slash resolvePath stripped; a directory or a missing file
            // leaves body null and is answered 404.
            File file = new File("/" + path);
            if (file.isFile()) {
                length = file.length();
                body = new FileInputStream(file);
            }
        }

        if (body == null) {
            DebugLog.logError("local server 404 " + target);
            writeHead(out, "404 Not Found", "text/plain", 0);
            return;
        }
        try {
            writeHead(out, "200 OK", contentType(path), length);
            if (!headOnly) {
                // Copies length bytes in 32 KB chunks.
                StreamUtils.copyStreamLimit(body, length, out, 32768, null);
            }
        } finally {
            // Closed in finally, so the file or asset is released even when the client drops
            // mid-copy.
            body.close();
        }
    }

    /**
     * Drops query and fragment, URL-decodes, strips leading slashes, then an optional "file:"
     * and the slashes after it: "/file:///android_asset/a/b.js" gives "android_asset/a/b.js" and
     * "//data/x.js" gives "data/x.js" (the file "/data/x.js").
     */
    static String resolvePath(String target) {
        String path = target;
        // Cut before decoding, so an encoded "%3F" or "%23" stays part of the name.
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // A malformed escape leaves the path undecoded instead of failing the request.
        try {
            // '+' is a literal character in a path, not an encoded space.
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        path = stripSlashes(path);
        if (path.startsWith("file:")) {
            path = stripSlashes(path.substring(5));
        }
        return path;
    }

    private static String stripSlashes(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) == '/') {
            i++;
        }
        return s.substring(i);
    }

    private static String contentType(String path) {
        // Only the last segment counts, so a dot in a directory name is ignored. Example:
        // "a.b/c.JS" gives "application/javascript"; "a.b/c" gives "application/octet-stream".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        return type == null ? "application/octet-stream" : type;
    }

    private static void writeHead(OutputStream out, String status, String type, long length) throws IOException {
        // Each socket serves one request and is closed afterwards, hence "Connection: close"; the
        // wildcard origin lets a page from any origin read the response.
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Access-Control-Allow-Origin: *\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(ASCII));
    }

    /**
     * Each byte becomes one char, so only ASCII lines read correctly; CR is dropped and LF ends
     * the line.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        // Null only at end of stream with nothing read; an empty line gives "", which ends the
        // headers.
        return (c < 0 && sb.length() == 0) ? null : sb.toString();
    }
}
