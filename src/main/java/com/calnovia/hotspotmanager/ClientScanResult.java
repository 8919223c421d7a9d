package com.calnovia.hotspotmanager;

/**
 * One entry of the ARP table: a client of the hotspot.
 */
public class ClientScanResult {

    private final String ipAddr;
    private final String hWAddr;
    private final String device;
    private final boolean isReachable;
    // The entry's Flags column, e.g. "0x2" for a complete entry.
    private final String station;

    /**
     * Fields are stored as given from one ARP line; nothing is checked here, so null or malformed
     * values pass through unchanged.
     */
    public ClientScanResult(String ipAddr, String hWAddr, String device, boolean isReachable, String station) {
        this.ipAddr = ipAddr;
        this.hWAddr = hWAddr;
        this.device = device;
        this.isReachable = isReachable;
        this.station = station;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHWAddr() {
        return hWAddr;
    }

    public String getDevice() {
        return device;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public String getStation() {
        return station;
    }
}
