/*
 * Exercises DBHelper against a real SQLite file under Robolectric; the first assertions rely on
 * the database being empty when the test starts.
 */
package lorredor.vpn

import com.vasilkoff.easyvpnfree.database.DBHelper
import com.vasilkoff.easyvpnfree.model.Country
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {

    private val db = DBHelper(RuntimeEnvironment.getApplication())

    /**
     * CountryLong is left out, so the saved rows carry an empty long name.
     */
    private fun server(ip: String, code: String) = JSONObject("""{"IP": "$ip", "CountryShort": "$code"}""")

    @Test
    fun randomServersKeepToTheirKindAndCountry() {
        val japan = Country("Japan", "JP")
        assertNull(db.randomServer)
        assertNull(db.superVipServer)
        assertNull(db.getRandomServerFromCountry(japan))

        // One row of each kind, each in its own country, so any mix-up of kind or country returns
        // the wrong address.
        db.saveServer(server("198.51.100.1", "US"))
        db.saveServerVip(server("198.51.100.2", "JP"))
        db.saveServerSuperVip(server("198.51.100.3", "DE"))
        // The pick is random, so repetition matters: if the kind filter were ignored, three rows
        // would give a one in three chance per call, and passing ten rounds would be (1/3)^10,
        // about 1 in 59,000.
        repeat(10) {
            assertEquals("198.51.100.1", db.randomServer!!.ip)
            assertEquals("198.51.100.3", db.superVipServer!!.ip)
            // The only JP row is VIP, which shows that country lookups ignore kind.
            assertEquals("198.51.100.2", db.getRandomServerFromCountry(japan)!!.ip)
        }
        assertNull(db.getRandomServerFromCountry(Country("Dominican Republic", "DO")))
    }

    @Test
    fun countriesAreSavedAndBothListsCleared() {
        // A null array is ignored and stores nothing.
        db.saveListCountry(null)
        assertEquals(0L, db.countryCount())
        db.saveListCountry(JSONArray("""[{"name": "Japan", "code": "JP"}, {"name": "Germany", "code": "DE"}]"""))
        db.saveServer(server("198.51.100.1", "US"))
        assertEquals(listOf("Japan", "Germany"), db.listCountry.map { it.countryName })
        assertEquals("DE", db.listCountry[1].countryCode)

        db.clearListCountry()
        // Each clear empties only its own table, so both are needed before both counts drop to
        // zero.
        db.clearListServer()
        assertEquals(0L, db.countryCount())
        assertEquals(0L, db.serverCount())
        assertNull(db.randomServer)
    }
}
