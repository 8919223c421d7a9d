package com.calnovia.hotspotmanager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import radio.HotspotRadio;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the start runner and the tests: the hotspot radio, mobile data and
 * the ARP table.
 */
class Harness {

    /** Makes the radio stand-in the WIFI_SERVICE of every activity and service. */
    static HotspotRadio installRadio() {
        Application app = RuntimeEnvironment.getApplication();
        HotspotRadio radio = new HotspotRadio(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.WIFI_SERVICE, radio);
        return radio;
    }

    static void mobileDataOn() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setDataEnabled(true);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    /** Writes an ARP table with one line per entry ("ip flags mac") and points the app at it. */
    static void arp(String... entries) throws IOException {
        File table = Files.createTempFile("arp", ".txt").toFile();
        table.deleteOnExit();
        try (FileWriter out = new FileWriter(table)) {
            out.write("IP address       HW type     Flags       HW address            Mask     Device\n");
            for (String entry : entries) {
                // Each entry must be exactly ip, flags and mac separated by single spaces.
                String[] f = entry.split(" ");
                // Padded like the kernel's table to six columns with the MAC fourth, as the parser
                // requires; HW type, mask and device are fixed.
                out.write(f[0] + "     0x1         " + f[1] + "         " + f[2] + "     *        wlan0\n");
            }
        }
        // Each call writes a new file, so the app reads the new table from its next scan on.
        WifiApManager.ARP_TABLE = table.getPath();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("datalimit", 0);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; 0 runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while background threads and timers work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 200 tries of 50 ms give the 10 s in the message.
            if (i == 200) {
                throw new AssertionError("condition not reached in 10 s");
            }
            // The sleep lets background threads and real timers progress; idle then runs what they
            // posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
