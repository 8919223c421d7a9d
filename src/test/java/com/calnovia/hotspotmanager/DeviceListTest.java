/*
 * Tests the device list, opened both from the hotspot screen and from a hand-built intent. They
 * check that only entries with the 0x2 flag are listed and that default names are User 1, User 2
 * in scan order. They also check that a saved name shows at once and comes back on the hotspot
 * screen's next scan. Finally they check that empty names are refused and that renaming keeps a
 * single database row per MAC.
 */
package com.calnovia.hotspotmanager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovia.hotspotmanager.database.DataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ProgressActivity progress;

    @Before
    public void setUp() {
        Harness.installRadio().enabled = true;
        // 104857600 bytes is a 100 MB data limit.
        Harness.prefs().edit().putString("Data", "104857600").commit();
    }

    @After
    public void tearDown() {
        if (progress != null) {
            // Stops the hotspot screen's scan timer so it does not keep reading the ARP table
            // after the test.
            progress.TM.cancel();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Opens the device list as the hotspot screen's devices button does. */
    private ListView openFromHotspotScreen() {
        progress.findViewById(R.id.lyout_user).performClick();
        // Building the list from the intent the hotspot screen started makes the extras exactly
        // the ones that screen sends.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get()
                .findViewById(R.id.list_devices);
        Harness.idle(0);
        return list;
    }

    private static String row(ListView list, int position, int field) {
        // getView builds a fresh row from the adapter, so rows can be read without a laid-out
        // list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    /** Taps a device and enters the name in the dialog that asks for it. */
    private static AlertDialog name(ListView list, int position, String name) {
        list.performItemClick(list.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // The positive button carries the listener that is set after show(), so this click goes
        // through the empty-name check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle(0);
        return dialog;
    }

    private static int rows(String mac) {
        DataBase database = new DataBase(RuntimeEnvironment.getApplication());
        database.open();
        // The literal column name must match the column DeviceListActivity stores the MAC in.
        Cursor cursor = database.select(DataBase.tbl_ipname, null, "ipaddress=?", new String[]{mac});
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    @Test
    public void listsConnectedDevicesAndNamesOne() throws Exception {
        Harness.arp("192.168.43.10 0x2 aa:bb:cc:dd:ee:01", "192.168.43.11 0x2 aa:bb:cc:dd:ee:02",
                "192.168.43.12 0x0 00:00:00:00:00:00");
        progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        // The third entry's flags lack bit 0x2, so the scan drops it and the lists settle at two
        // entries.
        Harness.waitFor(() -> progress.ip.size() == 2);

        ListView list = openFromHotspotScreen();
        assertEquals(2, list.getAdapter().getCount());
        // With no stored names, the rows are called User 1, User 2 by position.
        assertEquals("Name : User 1", row(list, 0, R.id.txt_name));
        assertEquals("IP : 192.168.43.10", row(list, 0, R.id.txt_ip));
        assertEquals("MAC : aa:bb:cc:dd:ee:01", row(list, 0, R.id.txt_mac));

        name(list, 0, "Laptop");
        assertEquals("Name : Laptop", row(list, 0, R.id.txt_name));

        // The hotspot screen's next scan reads the name back by MAC address.
        Harness.waitFor(() -> progress.name.contains("Laptop"));
        list = openFromHotspotScreen();
        assertEquals("Name : Laptop", row(list, 0, R.id.txt_name));
        // Only the renamed MAC changes; the second client keeps its default name.
        assertEquals("Name : User 2", row(list, 1, R.id.txt_name));
    }

    @Test
    public void emptyNameIsRefusedAndRenamingKeepsOneRow() {
        Intent intent = new Intent(app, DeviceListActivity.class)
                .putStringArrayListExtra("ip", new ArrayList<>(Arrays.asList("192.168.43.10")))
                .putStringArrayListExtra("name", new ArrayList<>(Arrays.asList("usr")))
                .putStringArrayListExtra("mac", new ArrayList<>(Arrays.asList("aa:bb:cc:dd:ee:01")))
                .putStringArrayListExtra("reach", new ArrayList<>(Arrays.asList("0x2")));
        ListView list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get()
                .findViewById(R.id.list_devices);
        Harness.idle(0);

        // A single space trims to empty, so the dialog stays open with an error and nothing is
        // written.
        AlertDialog dialog = name(list, 0, " ");
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) shadowOf(dialog).getView()).getError());
        assertEquals(0, rows("aa:bb:cc:dd:ee:01"));

        name(list, 0, "Phone");
        name(list, 0, "Tablet");
        // Saving twice for the same MAC replaces the first row instead of adding a second.
        assertEquals(1, rows("aa:bb:cc:dd:ee:01"));
        assertEquals("Name : Tablet", row(list, 0, R.id.txt_name));
    }
}
