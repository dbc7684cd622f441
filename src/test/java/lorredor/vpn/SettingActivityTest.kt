/*
 * Checks each settings row by building a fresh SettingActivity, clicking one view and reading what
 * followed: the activity finishing, the next intent the application started, or the dialog shown.
 * The last test loads the FAQ screen, waits for its image, and checks its text and back button.
 */
package lorredor.vpn

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorredor.vpnv2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetApp()

    /**
     * A fresh activity per click keeps one row's effect, such as finishing, from affecting the
     * next.
     */
    private fun click(id: Int): SettingActivity {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(id).performClick()
        return settings
    }

    @Test
    fun eachRowDoesItsJob() {
        assertTrue(click(R.id.bt_back).isFinishing)

        click(R.id.bt_more_app)
        // This is the developer-page form of the URL that DeviceUtils.openAccInStore builds.
        assertEquals("https://play.google.com/store/apps/developer?id=Lorredor", shadowOf(app).nextStartedActivity.dataString)

        click(R.id.bt_rate_feedback)
        // This is the app-page form from DeviceUtils.openAppInStore, built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.lorredor.vpnv2", shadowOf(app).nextStartedActivity.dataString)

        click(R.id.bt_faq)
        assertEquals(FAQActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        click(R.id.bt_ios)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Android", "iOS", "Both"), listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL).map { dialog.getButton(it).text.toString() })
        // The positive button shares the app's store link through a chooser, so the text is read
        // from the wrapped EXTRA_INTENT.
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.lorredor.vpnv2", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun faqShowsItsImageAndTextAndGoesBack() {
        val faq = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        // The image arrives later, so the test idles until the drawable is set.
        idleUntil { faq.findViewById<ImageView>(R.id.ivBg).drawable != null }
        val frame = faq.findViewById<android.view.ViewGroup>(R.id.frameLayout)
        // The text view is the first child of the frame's first child.
        val text = (frame.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        assertTrue(text.text.startsWith("What does the VPN do?"))
        faq.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(faq.isFinishing)
    }
}
