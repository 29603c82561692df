/*
 * One Robolectric test of BugReporter. A StubServer is started and the bugreport.url system
 * property is pointed at its port, then a report with a title and two lines is flushed. The
 * acknowledgement is only visible as an "ack received" entry logged under BugReporter.TAG. The
 * test therefore polls that log while idling the main looper, then checks the fields the server
 * recorded.
 */
package com.orange.labs.mdcadvanced.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.orange.labs.mdcadvanced.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** A bug report posted with AQuery to the stub server, acknowledged through AckCallback. */
@RunWith(RobolectricTestRunner.class)
public class BugReporterTest {

    private static boolean acked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BugReporter.TAG)) {
            if (item.msg.equals("ack received")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void flushPostsTitleLinesAndSystemInfo() throws Exception {
        StubServer server = StubServer.start(0, StubServer.DEFAULT_API_KEY);
        String setting = System.setProperty("bugreport.url", "http://127.0.0.1:" + server.getPort() + "/report.php");
        try {
            new BugReporter(RuntimeEnvironment.getApplication(), "Collector crash", false)
                    .addLine("first").addLine("second").flush();
            // Up to 200 rounds of 25 ms, five seconds in all. Each round lets posted main-looper
            // work run, so the callback can log the ack.
            for (int i = 0; i < 200 && !acked(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(acked());
            Map<String, String> report = server.getReports().get(0);
            assertEquals("Collector crash", report.get("title"));
            // Each added line is preceded by a newline, so two lines give "\nfirst\nsecond".
            assertEquals("\nfirst\nsecond", report.get("text"));
            assertTrue(report.get("manufacturer / model / sdk").endsWith(" / " + Build.VERSION.SDK_INT));
            assertTrue(report.containsKey("application version"));
        } finally {
            System.setProperty("bugreport.url", setting);
            server.stop();
        }
    }
}
