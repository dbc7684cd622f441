/*
 * Tests DisconnectActivity's answers and a few shared screen behaviours. setUp resets the app
 * state, binds the VPN service and connects, so every test starts with a live connection. answer
 * builds the activity with a given intent, lets queued main-thread work run, then presses one
 * dialog button. The other tests use TestActivity to check the connectivity toast and that pausing
 * stores the traffic totals.
 */
package lorredor.vpn

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Process
import com.vasilkoff.easyvpnfree.model.Country
import com.vasilkoff.easyvpnfree.util.TotalTraffic
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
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
class DisconnectActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetApp()
        bindVpnService(app)
        // cancelKeepsTheConnection expects this address to still be connected afterwards.
        OpenVPNService.connect(app, "198.51.100.1")
    }

    private fun answer(intent: Intent, button: Int): Activity {
        val disconnect = Robolectric.buildActivity(DisconnectActivity::class.java, intent).setup().get()
        // Runs pending main-looper work before answerDialog looks for the dialog.
        idleMainLooper()
        answerDialog(button)
        return disconnect
    }

    @Test
    fun okStopsTheVpnAndReturnsTheCountryToConnect() {
        val intent = Intent(app, DisconnectActivity::class.java)
            .putExtra("KEY_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY", true)
            .putExtra("KEY_COUNTRY_TO_CONNECT", Country("Japan", "JP"))
        val disconnect = answer(intent, DialogInterface.BUTTON_POSITIVE)
        // OK must clear both the profile and the server address.
        assertNull(ProfileManager.connectedProfile)
        assertNull(OpenVPNService.connectedServer)
        assertEquals(Activity.RESULT_OK, shadowOf(disconnect).resultCode)
        // The country comes back under the same key it went in with, which is the key
        // MainActivity.onActivityResult reads.
        assertEquals("JP", shadowOf(disconnect).resultIntent.getParcelableExtra<Country>("KEY_COUNTRY_TO_CONNECT")!!.countryCode)
    }

    @Test
    fun okWithoutExtrasReturnsPlainOk() {
        val disconnect = answer(Intent(app, DisconnectActivity::class.java), DialogInterface.BUTTON_POSITIVE)
        assertNull(OpenVPNService.connectedServer)
        assertEquals(Activity.RESULT_OK, shadowOf(disconnect).resultCode)
        // Without extras there is no result intent, and MainActivity then only clears its server.
        assertNull(shadowOf(disconnect).resultIntent)
    }

    @Test
    fun cancelKeepsTheConnection() {
        val disconnect = answer(Intent(app, DisconnectActivity::class.java), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("198.51.100.1", OpenVPNService.connectedServer)
        // MainActivity ignores this result because it acts only on RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(disconnect).resultCode)
        assertEquals(true, disconnect.isFinishing)
    }

    @Test
    fun connectionCheckToasts() {
        Robolectric.buildActivity(TestActivity::class.java).setup()
        // The toast comes later, so the test idles until one exists.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Connected", ShadowToast.getTextOfLatestToast())

        // Without this reset, the previous toast would end the next wait at once.
        ShadowToast.reset()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the check reports not connected.
        shadowOf(cm).setActiveNetworkInfo(null)
        Robolectric.buildActivity(TestActivity::class.java).setup()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pauseSavesTheTrafficTotals() {
        Robolectric.buildActivity(TestActivity::class.java).setup().pause()
        val prefs = app.getSharedPreferences(TotalTraffic.TRAFFIC_PREF, Context.MODE_PRIVATE)
        // Long.MIN_VALUE is a value neither counter returns, so a missing key cannot match by
        // chance.
        assertEquals(TrafficStats.getUidRxBytes(Process.myUid()), prefs.getLong(TotalTraffic.KEY_TOTAL_RX, Long.MIN_VALUE))
        assertEquals(TrafficStats.getUidTxBytes(Process.myUid()), prefs.getLong(TotalTraffic.KEY_TOTAL_TX, Long.MIN_VALUE))
    }
}
