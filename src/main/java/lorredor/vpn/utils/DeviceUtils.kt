/*
 * Stateless helpers: screen size in pixels for the current orientation, a share chooser for a text
 * link, and store pages opened as view intents on web URLs built from the package name or the
 * publisher name resource.
 */
package lorredor.vpn.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lorredor.vpnv2.R

object DeviceUtils {
    fun getScreenWidth(activity: Activity): Int {
        return activity.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(activity: Activity): Int {
        return activity.resources.displayMetrics.heightPixels
    }

    fun shareLink(activity: Activity, link: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, link)
        // The chooser wraps the send intent under EXTRA_INTENT, which is where the tests and
        // Launcher read the shared text.
        activity.startActivity(Intent.createChooser(intent, "Share"))
    }

    fun openAppInStore(context: Context) {
        openStore(context, "https://play.google.com/store/apps/details?id=" + context.packageName)
    }

    fun openAccInStore(context: Context) {
        // Uri.encode escapes spaces and reserved characters so the name stays one query value.
        openStore(context, "https://play.google.com/store/apps/developer?id=" + Uri.encode(context.getString(R.string.publisher_name)))
    }

    private fun openStore(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
