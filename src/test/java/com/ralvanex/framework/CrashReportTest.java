/*
 * Checks crash reporting under Robolectric. A local HTTP server listens at the host, port and path
 * of the crash report URL, stores the gzip-decoded body of each post and answers with the status
 * held in the status field. The tests cover three cases: a native crash sent through ACRA's
 * SenderService together with the saved log file, a refused post with unmounted storage, and an
 * uncaught exception on a worker thread.
 */
package com.ralvanex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ralvanex.framework.resources.FileSystem;
import com.ralvanex.game.PokerApplication;
import com.ralvanex.pokerjet.GameHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSenderException;
import org.acra.sender.SenderService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * ACRA starts once per process; this app lets it start again for each test, and stands for the
 * handler that Android puts before the app's own.
 */
@Config(application = CrashReportTest.CrashApp.class)
public class CrashReportTest extends GameHost {

    public static class CrashApp extends PokerApplication {
        /**
         * Static, because the handler runs on the crashed thread and the test reads the values
         * afterwards.
         */
        static Thread crashedThread;
        static Throwable crash;

        @Override
        protected void attachBaseContext(Context base) {
            // Installed before super.attachBaseContext, so it is already the default handler when
            // the app's start-up runs.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable e) {
                    crashedThread = thread;
                    crash = e;
                }
            });
            // ACRA keeps the application in a static field for the whole test process, so it is
            // reset through reflection.
            ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
            super.attachBaseContext(base);
        }
    }

    private HttpServer server;
    /**
     * Volatile, because the server's thread reads status and writes body while the test thread
     * does the reverse.
     */
    private volatile int status = 200;
    private volatile byte[] body;

    private void startServer() throws Exception {
        Uri url = Uri.parse(SQApplication.getCrashReportUrl());
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // The sender gzips its body, so it is unzipped before being stored.
            body = readAll(new GZIPInputStream(exchange.getRequestBody()));
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void engineCrashIsPostedAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileSystem.getStoragePath(app());
        startServer();

        // Robolectric does not run started services, so ACRA's sending service is taken from the
        // shadow and run by hand.
        assertTrue(CrashHandler.nativeCrashed());
        Intent sending = shadowOf(app()).getNextStartedService();
        SenderService service = Robolectric.buildService(SenderService.class, sending).create().get();
        // onHandleIntent is protected, so it is called through reflection.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, sending));

        JSONObject report = new JSONObject(new String(body, "UTF-8"));
        assertTrue(report.has("REPORT_ID"));
        // Every value in the posted report must be a string, never a number or a nested object.
        for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            assertTrue(report.get(keys.next()) instanceof String);
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ralvanex.pokerjet/last_error.log");
        List<String> lines = Files.readAllLines(saved.toPath());
        // The saved file holds the same report id as a REPORT_ID=value line.
        assertTrue(lines.contains("REPORT_ID=" + report.getString("REPORT_ID")));
    }

    @Test
    public void refusedReportAndUnmountedStorageSendNothing() throws Exception {
        startServer();
        // The handler reads status on each request, so setting it after start still applies.
        status = 500;
        CrashReportData report = new CrashReportData();
        report.putString(ReportField.REPORT_ID, "r1");
        try {
            // The sender must throw on a 500, even though the body has already reached the server.
            new SQHttpReportSender.Factory().create(app(), ACRA.getConfig()).send(app(), report);
            fail("a 500 answer must fail the send");
        } catch (ReportSenderException expected) {
        }
        // Only REPORT_ID was set, so the body holds just that one field.
        assertEquals("{\"REPORT_ID\":\"r1\"}", new String(body, "UTF-8"));

        // With storage removed, the saver writes nothing and does not throw.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new SQReportSaver.Factory().create(app(), ACRA.getConfig()).send(app(), report);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/com.ralvanex.pokerjet/last_error.log").exists());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // The exception ends the worker, and join returns only after the handler chain has run on
        // that thread.
        Thread worker = new Thread(new Runnable() {
            public void run() { throw new IllegalStateException("worker failed"); }
        });
        worker.start();
        worker.join();
        // Logged at ERROR with the exception's class and message before it is handed on.
        assertTrue(engineGot("[ERROR] java.lang.IllegalStateException: worker failed"));
        assertSame(worker, CrashApp.crashedThread);
        assertEquals("worker failed", CrashApp.crash.getMessage());
    }
}
