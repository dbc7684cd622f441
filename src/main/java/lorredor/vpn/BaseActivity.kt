/*
 * Abstract base for the app's screens. onCreate sets the layout from getLayoutId, takes the
 * analytics instance from the application object, then calls createView. Only after createView
 * does it create the shared dbHelper and measure the screen, so on the very first launch
 * createView sees a null dbHelper and zero widthWindow and heightWindow. The companion fields are
 * shared by every activity in the process, and dbHelper is built once by the first activity and
 * reused afterwards. The server pickers read from that helper, and the other methods handle
 * toasts, dialogs, FAQ navigation and analytics events.
 */
package lorredor.vpn

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import lorredor.vpn.utils.DeviceUtils
import lorredor.vpn.utils.LogUtils

import com.google.firebase.analytics.FirebaseAnalytics
import com.vasilkoff.easyvpnfree.App
import com.vasilkoff.easyvpnfree.database.DBHelper
import com.vasilkoff.easyvpnfree.model.Country
import com.vasilkoff.easyvpnfree.model.Server
import com.vasilkoff.easyvpnfree.util.TotalTraffic

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        var connectedServer: Server? = null
        var configFailCount: Int = 0
        var dataAllFailCount: Int = 0

        var dbHelper: DBHelper? = null
    }

    protected var hideCurrentConnection = false
    protected var widthWindow: Int = 0
    protected var heightWindow: Int = 0

    protected var localeCountries: Map<String, String>? = null

    protected var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Android framework only accepts requestWindowFeature before content is added, so this
        // must stay ahead of setContentView.
        if (this is SplashActivity) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        setContentView(this.getLayoutId())
        firebaseAnalytics = App.getInstance().firebaseAnalytics

        this.createView()

        // The helper is created only when absent, so later activities keep the instance built by
        // the first one, which was given that activity as its context.
        if (dbHelper == null) {
            dbHelper = DBHelper(this)
        }

        widthWindow = DeviceUtils.getScreenWidth(this)
        heightWindow = DeviceUtils.getScreenHeight(this)
    }

    override fun onPause() {
        super.onPause()

        // Traffic totals are saved whenever any screen pauses, not only when the app exits.
        TotalTraffic.saveTotal()
    }

    abstract fun createView()

    abstract fun getLayoutId(): Int

    /**
     * isSuperVip chooses between the helper's superVipServer and randomServer. The result is null
     * either when dbHelper has not been created yet or when the helper yields no server, and both
     * cases log the same NULL line.
     */
    fun getRandomServer(isSuperVip: Boolean): Server? {
        val randomServer =
            if (isSuperVip) dbHelper?.superVipServer
            else dbHelper?.randomServer

        if (randomServer == null) {
            LogUtils.d("RANDOM SERVER SELECTED: NULL")
        }
        if (randomServer != null) {
            LogUtils.d(
                "RANDOM SERVER SELECTED: "
                        + randomServer.ip
                        + " - "
                        + randomServer.countryLong
            )
        }
        return randomServer
    }

    /**
     * Works like getRandomServer but limits the choice to one country. It returns null when there
     * is no helper or no server for that country.
     */
    fun getRandomServerFromCountry(country: Country): Server? {
        val randomServer = dbHelper?.getRandomServerFromCountry(country)
        if (randomServer == null) {
            LogUtils.d("RANDOM SERVER SELECTED: NULL")
        }
        if (randomServer != null) {
            LogUtils.d(
                "RANDOM SERVER SELECTED: " + randomServer.ip
                        + " - " + randomServer.countryLong
            )
        }
        return randomServer
    }

    protected fun ipInfoResult() {

    }

    /**
     * A null message is not skipped: it shows the literal text "null".
     */
    fun makeToast(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "null", Toast.LENGTH_LONG).show()
        }
    }

    fun makeToast(msgId: Int) {
        makeToast(getString(msgId))
    }


    /**
     * Each button passes a store link to DeviceUtils.shareLink, and only the Android button builds
     * its link from this app's package name.
     */
    fun showDialogShareApp() {
        AlertDialog.Builder(this)
            .setTitle("Share app")
            .setMessage("Do you want to share android os iOS version?")
            .setPositiveButton("Android") { dialogInterface, i ->
                DeviceUtils.shareLink(this@BaseActivity,
                    "https://play.google.com/store/apps/details?id="
                            + packageName)
            }
            .setNegativeButton("iOS") { dialogInterface, i ->
                DeviceUtils.shareLink(this@BaseActivity,
                    "https://play.google.com/store/apps/details?id=com.flappybird.tapping")
            }
            .setNeutralButton("Both") { dialogInterface, i ->
                DeviceUtils.shareLink(this@BaseActivity,
                    "https://play.google.com/store/apps/details?id=com.flappybird.tapping")
            }
            .show()
    }

    /**
     * The dialog cannot be cancelled, so the user can only leave through OK, which finishes the
     * current activity.
     */
    fun showDialogCannotGetData() {
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Something went wrong :( Please try again later")
            .setPositiveButton("OK") { dialogInterface, i -> this@BaseActivity.finish() }
            .setCancelable(false)
            .show()
    }

    fun showFAQ() {
        startActivity(Intent(this, FAQActivity::class.java))
    }

    /**
     * The event is dropped silently when no analytics instance was obtained, and the empty Bundle
     * logs it with no parameters.
     */
    fun logEvent(action: String) {
        firebaseAnalytics?.logEvent(action, Bundle())
    }

    fun logEvent(action: String, bundle: Bundle) {
        firebaseAnalytics?.logEvent(action, bundle)
    }
}
