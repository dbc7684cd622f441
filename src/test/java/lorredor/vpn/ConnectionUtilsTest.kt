/*
 * Checks that each ConnectionUtils request, over both config mirrors, gets the expected JSON from
 * StubApiServer. fetch turns the asynchronous handler into a plain return value.
 */
package lorredor.vpn

import com.loopj.android.http.JsonHttpResponseHandler
import cz.msebera.android.httpclient.Header
import lorredor.vpn.utils.ConnectionUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionUtilsTest {

    /**
     * Returns null when the string failure callback fires, so a failed request shows up as a null
     * pointer at the !! in the test.
     */
    private fun fetch(call: (JsonHttpResponseHandler) -> Unit): JSONObject? {
        var result: JSONObject? = null
        var done = false
        call(object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                result = response
                done = true
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                done = true
            }
        })
        // Holds the test until one of the two callbacks has set done.
        idleUntil { done }
        return result
    }

    @Test
    fun everyCallAndMirrorReachesTheConfiguredServer() {
        // use closes the stub after the block, even when an assertion throws.
        StubApiServer().use {
            // Mirror numbers 1 and 2 must both return the same config.
            for (mirror in 1..2) {
                assertEquals("super-vip", fetch { ConnectionUtils.getConfig(it, mirror) }!!.getString("priorityServer"))
            }
            assertEquals("127.0.0.1", fetch { ConnectionUtils.getLocationInfo(it) }!!.getString("query"))
            assertEquals("sample", fetch { ConnectionUtils.sendPromotionCode("SAMPLE", it) }!!.getString("code"))
        }
    }
}
