/*
 * Drives country selection on the main screen. createView wires the settings button and the list,
 * and onResume reloads the adapter from the shared dbHelper each time the screen returns. A pick
 * made while connectedServer is set goes through DisconnectActivity for a result; when that
 * answers OK, onActivityResult clears the server and connects to the country it hands back.
 * connect checks the purchase state, picks a random server of the country, records it in
 * connectedServer and asks OpenVPNService to connect.
 */
package lorredor.vpn

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import lorredor.vpn.custom.ListCountryAdapter
import lorredor.vpn.utils.PreferenceUtils

import com.lorredor.vpnv2.R
import com.vasilkoff.easyvpnfree.model.Country

import de.blinkt.openvpn.core.OpenVPNService

/**
 * Lists the saved countries; picking one connects to a random server of that country, or, while
 * connected, asks DisconnectActivity first.
 */
class MainActivity : BaseActivity(), ListCountryAdapter.OnCountrySelect {

    /**
     * onActivityResult acts only on results that carry this code.
     */
    private val REQUEST_DISCONNECT = 1

    /**
     * Starts empty; the real rows arrive in onResume.
     */
    private val adapter = ListCountryAdapter(ArrayList())

    override fun getLayoutId(): Int {

        return R.layout.activity_main

    }

    override fun createView() {

        findViewById<View>(R.id.bt_setting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        val listCountry = findViewById<RecyclerView>(R.id.list_country)
        listCountry.layoutManager = LinearLayoutManager(this)
        adapter.setOnCountrySelect(this)
        listCountry.adapter = adapter

    }

    override fun onResume() {

        super.onResume()

        // dbHelper is made by BaseActivity.onCreate, after createView.
        dbHelper?.let { adapter.updateListCountry(it.listCountry) }

    }

    override fun onCountrySelect(country: Country) {

        // connect sets this and onActivityResult clears it; while it is set, a new pick must pass
        // through DisconnectActivity first.
        if (connectedServer != null) {

            val intent = Intent(this, DisconnectActivity::class.java)
            intent.putExtra("KEY_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY", true)
            intent.putExtra("KEY_COUNTRY_TO_CONNECT", country)
            startActivityForResult(intent, REQUEST_DISCONNECT)

        } else connect(country)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_DISCONNECT && resultCode == Activity.RESULT_OK) {

            // Cleared even when no country comes back, so a plain OK from DisconnectActivity
            // leaves the screen with no server and starts no new connection.
            connectedServer = null

            data?.getParcelableExtra<Country>("KEY_COUNTRY_TO_CONNECT")?.let { connect(it) }

        }

    }

    private fun connect(country: Country) {

        // Comparing with true makes a null flag count as no purchase needed.
        if (PreferenceUtils.getSavedConfig(this).requiredPurchase == true && PreferenceUtils.isExpired(this)) {

            makeToast(R.string.purchase_expired)

            return
        }

        val server = getRandomServerFromCountry(country)

        if (server == null) {

            makeToast(R.string.no_server)

            return
        }

        // Recorded before the connect call, so the next pick goes through DisconnectActivity.
        connectedServer = server

        OpenVPNService.connect(this, server.ip)

        makeToast(getString(R.string.connected_to, server.countryLong))

    }

}
