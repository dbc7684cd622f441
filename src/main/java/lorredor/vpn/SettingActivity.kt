/*
 * Shows the settings screen and sends taps on its back button and five option rows to one click
 * handler, which closes the screen, opens a store page, or shows the share dialog or FAQ.
 */
package lorredor.vpn

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import lorredor.vpn.utils.DeviceUtils

import com.lorredor.vpnv2.R

class SettingActivity : BaseActivity(), View.OnClickListener {


    override fun getLayoutId(): Int {

        return R.layout.activity_setting

    }


    /**
     * Registers this activity as the listener for all six controls, so every tap on them arrives
     * in onClick below.
     */
    override fun createView() {

        findViewById<ImageView>(com.vasilkoff.easyvpnfree.R.id.bt_back).setOnClickListener(this)

        findViewById<LinearLayout>(com.vasilkoff.easyvpnfree.R.id.bt_my_ip).setOnClickListener(this)

        findViewById<LinearLayout>(com.vasilkoff.easyvpnfree.R.id.bt_more_app).setOnClickListener(this)

        findViewById<LinearLayout>(com.vasilkoff.easyvpnfree.R.id.bt_ios).setOnClickListener(this)

        findViewById<LinearLayout>(com.vasilkoff.easyvpnfree.R.id.bt_rate_feedback).setOnClickListener(this)

        findViewById<LinearLayout>(com.vasilkoff.easyvpnfree.R.id.bt_faq).setOnClickListener(this)

    }

    /**
     * Dispatches on the tapped view's id; a null view or an id that matches none of the branches
     * does nothing.
     */
    override fun onClick(v: View?) {

        if (v != null) {

            if(v.id == R.id.bt_back) {

                this.onBackPressed()

            } else if(v.id == R.id.bt_my_ip) {

                // No action for this button.

            } else if(v.id == R.id.bt_more_app) {

                DeviceUtils.openAccInStore(this)

            } else if(v.id == R.id.bt_ios) {

                showDialogShareApp()

            } else if(v.id == R.id.bt_rate_feedback) {

                DeviceUtils.openAppInStore(this)

            } else if(v.id == R.id.bt_faq) {

                showFAQ()

            }

        }

    }


}
