/*
 * Runs SQHttpRequest against a local JDK HttpServer on a random loopback port. It covers GET and
 * POST parameters, multipart bodies, downloads to a file with progress, error statuses, bad URLs,
 * refused connections, the free-space check and abort. The /file handler sends three 1000-byte
 * parts and holds back the later ones on a latch, so a test can see progress or a partial file
 * before the body ends. Each test gets a new server and thread pool, and both are stopped
 * afterwards.
 */
package com.ralvanex.framework.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.pokerjet.GameHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class SQHttpRequestTest extends GameHost {
    /**
     * Handler threads for the server. shutdownNow in stopServer interrupts any handler still
     * waiting on the gate.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();
    /** The download sends 3 parts of 1000 bytes; parts 2 and 3 wait for this gate, at most partPause ms. */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Volatile because handler threads read it after the test thread may have changed it. 300 ms
     * keeps a normal download short while still spacing its parts.
     */
    private volatile long partPause = 300;
    private HttpServer server;
    private String base;
    private String dir;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(threads);
        // Echoes the method, raw query and Content-Type on the first line and the body after it,
        // so a test sees exactly what was sent.
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        server.createContext("/missing", ex -> reply(ex, 404, "no such table"));
        server.createContext("/file", ex -> {
            // Content-Length 3000 is declared before any byte is written, so the client knows the
            // total from the start.
            ex.sendResponseHeaders(200, 3000);
            OutputStream os = ex.getResponseBody();
            for (int i = 0; i < 3; i++) {
                // An interrupt while waiting ends the handler in the middle of the body.
                try { if (i > 0) gate.await(partPause, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { return; }
                os.write(new byte[1000]);
                os.flush();
            }
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = FileSystem.getStoragePath(app());
    }

    @After
    public void stopServer() {
        server.stop(0);
        threads.shutdownNow();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        // The length is the UTF-8 byte count, not the char count, which differs for non-ASCII
        // text.
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String text(SQHttpRequest request) {
        return new String(request.body(), UTF_8);
    }

    @Test
    public void getPostMultipartAndDownloadWithProgress() throws Exception {
        SQHttpRequest request = new SQHttpRequest(77);
        // For GET the parameters are appended to the existing query with &, so a=1 and b=2 give
        // a=1&b=2, and no Content-Type is sent.
        request.request(base + "/echo?a=1", "b=2", false, "");
        assertTrue(request.isSuccess());
        assertEquals("200 OK", request.status_message());
        assertEquals("GET a=1&b=2 null\n", text(request));
        // For a response kept in memory, getSize matches the body length.
        assertEquals(request.body().length, request.getSize());

        // For POST the parameters become a form-encoded body, and the non-ASCII text must come out
        // as it went in.
        request.request(base + "/echo", "name=Яков&chips=500", true, "");
        assertEquals("POST null application/x-www-form-urlencoded\nname=Яков&chips=500", text(request));

        request.post_data(base + "/echo", new SQHttpRequest.MultipartFieldSimple[] {new SQHttpRequest.MultipartFieldSimple("user", "Аня")},
                new SQHttpRequest.MultipartFieldFile[] {new SQHttpRequest.MultipartFieldFile("photo", "me.png", "image/png", "PNGDATA".getBytes(UTF_8))}, "");
        assertTrue(request.isSuccess());
        String echo = text(request);
        // The request picks its own boundary, so it is read from the echoed Content-Type line
        // before the expected body is built.
        String boundary = echo.substring(echo.indexOf("boundary=") + 9, echo.indexOf('\n'));
        // The expected body starts with CRLF, then each part opens with --boundary, headers and a
        // blank line. The file part adds its filename and Content-Type, and the body ends with
        // --boundary--.
        assertEquals("POST null multipart/form-data; boundary=" + boundary + "\n\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\nАня\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"me.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n--"
                + boundary + "--\r\n", echo);

        // Enough free space is registered so the size check passes.
        ShadowStatFs.registerStats(new File(dir), 100, 100, 100);
        // A non-empty last argument sends the body to that file instead of memory.
        request.request(base + "/file", "", false, dir + "table.bin");
        assertTrue(request.error(), request.isSuccess());
        assertEquals(3000, request.getSize());
        assertEquals(3000, new File(dir + "table.bin").length());
        // Each progress line carries the request id, the total and the bytes so far.
        List<String> progress = nativeLog().stream().filter(l -> l.startsWith("SQHttpRequest.runProgressCallback(77, 3000, "))
                .collect(Collectors.toList());
        assertEquals("SQHttpRequest.runProgressCallback(77, 3000, 0)", progress.get(0));
        // At least one report must fall strictly between 0 and 3000, which the pauses between
        // parts make possible.
        assertTrue(progress.toString(), progress.stream().anyMatch(l -> !l.endsWith(" 0)") && !l.endsWith(" 3000)")));
        assertEquals("SQHttpRequest.runProgressCallback(77, 3000, 3000)", progress.get(progress.size() - 1));
    }

    @Test
    public void errorStatusBadUrlAndRefusedConnectionAreNoSuccess() throws Exception {
        SQHttpRequest request = new SQHttpRequest(1);
        request.request(base + "/missing", "", false, "");
        assertFalse(request.isSuccess());
        assertEquals("404 Not Found", request.status_message());
        assertEquals("no such table", text(request));

        // A URL without a scheme is rejected by java.net.URL, and its message becomes the error
        // text.
        request.request("lobby/tables", "", false, "");
        assertFalse(request.isSuccess());
        assertEquals("no protocol: lobby/tables", request.error());

        // Binding and then closing frees a port that nothing listens on, so the connect is
        // refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        request.request("http://127.0.0.1:" + socket.getLocalPort() + "/", "", false, "");
        assertFalse(request.isSuccess());
        assertTrue(request.error(), request.error().contains("Connection refused"));
    }

    @Test
    public void downloadNeedsTwoAndAHalfTimesItsSize() throws Exception {
        ShadowStatFs.registerStats(new File(dir), 100, 1, 1); // 4096 bytes free for a 3000-byte body
        SQHttpRequest request = new SQHttpRequest(5);
        request.request(base + "/file", "", false, dir + "table.bin");
        // Free space must be at least 2.5 times the size. 3000 bytes need 7500 but only 4096 are
        // free, so the download is refused before anything is written or reported.
        assertTrue(request.isInsufficientDiskspace());
        assertFalse(request.isSuccess());
        assertFalse(new File(dir + "table.bin").exists());
        assertFalse(engineGot("SQHttpRequest.runProgressCallback("));
    }

    @Test
    public void abortDeletesThePartialFile() throws Exception {
        ShadowStatFs.registerStats(new File(dir), 100, 100, 100);
        final SQHttpRequest request = new SQHttpRequest(9);
        final File file = new File(dir + "table.bin");
        // A long pause holds the download after its first part, so the abort lands in the middle
        // of the body.
        partPause = 10000;
        Thread download = new Thread(() -> request.request(base + "/file", "", false, file.getPath()));
        download.start();
        // Waits until the first part is on disk, so the file exists before the abort.
        idleUntil(() -> file.length() >= 1000);
        request.abort();
        // Opening the gate lets the handler go on, so the download thread is not left blocked on a
        // read.
        gate.countDown();
        // The join is bounded, so a stuck download cannot hang the run.
        download.join(10000);
        assertFalse(request.isSuccess());
        assertEquals("Request Aborted", request.error());
        assertFalse(file.exists());
    }
}
