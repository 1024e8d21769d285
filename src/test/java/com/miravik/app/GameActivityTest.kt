/*
 * Exercises GameActivity under Robolectric with a stub that accepts every bid: one valid bid per
 * game, refused numbers and points, the session list of an open-declared market, the PanaNumbers
 * sets, and the My Bids and Starline lists.
 */
package com.miravik.app

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import com.miravik.app.data.game.PanaNumbers
import com.miravik.app.ui.game.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    private fun start(openDeclared: Boolean): GameActivity {
        logIn()
        Server.reply("place-bid" to """{"success":true,"message":"Bid placed"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java)
            .putExtra("BAZAR_ID", 3).putExtra("BAZAR_NAME", "Night").putExtra("IS_OPEN_DECLARED", openDeclared)
        return launch<GameActivity>(intent)
    }

    /**
     * game is a spinner position; the numbers the tests pair with it place Single Digit at 0, Jodi
     * at 1, the single, double and triple panas at 2, 3 and 4.
     */
    private fun GameActivity.bid(game: Int, number: String, points: String = "10") {
        findViewById<Spinner>(R.id.spGameType).setSelection(game)
        // The previous error is cleared so each attempt's assertion sees only its own error.
        findViewById<EditText>(R.id.etNumber).error = null
        type(R.id.etNumber, number)
        type(R.id.etPoints, points)
        click(R.id.btnPlaceBid)
    }

    @Test
    fun aValidBidOfEachGameGoesToTheServerWithPanasInCanonicalForm() {
        val activity = start(false)
        listOf(0 to "5", 1 to "05", 2 to "123", 3 to "221", 4 to "000").forEachIndexed { i, (game, number) ->
            activity.bid(game, number)
            // Waiting for each request before the next bid keeps Server.requests in the order the
            // bids were placed.
            waitFor { Server.requests.size == i + 1 }
        }
        waitFor { toast() == "Bid placed" }
        val bids = Server.requests.map { JSONObject(it.body.readUtf8()) }
        // Panas go canonical: 221 is sent as 122, and the other numbers are sent as typed.
        assertEquals(listOf("5", "05", "123", "122", "000"), bids.map { it.getString("number") })
        // The session is Open because the market was started with IS_OPEN_DECLARED false.
        assertEquals("""{"user_id":7,"bazar_id":3,"game_type":"Double Pana","session":"Open","number":"122","points":10}""", bids[3].toString())
    }

    @Test
    fun invalidNumbersAndEmptyPointsSendNothing() {
        val activity = start(false)
        // Each is refused: 12 is too long for a digit, 5 too short for a jodi, 112 is not a single
        // pana, 123 and 010 are not accepted doubles, and 121 is not a triple.
        listOf(0 to "12", 1 to "5", 2 to "112", 3 to "123", 3 to "010", 4 to "121").forEach { (game, number) ->
            activity.bid(game, number)
            assertNotNull(number, activity.findViewById<EditText>(R.id.etNumber).error)
        }
        // A valid number with empty points stops at the points check.
        activity.bid(0, "5", "")
        assertNotNull(activity.findViewById<EditText>(R.id.etPoints).error)
        assertTrue(Server.requests.isEmpty())
    }

    @Test
    fun anOpenDeclaredMarketTakesOnlyCloseBids() {
        val sessions = start(true).findViewById<Spinner>(R.id.spSession).adapter
        assertEquals(listOf("Close"), (0 until sessions.count).map { sessions.getItem(it) })
    }

    @Test
    fun panaSetsHoldTheRankOrderedNumbers() {
        // The sizes are 120 singles, 90 doubles, 45 non-canonical doubles, 135 accepted doubles
        // and 10 triples, so the accepted set is 90 plus 45.
        assertEquals(listOf(120, 90, 45, 135, 10), listOf(PanaNumbers.SINGLE, PanaNumbers.DOUBLE, PanaNumbers.DOUBLE_NON_CANONICAL, PanaNumbers.DOUBLE_ACCEPTED, PanaNumbers.TRIPLE).map { it.size })
        assertTrue("890" in PanaNumbers.SINGLE && "098" !in PanaNumbers.SINGLE && "110" in PanaNumbers.DOUBLE && "001" in PanaNumbers.DOUBLE_ACCEPTED)
        // canonicalise reorders 011 to 110 and 212 to 122, and gives null for a wrong length or a
        // non-digit.
        assertEquals(listOf("110", "122", null, null), listOf("011", "212", "12", "1a2").map(PanaNumbers::canonicalise))
    }

    @Test
    fun myBidsListTheUsersBids() {
        logIn()
        Server.reply("my-bids" to ok("""[{"bazar_name":"Night","game_type":"Jodi","session":"Close","number":"12","points":10,"created_at":"d"}]"""))
        val bids = launch<MyBidsActivity>()
        assertEquals("Night | Jodi | Close | 12 for 10 points on d", texts(bids.rows(R.id.rvHistory, 1).single()))
        // My Bids sends the stored user id as its only query.
        assertEquals("/my-bids?user_id=7", Server.request("my-bids")!!.path)
    }

    @Test
    fun starlineListsItsMarketsAndOpensAGame() {
        logIn()
        Server.reply("starline-markets" to ok("[${market(101, "Star 11", true, true)}]"))
        val starline = launch<StarlineActivity>()
        // Starline rows use MarketAdapter, so the tap goes through playMarket and starts the game
        // with the market's id.
        starline.rows(R.id.rvHistory, 1).single().performClick()
        assertEquals(101, starline.started().getIntExtra("BAZAR_ID", 0))
    }
}
