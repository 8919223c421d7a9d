package com.calnovia.hotspotmanager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Switches the Wi-Fi access point through the hidden WifiManager methods, found by reflection,
 * and lists its clients from the ARP table.
 */
public class WifiApManager {

    /**
     * The kernel's ARP table: IP address, HW type, Flags, HW address, Mask, Device.
     */
    public static String ARP_TABLE = "/proc/net/arp";

    // The Flags bit of an entry whose hardware address is known (ATF_COM).
    private static final int ATF_COM = 0x2;

    private final WifiManager mWifiManager;

    public WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns false when the device has no such method or refuses the call.
     */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        try {
            // A null result would fail the unboxing; the catch turns that, like a missing method,
            // into false.
            return (Boolean) mWifiManager.getClass()
                    .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(mWifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return false;
        }
    }

    public boolean isWifiApEnabled() {
        try {
            return (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled").invoke(mWifiManager);
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return false;
        }
    }

    /**
     * Reads the ARP table on a background thread and hands one result per entry with a hardware
     * address to the listener on the main thread.
     */
    public void getClientList(final boolean onlyReachables, final FinishScanListener finishListener) {
        // Each call starts its own thread, so overlapping calls read the table independently and
        // each calls its listener once.
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(ARP_TABLE));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Columns are separated by runs of spaces; trimming first keeps a leading
                        // space from producing an empty first field.
                        String[] splitted = line.trim().split(" +");
                        // The header and short lines fail this and are skipped. Any two characters
                        // per group pass, so this checks the shape only.
                        if (splitted.length >= 6 && splitted[3].matches("..:..:..:..:..:..")) {
                            // Integer.decode reads the 0x prefix as hex: "0x2" gives 2
                            // (reachable), "0x0" gives 0. A non-numeric flags field throws and
                            // ends the read, skipping the remaining lines.
                            boolean isReachable = (Integer.decode(splitted[2]) & ATF_COM) != 0;
                            if (!onlyReachables || isReachable) {
                                result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable, splitted[2]));
                            }
                        }
                    }
                } catch (Exception e) {
                    // After any failure, such as a missing file, the entries collected before it
                    // are still delivered.
                    Log.e(this.getClass().toString(), e.toString());
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        Log.e(this.getClass().toString(), e.getMessage());
                    }
                }

                // Posting to the main looper lets the listener touch views; this runs after a read
                // error too, so the listener is still called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        finishListener.onFinishScan(result);
                    }
                });
            }
        }).start();
    }
}
