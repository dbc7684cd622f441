/*
 * FAQ screen that finishes on its back button, loads the home background image with Glide and adds
 * a FaqFragment into its frame layout.
 */
package lorredor.vpn

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.vasilkoff.easyvpnfree.R

class FAQActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return com.lorredor.vpnv2.R.layout.activity_faq
    }

    override fun createView() {
        findViewById<ImageView>(R.id.backBtn)?.setOnClickListener {
            finish()
        }
        Glide.with(this)
            .load(com.lorredor.vpnv2.R.drawable.bg_home)
            .into(findViewById<ImageView>(R.id.ivBg))

        // commitAllowingStateLoss lets the add go through even after state was saved, but then the
        // add is not restored.
        supportFragmentManager?.beginTransaction()
            ?.add(com.lorredor.vpnv2.R.id.frameLayout, FaqFragment())
            ?.commitAllowingStateLoss()

    }
}
