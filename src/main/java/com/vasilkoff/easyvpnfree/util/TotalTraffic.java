/*
 * Writes a snapshot of the received and sent byte counts that the platform reports for this app's
 * uid into one private preferences file, replacing the previous pair.
 */
package com.vasilkoff.easyvpnfree.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import com.vasilkoff.easyvpnfree.App;

/**
 * Keeps the app's traffic totals, as the platform counts them for the app's uid.
 */
public class TotalTraffic {

    public static final String TRAFFIC_PREF = "TOTAL_TRAFFIC";
    public static final String KEY_TOTAL_RX = "KEY_TOTAL_RX";
    public static final String KEY_TOTAL_TX = "KEY_TOTAL_TX";

    /**
     * Reaches the preferences through App.getInstance, so App.onCreate must have run first. apply
     * updates memory at once and writes to disk in the background.
     */
    public static void saveTotal() {
        int uid = Process.myUid();
        App.getInstance().getSharedPreferences(TRAFFIC_PREF, Context.MODE_PRIVATE).edit()
                .putLong(KEY_TOTAL_RX, TrafficStats.getUidRxBytes(uid))
                .putLong(KEY_TOTAL_TX, TrafficStats.getUidTxBytes(uid))
                .apply();
    }
}
