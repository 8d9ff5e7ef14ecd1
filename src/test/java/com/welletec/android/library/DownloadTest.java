/*
 * Runs DownloadManager against a local HttpServer that records each request and serves a fixed
 * 2500-byte page. Each download works on its own thread, kept in DownloadTask.thread, and start()
 * joins it so the test goes on only after the network work ends. That thread does not deliver the
 * result: downloadCompleted or downloadFailed reaches the engine when the main looper is idled or,
 * for a download started off the main thread, when FatApp.runQueuedTasks runs. The gate latch lets
 * a test hold the server's reply open.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welletec.android.enginestub.Engine;
import com.welletec.android.enginestub.LaunchGame;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    HttpServer server;
    String url;
    DownloadManager dm;
    byte[] page = new byte[2500];
    volatile String seen;
    /**
     * Starts with a count of zero, so the handler never waits unless a test replaces the latch.
     */
    volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        LaunchGame.start();
        FatApp.runQueuedTasks();
        Engine.clear();
        dm = (DownloadManager) Engine.downloadManager;
        for (int i = 0; i < page.length; i++) page[i] = (byte) i;
        // Port 0 lets the system pick a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            seen = x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
                    + x.getRequestHeaders().getFirst("Cookie") + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8");
            try { gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            // Only the root path answers 200; any other path gets 404 with the same body.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/") ? 200 : 404, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        LaunchGame.finish();
    }

    int start(String path, String method, String body) throws Exception {
        // Every call sends the cookie k=v and content type text/plain, while method and body vary
        // per test.
        int id = dm.startDownload(url + path, method, "k=v", "text/plain", body);
        Thread w = ((DownloadTask) dm.mDownloads.get(id)).thread;
        // thread may be null, and then there is nothing to join.
        if (w != null) w.join(5000);
        return id;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageReachesEngineInChunksOnMainOrRenderThread() throws Exception {
        int id = start("/", null, null);
        // The worker has finished, but nothing reaches the engine until the main looper runs.
        assertTrue(Engine.args("downloadCompleted").isEmpty());
        idle();
        Object[] a = Engine.args("downloadCompleted").get(0);
        assertEquals(id, a[0]);
        int[] sizes = (int[]) a[1];
        byte[][] data = (byte[][]) a[2];
        // The page arrives split into more than one chunk, and only the first sizes[i] bytes of
        // each buffer hold data.
        assertTrue(sizes.length > 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < sizes.length; i++) out.write(data[i], 0, sizes[i]);
        assertArrayEquals(page, out.toByteArray());
        // A finished download is removed from mDownloads.
        assertNull(dm.mDownloads.get(id));

        FutureTask<Integer> f = new FutureTask<>(() -> start("/", null, null));
        new Thread(f).start();
        int other = f.get(10, TimeUnit.SECONDS);
        // A download started from another thread is not delivered by idling the main looper; the
        // count stays at 1 until FatApp.runQueuedTasks runs.
        idle();
        assertEquals(1, Engine.args("downloadCompleted").size());
        FatApp.runQueuedTasks();
        assertEquals(other, Engine.args("downloadCompleted").get(1)[0]);
    }

    @Test
    public void postSendsBodyContentTypeAndCookie() throws Exception {
        // The handler decodes the body as UTF-8, so é must be sent encoded that way to match.
        start("/", "POST", "a=\u00e9");
        assertEquals("POST text/plain k=v a=\u00e9", seen);
    }

    @Test
    public void missingPageAndClosedPortFail() throws Exception {
        int missing = start("/missing", null, null);
        // Binding and then closing a socket gives a port with no listener, so the connection is
        // refused.
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        url = "http://127.0.0.1:" + s.getLocalPort();
        s.close();
        int closed = start("/", null, null);
        idle();
        // A 404 page and a refused connection are both reported as downloadFailed, in the order
        // they started.
        assertEquals("[downloadFailed(" + missing + "), downloadFailed(" + closed + ")]", downloads().toString());
    }

    @Test
    public void cancelPostsOneCompletionAndOldSessionIsDropped() throws Exception {
        // A count of 1 makes the server hold its reply, so the cancel lands while the request is
        // still open.
        gate = new CountDownLatch(1);
        int id = dm.startDownload(url + "/", null, null, null, null);
        Thread w = ((DownloadTask) dm.mDownloads.get(id)).thread;
        dm.cancelDownload(id);
        idle();
        gate.countDown();
        w.join(5000);
        idle();
        FatApp.runQueuedTasks();
        // A second cancel after the download has ended adds no further callback.
        dm.cancelDownload(id);
        assertEquals("[downloadFailed(" + id + ")]", downloads().toString());

        Engine.clear();
        id = start("/", null, null);
        // Starting a new session after the worker finishes but before delivery makes the pending
        // result be dropped, and its entry is still removed.
        FatApp.instance.incrementSessions();
        idle();
        assertTrue(downloads().isEmpty());
        assertNull(dm.mDownloads.get(id));
    }

    static List<String> downloads() {
        List<String> l = Engine.calls();
        l.removeIf(c -> !c.startsWith("download"));
        return l;
    }
}
