/*
 * Gson fills these ad unit identifiers from the JSON object under AdsNetwork's admob key. A
 * missing key leaves its field null, and the SerializedName values, not the Kotlin names, set the
 * mapping.
 */
package lorredor.vpn.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Admob {
    @Expose
    @SerializedName("appId")
    val appId: String? = null
    @Expose
    @SerializedName("IdBannerBottomAds")
    val idBannerBottomAds: String? = null
    @Expose
    @SerializedName("IdFullScreenAds")
    val idFullScreenAds: String? = null
    @Expose
    @SerializedName("IdBannerConnectScreenAds")
    val idBannerConnectScreenAds: String? = null
    @Expose
    @SerializedName("IdRewardAds")
    val idRewardAds: String? = null
}
