/*
 * Shows the FAQ layout as a fragment; the view is inflated with attachToRoot false because the
 * fragment manager adds it to the container.
 */
package lorredor.vpn

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lorredor.vpnv2.R

class FaqFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }
}
