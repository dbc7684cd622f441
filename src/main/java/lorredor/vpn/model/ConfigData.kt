/*
 * Gson maps the top-level configuration JSON onto these nullable fields, with nested objects for
 * purchase items and ad networks. Any absent key stays null, and prioritySuperVip is the only
 * value derived from them.
 */
package lorredor.vpn.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConfigData {
    @Expose
    @SerializedName("showAds")
    val showAds: Boolean? = null
    @Expose
    @SerializedName("requiredPurchase")
    val requiredPurchase: Boolean? = null
    @Expose
    @SerializedName("priorityServer")
    val priorityServer: String? = null
    @Expose
    @SerializedName("timeTrial")
    val timeTrial: Int? = null
    @Expose
    @SerializedName("showTimeExpired")
    val showTimeExpired: Boolean? = null
    @Expose
    @SerializedName("purchaseItem")
    val purchaseItem: List<PurchaseItem>? = null
    @Expose
    @SerializedName("adsNetwork")
    val adsNetwork: AdsNetwork? = null

    /**
     * The comparison ignores case and is null-safe: "SUPER-VIP" gives true, while a null or
     * missing priorityServer gives false.
     */
    fun prioritySuperVip(): Boolean {
        return priorityServer.equals("super-vip", true)
    }
}
