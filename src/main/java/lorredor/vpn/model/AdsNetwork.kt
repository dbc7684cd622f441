/*
 * Gson holder for the optional admob block inside ConfigData's adsNetwork object.
 */
package lorredor.vpn.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdsNetwork {
    @Expose
    @SerializedName("admob")
    val admob: Admob? = null
}
