/*
 * Sends debug, info, error and warning messages to Android's log under one tag; setting LOG to
 * false silences all four.
 */
package lorredor.vpn.utils

import android.util.Log

object LogUtils {
    private val LOG = true
    private val LOG_TAG = "VPN-NEW"
    private val USE_LIB = false

    fun d(message: String) {
        if (LOG)
            Log.d(LOG_TAG, message)
    }

    fun i(message: String) {
        if (LOG)
            Log.i(LOG_TAG, message)
    }

    fun e(message: String) {
        if (LOG)
            Log.e(LOG_TAG, message)
    }

    fun w(message: String) {
        if (LOG)
            Log.w(LOG_TAG, message)
    }
}
