/*
 * screens is a back stack of activity controllers. open pushes one, pausing and then stopping the
 * screen below, and run pops finished ones, delivers their result to the caller and resumes the
 * new top. run loops in rounds that advance the main looper clock, hand every started intent to
 * open or print it as an outside action, and print the screen only when its description changes.
 * tap finds a visible view by its exact text, dialog first, and sends it a down and an up touch at
 * its centre.
 */
package lorredor.vpn

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The README's start, not a test: Robolectric is the app's host here. It starts SplashActivity and
 * does the host's part: runs the main looper and clock, starts each activity the app starts (and
 * hands back its result), hands the bound OpenVPNService its binder, delivers the taps given in
 * -Dlauncher.taps ("text;text;..."), and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    /**
     * caller and intent are kept so the result can go back when the screen finishes; intent is
     * null when the screen was not started for a result.
     */
    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent?)

    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<Screen>()
    /**
     * shown is the last printed description, compared to decide whether anything changed. toast is
     * compared by identity, so a repeated text still prints.
     */
    private var shown = ""
    private var toast: Toast? = null

    @Test
    fun start() {
        bindVpnService(app)
        open(Intent(app, SplashActivity::class.java), null)
        run()
        // Empty entries are dropped, so an unset property gives no taps; each tap is followed by a
        // full run.
        for (tap in System.getProperty("launcher.taps", "").split(";").filter { it.isNotBlank() }) {
            println("> tap \"$tap\"")
            tap(tap)
            run()
        }
    }

    private fun top() = screens.last().controller.get()

    private fun open(intent: Intent, caller: Activity?) {
        // The intent counts as for-result only when the caller's next for-result entry is this
        // very object. The next line then takes that entry off the queue so it is not matched
        // again.
        val forResult = caller?.let { shadowOf(it).peekNextStartedActivityForResult() }?.intent === intent
        if (forResult) shadowOf(caller).nextStartedActivityForResult
        // The old top pauses before the new screen is built and stops after it has resumed,
        // following the platform's order for a new activity.
        screens.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        screens.add(Screen(Robolectric.buildActivity(cls, intent).setup(), caller, if (forResult) intent else null))
        if (screens.size > 1) screens[screens.size - 2].controller.stop()
    }

    /** Runs the app until nothing on the screen changes for three seconds. */
    private fun run() {
        // Each round idles 100 ms of looper time and sleeps 50 ms, so 60 quiet rounds are 6 s of
        // app clock and 3 s of wall time.
        var quiet = 0
        while (quiet < 60 && screens.isNotEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives work on other threads time to post back to the looper.
            Thread.sleep(50)
            var intent = shadowOf(app).nextStartedActivity
            while (intent != null) {
                // Intents for this package become new screens with the current top as caller.
                // Others, such as a chooser wrapping a share, are printed with the inner intent's
                // action and its data or text.
                if (intent.component?.packageName == app.packageName) open(intent, top())
                else (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent).let {
                    println("  (the host opens ${it.action} ${it.dataString ?: it.getStringExtra(Intent.EXTRA_TEXT)})")
                }
                intent = shadowOf(app).nextStartedActivity
            }
            // filter copies the list, so removing screens inside the loop does not disturb the
            // iteration.
            for (screen in screens.filter { it.controller.get().isFinishing }) {
                val wasTop = screen === screens.last()
                screen.controller.pause().stop().destroy()
                screens.remove(screen)
                val activity = screen.controller.get()
                if (screen.intent != null) shadowOf(screen.caller).receiveResult(
                    screen.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                // The screen below resumes only when the top screen finished; a lower screen
                // finishing leaves the top alone.
                if (wasTop && screens.isNotEmpty()) screens.last().controller.start().resume()
            }
            val now = if (screens.isEmpty()) "== (the app has closed)" else describe()
            if (ShadowToast.getLatestToast() !== toast) {
                toast = ShadowToast.getLatestToast()
                println("  [toast] ${ShadowToast.getTextOfLatestToast()}")
            }
            if (now != shown) {
                println(now)
                shown = now
                quiet = 0
            } else quiet++
        }
    }

    /**
     * The latest dialog counts only while it is still showing.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun describe(): String {
        val out = StringBuilder("== ${top().javaClass.simpleName}\n")
        texts(top().window.decorView, out)
        dialog()?.let { out.append("  [dialog]\n"); texts(it.window!!.decorView, out) }
        return out.toString()
    }

    private fun texts(view: View, out: StringBuilder) {
        // Hidden views and everything under them are left out.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) out.append("  ${view.text}\n")
        if (view is ImageView && view.drawable != null)
            out.append("  [image ${view.drawable.intrinsicWidth}x${view.drawable.intrinsicHeight}]\n")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun find(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** A finger's touch at the middle of the view that shows the text. */
    private fun tap(text: String) {
        // Falls back to the activity window when no dialog is showing or the dialog has no view
        // with that text.
        val view = dialog()?.let { find(it.window!!.decorView, text) } ?: find(top().window.decorView, text)
        if (view == null) return println("  (nothing on the screen shows \"$text\")")
        val at = IntArray(2)
        view.getLocationInWindow(at)
        // getLocationInWindow gives window coordinates, which is what the root view expects for
        // dispatched touches.
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share the same down time, as a single press does.
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
