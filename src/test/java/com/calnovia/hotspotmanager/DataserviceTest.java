/*
 * Tests Dataservice, which counts mobile traffic against the limit stored under Data, starting
 * from a base reading it takes when it starts. Each setUp puts one reachable client in the ARP
 * table, sets a 100 MB limit and isstart, and sets both traffic counters to 1000 bytes. The tests
 * read the results from the shared preferences, the notification with id 1 and the broadcasts.
 * They check that the stop button, reaching the limit and destroying the service each turn the
 * radio off.
 */
package com.calnovia.hotspotmanager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Locale;

import radio.HotspotRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataserviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HotspotRadio radio;
    private ServiceController<Dataservice> controller;

    @Before
    public void setUp() throws Exception {
        radio = Harness.installRadio();
        radio.enabled = true;
        Harness.arp("192.168.43.10 0x2 aa:bb:cc:dd:ee:01");
        Harness.prefs().edit().putString("Data", "104857600").putInt("isstart", 1).commit();
        mobileBytes(0);
    }

    @After
    public void tearDown() {
        // Cancelling the service's timer stops its background counting from running into the next
        // test.
        if (controller != null && controller.get().TM != null) {
            controller.get().TM.cancel();
        }
        // Clears whatever default uncaught exception handler the test left installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The shadow takes each direction as an int, so usage is split between them. */
    private static void mobileBytes(long used) {
        // Example: used = 1048576 gives 525288 on each side, which is 1048576 above the base of
        // 2000. For 2560 MB each side is 1342178280, below Integer.MAX_VALUE, while the whole
        // count would overflow an int.
        ShadowTrafficStats.setMobileTxBytes((int) (1000 + used / 2));
        ShadowTrafficStats.setMobileRxBytes((int) (1000 + used - used / 2));
    }

    /** Starts the service and waits until it has taken the base count for its one client. */
    private void startCounting() throws Exception {
        controller = Robolectric.buildService(Dataservice.class).create();
        // 2000 is the sum of the two 1000-byte counters set in setUp, so the wait ends once the
        // base reading has been stored under a.
        Harness.waitFor(() -> Harness.prefs().getLong("a", 0) == 2000);
    }

    private View notificationView() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // Inflates the expanded RemoteViews into a throwaway parent so that their texts can be
        // read.
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void countsUsageIntoTheNotificationAndTheSettings() throws Exception {
        startCounting();
        mobileBytes(1048576);
        Harness.waitFor(() -> Harness.prefs().getLong("dcount", 0) == 1048576);
        Harness.waitFor(() -> text(notificationView(), R.id.txt_title).equals("1.00MB/100MB"));

        assertEquals("Hotspot: 1 Devices connected", text(notificationView(), R.id.txt_content));
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        boolean broadcast = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The |= keeps the flag true once any broadcast has the datacount action.
            broadcast |= "datacount".equals(intent.getAction());
        }
        assertTrue(broadcast);

        // The notification's stop button turns the hotspot off through the service.
        notificationView().findViewById(R.id.btn_stop).performClick();
        // Running the main looper lets the clicked button's action reach the service.
        Harness.idle(0);
        assertFalse(radio.enabled);
        assertEquals(0, Harness.prefs().getInt("isstart", 1));
        // Stopping resets the stored usage as well as turning the radio off.
        assertEquals(0, Harness.prefs().getLong("dcount", 1));
    }

    @Test
    public void countsPast2GbAgainstALimitInGbWithCommaDecimals() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 3072 MB, that is 3 GB, stored as its byte count.
            Harness.prefs().edit().putString("Data", "" + 3072L * 1024 * 1024).commit();
            startCounting();
            mobileBytes(2560L * 1024 * 1024);
            Harness.waitFor(() -> Harness.prefs().getLong("dcount", 0) == 2560L * 1024 * 1024);
            // In the German locale both numbers use a decimal comma; the 2560 MB of usage stays in
            // MB while the 3072 MB limit shows as 3,00 GB.
            Harness.waitFor(() -> text(notificationView(), R.id.txt_title).equals("2560,00MB/3,00GB"));
            assertTrue(radio.enabled);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void usageAtTheLimitTurnsTheHotspotOffAndStopsTheService() throws Exception {
        Harness.prefs().edit().putString("Data", "1048576").commit();
        startCounting();
        // Usage of exactly 1048576 bytes equals the 1 MB limit, and that is enough to stop.
        mobileBytes(1048576);
        Harness.waitFor(() -> shadowOf(app).getNextStoppedService() != null);

        assertFalse(radio.enabled);
        assertEquals(0, Harness.prefs().getInt("isstart", 1));
        assertEquals(0, Harness.prefs().getLong("a", 1));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void destroyClosesTheHotspotScreen() {
        controller = Robolectric.buildService(Dataservice.class).create();
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        controller.destroy();
        // A second of looper time lets delayed main-thread work run; the screen's own timer is
        // then cancelled so its scans end with the test.
        Harness.idle(1000);
        screen.TM.cancel();

        assertFalse(radio.enabled);
        assertTrue(screen.isFinishing());
    }
}
