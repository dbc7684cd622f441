/*
 * Sends the app's HTTP GET requests. The named helpers choose a URL, a mirror or a promotion path
 * and pass it to a get overload. Each overload builds a fresh AsyncHttpClient, rewrites the host
 * through apiUrl and fires an asynchronous request whose result reaches only the caller's handler.
 * isConnected separately checks the device's active network, and no state is kept between calls.
 */
package lorredor.vpn.utils

import android.content.Context
import android.net.ConnectivityManager
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.message.BasicHeader

object ConnectionUtils {
    // The setting vpn.api.base (e.g. http://127.0.0.1:8080) points every request at that server
    // in place of the fixed hosts; unset, the URLs stay as written.
    private fun apiUrl(url: String): String {
        val base = System.getProperty("vpn.api.base") ?: return url
        // Only the scheme and host, with any port, are replaced, so the path is kept: a mirror
        // request for /full_data_v2.json goes to that same path on the base server.
        return url.replaceFirst(Regex("^https?://[^/]+"), base)
    }

    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null) {
            LogUtils.d(" isAvailable:" + activeNetwork.isAvailable + " isConnected " +
                    activeNetwork.isConnected + "isConnectedOrConnecting " +
                    activeNetwork.isConnectedOrConnecting + " isFailover " +
                    activeNetwork.isFailover + " isRoaming " + activeNetwork.isRoaming)
            // Only a network that is both available and connected returns true; one still
            // connecting gives false, as does having no active network.
            return activeNetwork != null && activeNetwork.isAvailable && activeNetwork.isConnected
        }
        return false
    }

    fun getLocationInfo(handler: JsonHttpResponseHandler) {
        val url = "http://ip-api.com/json"
        LogUtils.d("Requesting API:$url")
        get(url, handler)
    }

    // type selects one of three mirror servers
    fun getConfig(handler: JsonHttpResponseHandler, type: Int) {
        // Example: type 4 gives 4 % 3 = 1 and loads the second URL, so counting type up cycles
        // through the three servers. A negative type leaves -1 or -2, which matches no branch, so
        // nothing is sent and the handler is never called.
        when (type % 3) {
            0 -> {
                val url = "http://api.vpn-service.example/CONFIG/kite_vpn_config_v2.json"
                LogUtils.d("Requesting API:" + url + "; type = " + type)
                get(url, handler)
            }
            1 -> {
                val url = "http://203.0.113.10/CONFIG/kite_vpn_config_v2.json"
                LogUtils.d("Requesting API:" + url + "; type = " + type)
                get(url, handler)
            }
            2 -> {
                val url = "http://203.0.113.20/CONFIG/kite_vpn_config_v2.json"
                LogUtils.d("Requesting API:" + url + "; type = " + type)
                get(url, handler)
            }
        }
    }

    // type selects one of three mirror servers
    fun getListAllData(handler: JsonHttpResponseHandler, type: Int) {
        // Uses the same type-to-server rotation as getConfig, fetching the full data file instead.
        when (type % 3) {
            0 -> {
                val url = "http://api.vpn-service.example/full_data_v2.json"
                LogUtils.d("Requesting API:" + url + "; type = " + type)
                get(url, handler)
            }
            1 -> {
                val url = "http://203.0.113.10/full_data_v2.json"
                LogUtils.d("Requesting API:" + url + "; type = " + type)
                get(url, handler)
            }
            2 -> {
                val url = "http://203.0.113.20/full_data_v2.json"
                LogUtils.d("Requesting API:" + url + "; type = " + type)
                get(url, handler)
            }
        }
    }

    fun sendPromotionCode(code: String, handler: JsonHttpResponseHandler) {
        // The code is lowercased with the default locale and used as the file name, so "ABC" and
        // "abc" fetch the same file.
        val url = "http://api.vpn-service.example/PROMOTION_CODE/" + code.toLowerCase() + ".json"
        get(url, handler)
    }

    operator fun get(url: String, params: RequestParams,
                     handler: JsonHttpResponseHandler) {
        // false leaves the library's fixNoHttpResponseException option off; 80 and 443 are the
        // HTTP and HTTPS ports, and the timeout is in milliseconds.
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(apiUrl(url), params, handler)
    }

    fun get(url: String, params: RequestParams, handler: TextHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(apiUrl(url), params, handler)
    }

    /**
     * The overload the named helpers use, sending no query parameters.
     */
    fun get(url: String, handler: JsonHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(apiUrl(url), handler)
    }

    operator fun get(url: String, header: ArrayList<BasicHeader>, params: RequestParams,
                     handler: JsonHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        // Headers must be added before get so they go out with this request; an empty list adds
        // none.
        for (item in header)
            client.addHeader(item.name, item.value)
        client.get(apiUrl(url), params, handler)
    }

    /**
     * Like the JSON version without parameters, but the body reaches the handler as text.
     */
    fun get(url: String, handler: TextHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(apiUrl(url), handler)
    }
}
