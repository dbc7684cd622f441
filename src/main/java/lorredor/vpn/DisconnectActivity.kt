/*
 * A screen with no layout of its own that only hosts a confirmation dialog for stopping the VPN.
 * onResume binds to OpenVPNService and shows the dialog, mConnection keeps the service once it is
 * bound, and onPause unbinds it. Confirming marks the profile disconnected, stops the VPN through
 * the bound service's management interface and returns RESULT_OK. The result carries the chosen
 * country when the screen was launched to switch countries. The negative button, back or cancel
 * all finish without setting a result, so the caller gets RESULT_CANCELED.
 */
package lorredor.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import lorredor.vpn.utils.LogUtils

import com.lorredor.vpnv2.R
import com.vasilkoff.easyvpnfree.model.Country

import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager

class DisconnectActivity : AppCompatActivity(), DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {

    private var toConnectOtherCountry = false
    private var countryToConnect: Country? = null
    var mVPNService: OpenVPNService? = null
    var isBindedService = false
    var inBackground = true
    private var disconnectDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read once at creation. When they are missing, the flag stays false and
        // the country stays null.
        if (intent.extras != null) {
            toConnectOtherCountry =
                intent.extras.getBoolean("KEY_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY", false)
            countryToConnect = intent.extras.getParcelable("KEY_COUNTRY_TO_CONNECT")
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        finish()
    }

    /**
     * Only the positive button sets a result, and every button ends the activity.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ProfileManager.setConntectedVpnProfileDisconnected(this)
            // If the user confirms before the bind completes, mVPNService is still null, so only
            // the profile is marked disconnected here.
            if (mVPNService != null && mVPNService?.management != null) {
                LogUtils.d("stopVpnPrepare")
                mVPNService!!.management.stopVPN(false)
            }
            if (toConnectOtherCountry) {
                val resultIntent = Intent()
                // countryToConnect may be null when the launch intent lacked that extra, and it is
                // returned as it is.
                resultIntent.putExtra("KEY_COUNTRY_TO_CONNECT", countryToConnect)
                setResult(Activity.RESULT_OK, resultIntent)
            } else {
                setResult(Activity.RESULT_OK)
            }
        }
        finish()
    }

    fun showDisconnectDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_cancel)
        builder.setMessage(R.string.cancel_connection_query)
        builder.setNegativeButton(android.R.string.cancel, this)
        builder.setPositiveButton(R.string.cancel_connection, this)
        builder.setOnCancelListener(this)
        // Keeping the dialog lets onResume tell whether it is already on screen.
        disconnectDialog = builder.show()
    }

    override fun onPause() {
        super.onPause()
        inBackground = true
        // Unbinding happens only when bindService reported success. The flag is cleared first, so
        // a second pause does not unbind again.
        if (isBindedService) {
            isBindedService = false
            unbindService(mConnection)
        }
    }

    override fun onResume() {
        super.onResume()
        val connectService = Intent(this, OpenVPNService::class.java)
        connectService.action = "de.blinkt.openvpn.START_SERVICE"
        // BIND_AUTO_CREATE starts the service if it is not running, and the return value records
        // whether the bind was accepted.
        isBindedService = bindService(connectService, mConnection, Context.BIND_AUTO_CREATE)
        // The dialog is shown on every resume where it is not already showing, including a return
        // from background.
        if (disconnectDialog?.isShowing != true) showDisconnectDialog()
    }

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The binder is the OpenVPNService local binder; keep the service it exposes
            mVPNService = (service as OpenVPNService.LocalBinder).service
        }

        // This is called when the service's process goes away. Clearing the reference makes the
        // positive button skip stopVPN.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mVPNService = null
        }
    }

}
