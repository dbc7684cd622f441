package lorredor.vpn

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.support.v7.app.AlertDialog
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The process-wide state that one test leaves behind for the next. */
fun resetApp() {
    BaseActivity.dbHelper = null
    BaseActivity.connectedServer = null
    BaseActivity.configFailCount = 0
    BaseActivity.dataAllFailCount = 0
    OpenVPNService.connectedServer = null
    ProfileManager.connectedProfile = null
}

/** Hands OpenVPNService's binder to whoever binds it, as the host would. */
fun bindVpnService(app: Application) {
    val service = Robolectric.setupService(OpenVPNService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, OpenVPNService::class.java), service.onBind(null))
}

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/** Taps a button of the dialog on the screen. */
fun answerDialog(button: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    idleMainLooper()
}

/** Runs the main looper, and lets worker threads and the network go on, until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    repeat(1000) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
