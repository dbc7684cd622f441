/*
 * Describes one entry of ConfigData's purchaseItem list. Gson reads every field, prices and value
 * included, as a string and leaves absent keys null, so callers must convert and check them.
 */
package lorredor.vpn.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PurchaseItem {
    @Expose
    @SerializedName("product_id")
    val productId: String? = null
    @Expose
    @SerializedName("price")
    val price: String? = null
    @Expose
    @SerializedName("priceSale")
    val priceSale: String? = null
    @Expose
    @SerializedName("value")
    val value: String? = null
    @Expose
    @SerializedName("name")
    val name: String? = null
}
