/*
 * Drives SplashActivity under Robolectric against a StubApiServer on this machine, covering four
 * start-up paths: a fresh launch that downloads data and opens MainActivity after a wait, a
 * prefilled database that opens MainActivity at once, a failed download that asks to retry, and an
 * offline device that shows a no-connection dialog. Each test wraps its work in use, so the server
 * stops and its API property is cleared even when an assertion throws.
 */
package lorredor.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.vasilkoff.easyvpnfree.database.DBHelper
import lorredor.vpn.utils.PreferenceUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The database helper and fail counters are static on BaseActivity, so without this reset one
     * test's leftovers would change the next, such as the expected fail count of 1 below.
     */
    @Before
    fun setUp() = resetApp()

    /**
     * Returns null while no dialog has been shown, which lets idleUntil poll on it.
     */
    private fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun launchDownloadsAllDataThenOpensMainAfterTheWait() {
        StubApiServer().use {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Until timerStart is set, the activity has not started its wait, so no activity may
            // have been started yet.
            idleUntil { splash.timerStart != null }
            assertNull(shadowOf(app).peekNextStartedActivity())

            // Advances the main looper's clock by 2.5 seconds so the delayed start of MainActivity
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            // These counts come from the files under stubs/api that the server returns.
            assertEquals(5L, BaseActivity.dbHelper!!.countryCount())
            assertEquals(7L, BaseActivity.dbHelper!!.serverCount())
            assertEquals("198.51.100.41", BaseActivity.dbHelper!!.superVipServer!!.ip)
            assertEquals(1, PreferenceUtils.getSavedConfig(app).purchaseItem!!.size)
        }
    }

    @Test
    fun fullDatabaseGoesStraightOn() {
        StubApiServer().use {
            // With servers and countries already stored, the activity skips downloading and starts
            // MainActivity during setup.
            BaseActivity.dbHelper = DBHelper(app).apply {
                saveServer(JSONObject("""{"IP": "198.51.100.1", "CountryShort": "JP"}"""))
                saveListCountry(JSONArray("""[{"name": "Japan", "code": "JP"}]"""))
            }
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            assertEquals(true, splash.isFinishing)
        }
    }

    @Test
    fun failedDownloadAsksToTryAgain() {
        StubApiServer(failing = setOf("/full_data_v2.json")).use {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            idleUntil { dialogMessage() != null }
            assertEquals("An error occurred while loading data. Do you want to try again?", dialogMessage())
            assertEquals(1, BaseActivity.dataAllFailCount)
            assertNull(shadowOf(app).peekNextStartedActivity())
        }
    }

    @Test
    fun offlineShowsNoConnection() {
        StubApiServer().use {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network makes the device look offline, so the dialog is already
            // showing after setup without any idling.
            shadowOf(cm).setActiveNetworkInfo(null)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            assertEquals("You are not connected to internet. Please try again later!", dialogMessage())
        }
    }
}
