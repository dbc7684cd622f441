/*
 * Runs MainActivity against a database that setUp fills with Japan and Germany, a normal Japan
 * server and a VIP Germany server, placed in BaseActivity.dbHelper before each activity starts.
 * The tests check the list, the settings button, the shared server pickers and error dialog, the
 * purchase check, and the switch from one country to another through DisconnectActivity.
 */
package lorredor.vpn

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.lorredor.vpnv2.R
import com.vasilkoff.easyvpnfree.database.DBHelper
import de.blinkt.openvpn.core.OpenVPNService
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetApp()
        bindVpnService(app)
        // Set before startMain so the first onResume loads these rows.
        BaseActivity.dbHelper = DBHelper(app).apply {
            saveListCountry(JSONArray("""[{"name": "Japan", "code": "JP"}, {"name": "Germany", "code": "DE"}]"""))
            saveServer(JSONObject("""{"IP": "198.51.100.1", "CountryLong": "Japan", "CountryShort": "JP"}"""))
            saveServerVip(JSONObject("""{"IP": "198.51.100.2", "CountryLong": "Germany", "CountryShort": "DE"}"""))
        }
    }

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun pick(main: MainActivity, row: Int) {
        // Row 0 is Japan and row 1 is Germany, the order in which the countries were saved.
        main.findViewById<RecyclerView>(R.id.list_country).getChildAt(row).performClick()
    }

    @Test
    fun listsTheSavedCountriesWithFlags() {
        val list = startMain().findViewById<RecyclerView>(R.id.list_country)
        assertEquals(2, list.childCount)
        assertEquals("Japan", list.getChildAt(0).findViewById<TextView>(R.id.item).text.toString())
        assertEquals(R.drawable.jp, shadowOf(list.getChildAt(0).findViewById<android.widget.ImageView>(R.id.iv_flag).drawable).createdFromResId)
    }

    @Test
    fun settingsButtonOpensSettings() {
        startMain().findViewById<android.view.View>(R.id.bt_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun sharedServicesPickServersByKindAndCloseOnDataError() {
        // There is one normal row and one super-VIP row, so getRandomServer(false) and
        // getRandomServer(true) can each return only one address.
        BaseActivity.dbHelper!!.saveServerSuperVip(JSONObject("""{"IP": "198.51.100.3", "CountryShort": "JP"}"""))
        val main = startMain()
        assertEquals("198.51.100.1", main.getRandomServer(false)!!.ip)
        assertEquals("198.51.100.3", main.getRandomServer(true)!!.ip)
        main.showDialogCannotGetData()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // Confirming the data error dialog finishes the activity.
        assertEquals(true, main.isFinishing)
    }

    @Test
    fun pickWhileExpiredDoesNotConnect() {
        // With the state resetApp leaves, connect stops at the purchase check, so nothing connects
        // and only the expired toast shows.
        pick(startMain(), 0)
        assertNull(OpenVPNService.connectedServer)
        assertNull(BaseActivity.connectedServer)
        assertEquals(app.getString(R.string.purchase_expired), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pickConnectsThenAnotherPickDisconnectsFirst() {
        // An expiry 86,400,000 ms ahead, one day, passes the purchase check.
        PreferenceUtils.saveExpireTime(app, System.currentTimeMillis() + 86_400_000)
        val main = startMain()
        pick(main, 0)
        // Japan's only server is the normal one.
        assertEquals("198.51.100.1", OpenVPNService.connectedServer)
        assertEquals("198.51.100.1", BaseActivity.connectedServer!!.ip)

        pick(main, 1)
        // The test plays the system's part: it builds DisconnectActivity from the recorded request
        // and hands its result back with receiveResult.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(true, request.getBooleanExtra("KEY_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY", false))
        val disconnect = Robolectric.buildActivity(DisconnectActivity::class.java, request).setup().get()
        idleMainLooper()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        shadowOf(main).receiveResult(request, shadowOf(disconnect).resultCode, shadowOf(disconnect).resultIntent)
        // Germany's only server is VIP, so the country pick does not filter by kind.
        assertEquals("198.51.100.2", OpenVPNService.connectedServer)
        assertEquals("Germany", BaseActivity.connectedServer!!.countryLong)
    }
}
