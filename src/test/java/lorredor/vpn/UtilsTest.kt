/*
 * Checks PreferenceUtils and DateTimeUtils against Robolectric's application, whose preferences
 * begin empty in each test. Each preference test first asserts the answer for empty storage, then
 * saves values and checks how the answer changes.
 */
package lorredor.vpn

import lorredor.vpn.utils.DateTimeUtils
import lorredor.vpn.utils.PreferenceUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun savedConfigFallsBackToTheDefault() {
        // With nothing saved, the default config requires purchase, offers 3 purchase items and
        // puts super VIP servers first.
        val default = PreferenceUtils.getSavedConfig(app)
        assertEquals(true, default.requiredPurchase)
        assertEquals(3, default.purchaseItem!!.size)
        assertTrue(default.prioritySuperVip())

        // A saved config whose priorityServer is "normal" turns prioritySuperVip off.
        PreferenceUtils.saveConfig(app, JSONObject("""{"requiredPurchase": false, "priorityServer": "normal"}"""))
        val saved = PreferenceUtils.getSavedConfig(app)
        assertEquals(false, saved.requiredPurchase)
        assertFalse(saved.prioritySuperVip())
    }

    @Test
    fun expiredUnlessAFutureExpiryIsSaved() {
        assertTrue(PreferenceUtils.isExpired(app))
        // The expiry is compared with the current time: one minute ahead is not expired, one
        // minute behind is.
        PreferenceUtils.saveExpireTime(app, System.currentTimeMillis() + 60_000)
        assertFalse(PreferenceUtils.isExpired(app))
        PreferenceUtils.saveExpireTime(app, System.currentTimeMillis() - 60_000)
        assertTrue(PreferenceUtils.isExpired(app))
    }

    @Test
    fun currentDataIsEmptyWithoutIpOrCountry() {
        assertTrue(PreferenceUtils.isCurrentDataEmpty(app))
        // An empty country name counts as empty data, just as nothing saved does.
        PreferenceUtils.saveCurrentData(app, "198.51.100.1", "", "JP")
        assertTrue(PreferenceUtils.isCurrentDataEmpty(app))
        PreferenceUtils.saveCurrentData(app, "198.51.100.1", "Japan", "JP")
        assertFalse(PreferenceUtils.isCurrentDataEmpty(app))
    }

    @Test
    fun allDataIsFetchedAgainAfterHalfAnHour() {
        assertTrue(PreferenceUtils.needToFetchAllData(app))
        PreferenceUtils.saveLastUpdate(app, DateTimeUtils.currentTimeToGMT())
        assertFalse(PreferenceUtils.needToFetchAllData(app))
        // The hour-old time goes through the same GMT string format that saveLastUpdate stores, so
        // it is older than the half-hour limit.
        val hourAgo = DateTimeUtils.stringToTimestamp(DateTimeUtils.currentTimeToGMT()) - 3_600_000
        PreferenceUtils.saveLastUpdate(app, DateTimeUtils.dateFormat.format(hourAgo))
        assertTrue(PreferenceUtils.needToFetchAllData(app))
    }

    @Test
    fun timeLeftInMinutesHoursAndStartedDays() {
        // 60 hours is 2.5 days, and a started day counts, so it reads "3 days".
        assertEquals("30 minutes", DateTimeUtils.timeLeft(30 * 60_000L))
        assertEquals("5 hours", DateTimeUtils.timeLeft(5 * 3_600_000L))
        assertEquals("3 days", DateTimeUtils.timeLeft(60 * 3_600_000L))
    }
}
