/*
 * Drives one crash end to end. It installs a recording default handler and points SdkConfig at a
 * local server, then lets CrashCollector take over the default handler and hands it an exception.
 * It checks three results: the exception still reaches the handler that was set before init, the
 * report directory holds one .jca crash file and one _to_upload JSON file, and a java_crash report
 * reaches the server. The finally block puts back the process-wide handler, the server and the
 * host property so later tests start clean.
 */
package com.iqiyi.game.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.report.ReportDirs;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.test.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashCollectorTest {

    @Test
    public void uncaughtExceptionLeavesACrashReportThatTheCollectorReadsBack() throws Exception {
        // A one-element array lets the lambda below record the exception, since it can't assign a
        // local variable.
        final Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Set before CrashCollector.init so the collector finds this handler in place; the
        // assertSame below proves it passes the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        LocalServer server = new LocalServer(request -> new JSONObject());
        // The host property must be set before SdkConfig.init, or the upload goes to the
        // configured host instead of the local server.
        System.setProperty(SdkConfig.TEST_HOST_PROPERTY, server.url());
        SdkConfig.init();
        try {
            CrashReportParams.getInstance().setProduct_type("Game");
            CrashCollector.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException boom = new RuntimeException("boom in the game");

            // Calls whatever default handler init installed, directly rather than by throwing, so
            // the test thread survives to check the results.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            assertSame(boom, passedOn[0]);
            File dir = new File(ReportDirs.getInstance().getReportDirPath());
            // Names containing _to_upload are left out here and counted on their own below, so
            // exactly one plain crash file must remain.
            File[] crashFiles = dir.listFiles((d, name) -> name.endsWith(".jca") && !name.contains("_to_upload"));
            assertEquals(1, crashFiles.length);
            String crash = new String(Files.readAllBytes(crashFiles[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(crash.contains("boom in the game"));

            File[] uploads = dir.listFiles((d, name) -> name.contains("_to_upload"));
            assertEquals(1, uploads.length);
            JSONObject upload = new JSONObject(new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8));
            assertEquals("java_crash", upload.getString("bug_type"));
            assertTrue(upload.getString("log_content").contains("boom in the game"));

            // The upload arrives asynchronously, so this polls until the server has recorded a
            // request before reading it.
            LocalServer.await(() -> !server.requests.isEmpty());
            assertEquals("/v5/yx/yxfc", server.requests.get(0).path);
            assertEquals("java_crash", server.requests.get(0).fields.get("bug_type"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.close();
            System.clearProperty(SdkConfig.TEST_HOST_PROPERTY);
        }
    }
}
