/*
 * Checks the app's uncaught exception handler, which setting up SetssidpaswdActivity installs.
 * When an exception is thrown on a plain background thread, the handler writes it to a report file
 * under .hotspot on external storage, offers it by mail through a chooser and exits with status
 * 10. A security manager turns that exit into an exception, which the worker thread catches.
 */
package com.calnovia.hotspotmanager;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsWrittenAndOfferedByMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.installRadio();
        Robolectric.buildActivity(SetssidpaswdActivity.class).setup();
        // The handler is kept in a local and the global slot cleared, so it runs only through the
        // direct call below.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);

        // The handler ends the process; the JVM running the tests refuses that.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission keeps the rest of the test running while the manager
            // is installed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // A background thread, such as a scan timer's, has no message loop.
        String[] exit = new String[1];
        // A one-element array lets the lambda pass the exit message out; join makes the write
        // visible here.
        Thread worker = new Thread(() -> {
            try {
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("radio gone"));
            } catch (SecurityException e) {
                exit[0] = e.getMessage();
            }
        });
        try {
            worker.start();
            worker.join();
        } finally {
            // Removed in finally so that a failed join does not leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        assertEquals("exit 10", exit[0]);

        File[] reports = new File(Environment.getExternalStorageDirectory(), ".hotspot").listFiles();
        assertEquals(1, reports.length);
        // The name must be error_, then two runs of digits separated by an underscore, then .txt,
        // and the second run must be exactly eight digits long.
        assertTrue(reports[0].getName().matches("error_\\d+_\\d{8}\\.txt"));
        String trace = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(trace.contains("java.lang.IllegalStateException: radio gone"));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(trace, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
