/*
 * Keeps the app's settings and session state in one private SharedPreferences file: the last data
 * update time, the auto-connect and auto-retry flags, the current connection's IP and country, the
 * rate-dialog flag, a subscription expiry time and a JSON config. Every setter writes through
 * commit(), so the write is synchronous. Every getter supplies its own default for a missing key.
 * needToFetchAllData and isExpired turn stored times into yes/no decisions against the clock.
 * getSavedConfig parses the stored config, or the built-in default when none was saved, into a
 * ConfigData.
 */
package lorredor.vpn.utils

import android.content.Context
import lorredor.vpn.model.ConfigData
import com.google.gson.Gson
import org.json.JSONObject

object PreferenceUtils {
    /**
     * These strings name the preference file and its keys, so changing any of them leaves values
     * already saved under the old name unreachable.
     */
    val APP_PREF = "VPN_APP_PREF"
    val KEY_LAST_UPDATE = "KEY_LAST_UPDATE"
    val KEY_AUTO = "KEY_AUTO"
    val KEY_RETRY = "KEY_RETRY"
    val KEY_CURRENT_IP = "KEY_CURRENT_IP"
    val KEY_CURRENT_COUNTRY = "KEY_CURRENT_COUNTRY"
    val KEY_CURRENT_SHORT = "KEY_CURRENT_SHORT"
    val KEY_SHOW_RATE_DIALOG = "KEY_SHOW_RATE_DIALOG"
    val KEY_EXPIRE_TIME = "KEY_EXPIRE_TIME"
    val KEY_CONFIG = "KEY_CONFIG"

    fun saveLastUpdate(context: Context, time: String) {
        // The time string is turned into a long with the same converter that needToFetchAllData
        // uses for the current time, so both sides compare in the same form.
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_UPDATE, DateTimeUtils.stringToTimestamp(time)).commit()
    }

    fun getLastUpdate(context: Context): Long {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getLong(KEY_LAST_UPDATE, 0)
    }

    fun needToFetchAllData(context: Context) : Boolean {
        // The current time goes through the same path, currentTimeToGMT and then
        // stringToTimestamp, as the time stored by saveLastUpdate.
        val current = DateTimeUtils.stringToTimestamp(DateTimeUtils.currentTimeToGMT())
        val lastSaved = getLastUpdate(context)
        // 30 minutes
        val interval = 1800000L
        LogUtils.d("needToFetchAllData current = $current - lastUpdate = $lastSaved; range = ${(current - lastSaved) - interval}")
        // This is true once more than the interval has passed since the last update. With nothing
        // saved the last update reads 0, so the first call returns true. For example, with a last
        // update of 1,000,000 it turns true once the current time exceeds 2,800,000.
        return DateTimeUtils.stringToTimestamp(DateTimeUtils.currentTimeToGMT()) > getLastUpdate(context) + interval
    }

    fun setAutoConnectWhenLaunch(context: Context, auto: Boolean) {
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO, auto).commit()
    }

    fun isAutoConnectWhenLaunch(context: Context): Boolean {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getBoolean(KEY_AUTO, false)
    }

    fun setAutoRetry(context: Context, auto: Boolean) {
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_RETRY, auto).commit()
    }

    fun isAutoRetry(context: Context): Boolean {
        // Auto-retry defaults to true when never set, while auto-connect defaults to false.
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getBoolean(KEY_RETRY, true)
    }
    fun saveCurrentData(context: Context, ip: String, country: String, countryShort: String) {
        // All three values go through one editor and one commit, so they are stored together.
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit()
            .putString(KEY_CURRENT_COUNTRY, country)
            .putString(KEY_CURRENT_SHORT, countryShort)
            .putString(KEY_CURRENT_IP, ip).commit()
    }
    fun getCurrentCountry(context: Context): String {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getString(KEY_CURRENT_COUNTRY, "")
    }
    fun getCurrentIP(context: Context): String {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getString(KEY_CURRENT_IP, "")
    }
    fun getCurrentCountryShort(context: Context): String {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getString(KEY_CURRENT_SHORT, "")
    }
    fun clearCurrentData(context: Context) {
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit()
            .remove(KEY_CURRENT_COUNTRY)
            .remove(KEY_CURRENT_IP)
            .remove(KEY_CURRENT_SHORT).commit()
    }
    fun isShowRateDialog(context: Context): Boolean {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_RATE_DIALOG, true)
    }
    fun disableShowRateDialog(context: Context) {
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_RATE_DIALOG, false).commit()
    }

    fun isCurrentDataEmpty(context: Context): Boolean {
        // Only the IP and the country are checked, so a missing short country code alone does not
        // count as empty.
        return getCurrentIP(context).isEmpty() || getCurrentCountry(context).isEmpty()
    }

    fun saveExpireTime(context: Context, time: Long) {
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit().putLong(KEY_EXPIRE_TIME, time).commit()
    }

    fun getExpireTime(context: Context): Long  {
        // A return of -1 means no expiry time has been saved.
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getLong(KEY_EXPIRE_TIME, -1)
    }

    fun isExpired(context: Context): Boolean {
        // The default of -1 is always below the clock, so a user with no saved expiry counts as
        // expired. For example, an expiry of 5,000 with a current time of 4,000 gives 1,000, which
        // is not expired. Equal times give 0, which is also not expired.
        return getExpireTime(context) - System.currentTimeMillis() < 0
    }

    fun saveConfig(context: Context, jsonData: JSONObject) {
        // The whole object is stored as one string, and getSavedConfig reads it back and parses
        // it.
        context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).edit().putString(KEY_CONFIG, jsonData.toString()).commit()
    }
    // Used when no config has been saved yet
    val DEFAULT_CONFIG_DATA = """
        {
            "showAds": false,
            "timeTrial": 3,
            "showTimeExpired": true,
            "requiredPurchase": true,
            "priorityServer": "super-vip",
            "purchaseItem": [
                {
                    "name": "3 days",            
                    "value": "3",
                    "price": "1",
                    "priceSale": "1",
                    "product_id": "day_03"
                },
                {
                    "name": "7 days (popular)",            
                    "value": "7",
                    "price": "2",
                    "priceSale": "1.49",
                    "product_id": "day_07"
                },
                {
                    "name": "31 days",            
                    "value": "31",
                    "price": "6",
                    "priceSale": "3.99",
                    "product_id": "day_31"
                }
            ],
            "adsNetwork": {
                "admob": {
                    "appId": "ca-app-pub-0000000000000000~0000000000",
                    "IdBannerBottomAds": "ca-app-pub-0000000000000000/1111111111",
                    "IdRewardAds": "ca-app-pub-0000000000000000/2222222222",
                    "IdFullScreenAds": "ca-app-pub-0000000000000000/3333333333",
                    "IdBannerConnectScreenAds": "ca-app-pub-0000000000000000/1111111111"
                }
            }
        }""".trimIndent()
    fun getSavedConfig(context: Context): ConfigData  {
        // The default is used only when the key is absent. If a saved string is not valid JSON,
        // Gson's fromJson throws instead of falling back to the default.
        val data = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE).getString(KEY_CONFIG, DEFAULT_CONFIG_DATA)
        return Gson().fromJson(data, ConfigData::class.java)
    }
}
