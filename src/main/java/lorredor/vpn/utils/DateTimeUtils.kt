/*
 * Formats and parses timestamps in one fixed pattern and turns a millisecond span into a rough
 * duration. Both formatters are shared objects, and dateFormat uses the device's default time
 * zone.
 */
package lorredor.vpn.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DateTimeUtils {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateFormatGMT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    fun currentTime(): String {
        val now = Date()
        return dateFormat.format(now)
    }

    fun currentTimeToGMT(): String {
        dateFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"))
        val now = Date()
        return dateFormatGMT.format(now)
    }

    fun stringToTimestamp(time: String): Long {
        LogUtils.d("StartParse $time")
        // The text is read in the default zone, and a ParseException is thrown when it does not
        // fit the pattern.
        val date = dateFormat.parse(time)
        return date.time
    }

    fun timeLeft(time: Long): String {
        LogUtils.d("TimeLeftInDay:" + time / (24 * 60 * 60 * 1000))
        val second: Long = time / 1000
        when {
            second < 60 * 60 -> {
                return (second / 60).toString() + " minutes"
            }
            second >= 60 * 60 && second < 60 * 60 * 24 -> {
                return (second / 60 / 60).toString() + " hours"
            }
            else -> {
                // Days round up by one: 172800 s (48 h) gives 2 + 1 = "3 days", while 5400 s gives
                // "1 hours" because hours are truncated.
                return (second / 60 / 60 / 24 + 1).toString() + " days"
            }
        }
    }
}
