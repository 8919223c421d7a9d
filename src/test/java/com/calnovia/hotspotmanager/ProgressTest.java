/*
 * Tests the hotspot screen, ProgressActivity. It covers the usage line built from the stored usage
 * and limit, and the client count and icons, which follow the ARP table. It also covers the dialog
 * that changes the limit, and turning the hotspot off by reaching the limit, by the stop button or
 * by back. Every test starts with the radio on, an empty ARP table, a 100 MB limit, isstart set
 * and 1.5 MB used. Harness.idle and Harness.waitFor run the main looper while timers and scan
 * threads work.
 */
package com.calnovia.hotspotmanager;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import cn.pedant.SweetAlert.SweetAlertDialog;
import radio.HotspotRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HotspotRadio radio;
    private ActivityController<ProgressActivity> controller;
    private ProgressActivity activity;
    private Dataservice service;

    @Before
    public void setUp() throws Exception {
        radio = Harness.installRadio();
        radio.enabled = true;
        Harness.arp();
        limit(100);
        // 1572864 bytes is 1.5 MB, which the screen shows as 1.50 MB.
        Harness.prefs().edit().putInt("isstart", 1).putLong("dcount", 1572864).commit();
    }

    @After
    public void tearDown() {
        if (activity != null && activity.TM != null) {
            // Cancelling both timers keeps background scans and counting from leaking into later
            // tests.
            activity.TM.cancel();
        }
        if (service != null && service.TM != null) {
            service.TM.cancel();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void limit(long mb) {
        // Stored as a byte count in decimal text: 100 becomes 104857600.
        Harness.prefs().edit().putString("Data", "" + mb * 1024 * 1024).commit();
    }

    private void open() {
        controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        activity = controller.get();
        // Runs the tasks that creating the screen posted to the main looper.
        Harness.idle(0);
    }

    private String usage() {
        return ((TextView) activity.findViewById(R.id.txt_mbcount)).getText().toString();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private int deviceIcons() {
        // The ripple is the layout's own child; every other child is a device icon.
        return ((FrameLayout) activity.findViewById(R.id.lyout_root)).getChildCount() - 1;
    }

    private Dialog openLimitDialog() {
        activity.findViewById(R.id.activity_contact_iv_inc).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsUsageAndTheConnectedDevices() throws Exception {
        Harness.arp("192.168.43.10 0x2 aa:bb:cc:dd:ee:01", "192.168.43.11 0x2 aa:bb:cc:dd:ee:02",
                "192.168.43.12 0x0 00:00:00:00:00:00");
        open();
        // The screen refreshes its usage line on the datacount broadcast, which the service also
        // sends.
        app.sendBroadcast(new Intent("datacount"));
        Harness.idle(0);
        assertEquals("1.50 MB/100 MB", usage());

        TextView connected = activity.findViewById(R.id.txt_connected);
        // Two of the three entries carry the 0x2 flag, so the count settles at 2.
        Harness.waitFor(() -> "2".contentEquals(connected.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyout_usrcnt).getVisibility());
        // With clients present, the screen asks for counting to resume.
        assertTrue(broadcasts().contains("resume_data"));
        // The first scan draws one icon, the next one the rest.
        Harness.waitFor(() -> deviceIcons() == 2);

        // When the clients leave, their icons go and the counting pauses.
        Harness.arp();
        Harness.waitFor(() -> "0".contentEquals(connected.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.lyout_usrcnt).getVisibility());
        assertEquals(0, deviceIcons());
        assertTrue(broadcasts().contains("pause_data"));
    }

    @Test
    public void limitOf1024MbOrMoreShowsInGb() {
        limit(2048);
        open();

        // 2048 MB is 2048 / 1024 = 2.00 GB, while the 1.5 MB of usage stays in MB.
        assertEquals("1.50 MB/2.00 GB", usage());
    }

    @Test
    public void usageAtTheLimitTurnsTheHotspotOffAndCloses() {
        // 100 MB used equals the 100 MB limit, so opening the screen already stops the hotspot.
        Harness.prefs().edit().putLong("dcount", 100 * 1024 * 1024).commit();
        open();
        // Idling the main looper for a second runs posted and delayed tasks before the checks.
        Harness.idle(1000);

        assertFalse(radio.enabled);
        assertEquals(0, Harness.prefs().getInt("isstart", 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void raisingTheLimitStoresItAndTellsTheService() {
        service = Robolectric.buildService(Dataservice.class).create().get();
        open();
        Dialog dialog = openLimitDialog();
        EditText value = dialog.findViewById(R.id.edit_limite);
        // The field starts at the current limit in MB.
        assertEquals("100", value.getText().toString());
        dialog.findViewById(R.id.img_plus).performClick();
        assertEquals("101", value.getText().toString());
        dialog.findViewById(R.id.tv_exit).performClick();
        Harness.idle(0);

        // 101 MB is stored as 105906176 bytes, and the running service holds the same value.
        assertEquals("" + 101 * 1024 * 1024, Harness.prefs().getString("Data", null));
        assertEquals(101 * 1024 * 1024, service.data);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void limitDialogRefusesLimitsAtOrUnderUsage() {
        open();
        Dialog dialog = openLimitDialog();
        EditText value = dialog.findViewById(R.id.edit_limite);
        for (String refused : new String[]{"", "0", "1"}) {
            value.setText(refused);
            // Clearing the error first makes each assertion depend on that click alone.
            value.setError(null);
            dialog.findViewById(R.id.tv_exit).performClick();
            // An empty field, 0 and 1 MB are all at or under the 1.5 MB used.
            assertNotNull(value.getError());
        }
        assertEquals("" + 100 * 1024 * 1024, Harness.prefs().getString("Data", null));
        assertTrue(dialog.isShowing());

        // Plus and minus leave a cleared field as it is.
        value.setText("");
        dialog.findViewById(R.id.img_plus).performClick();
        dialog.findViewById(R.id.img_min).performClick();
        assertEquals("", value.getText().toString());

        // 1.5 MB are used, so minus stops at 2 MB.
        value.setText("3");
        // From 3, the first minus gives 2, and the second is refused because 1 MB is below the
        // usage.
        dialog.findViewById(R.id.img_min).performClick();
        dialog.findViewById(R.id.img_min).performClick();
        assertEquals("2", value.getText().toString());
    }

    @Test
    public void holdingPlusRepeatsUntilTheTouchEnds() {
        open();
        Dialog dialog = openLimitDialog();
        EditText value = dialog.findViewById(R.id.edit_limite);
        View plus = dialog.findViewById(R.id.img_plus);
        // A long click starts the repeat, and 500 ms of looper time must take it more than five
        // steps past 100.
        plus.performLongClick();
        Harness.idle(500);
        int held = Integer.parseInt(value.getText().toString());
        assertTrue(held > 105);

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the
        // ACTION_UP is what ends the repeat.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Harness.idle(500);
        assertEquals("" + held, value.getText().toString());
    }

    @Test
    public void stopButtonTurnsTheHotspotOffThroughTheService() {
        // A nonzero a makes the reset to 0 visible.
        Harness.prefs().edit().putLong("a", 5000).commit();
        service = Robolectric.buildService(Dataservice.class).create().get();
        open();
        activity.findViewById(R.id.fab_stop).performClick();
        Harness.idle(1000);

        assertFalse(radio.enabled);
        assertEquals(0, Harness.prefs().getInt("isstart", 1));
        assertEquals(0, Harness.prefs().getLong("a", 1));
        assertEquals(0, Harness.prefs().getLong("dcount", 1));
        assertTrue(activity.isFinishing());

        // Once the finished screen is destroyed, it neither scans nor acts on broadcasts.
        controller.destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this shows TM has been cancelled by the time the screen is destroyed.
        assertThrows(IllegalStateException.class, () -> activity.TM.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        Harness.prefs().edit().putInt("isstart", 1).commit();
        app.sendBroadcast(new Intent("datacount"));
        Harness.idle(0);
        // isstart stays 1, so the destroyed screen no longer reacts to datacount.
        assertEquals(1, Harness.prefs().getInt("isstart", 0));
    }

    @Test
    public void backAsksBeforeTurningTheHotspotOff() {
        service = Robolectric.buildService(Dataservice.class).create().get();
        open();
        activity.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", dialog.getTitleText());
        // Cancelling the confirmation leaves the radio on and the screen open.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        Harness.idle(1000);
        assertTrue(radio.enabled);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Confirming turns the hotspot off and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Harness.idle(1000);
        assertFalse(radio.enabled);
        assertTrue(activity.isFinishing());
    }
}
