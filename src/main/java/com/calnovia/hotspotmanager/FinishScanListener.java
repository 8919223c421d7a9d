package com.calnovia.hotspotmanager;

import java.util.ArrayList;

/**
 * The list handed over is never null; it is empty when nothing matched or the table could not be
 * read.
 */
public interface FinishScanListener {

    /**
     * Called on the main thread once the client list has been read.
     */
    void onFinishScan(ArrayList<ClientScanResult> clients);
}
