/*
 * Checks the funds screens under Robolectric against the stubbed server: the request bodies and
 * server messages, refusal of an empty amount, the history buttons and rows, the empty state of
 * the history, and the passbook.
 */
package com.miravik.app

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.miravik.app.ui.funds.*
import com.miravik.app.ui.wallet.PassbookActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FundsActivityTest {

    private fun start(vararg routes: Pair<String, String>): FundsActivity {
        logIn()
        Server.reply(*routes)
        return launch<FundsActivity>()
    }

    @Test
    fun depositAndWithdrawRequestsGoToTheServerWhichAnswers() {
        // This reply is not wrapped in ok, so it has success and message but no data;
        // FundsActivity only reads message.
        val activity = start("funds-request" to """{"success":true,"message":"Request submitted"}""")
        activity.type(R.id.etAmount, "200")
        activity.type(R.id.etDetails, "UTR9")
        activity.click(R.id.btnDeposit)
        waitFor { toast() == "Request submitted" }
        // The body is the FundsRequest in field order, with user id 7 from logIn and the details
        // trimmed.
        assertEquals("""{"user_id":7,"type":"deposit","amount":200,"details":"UTR9"}""", Server.request("funds-request")!!.body.readUtf8())
        // A success false reply still has its message toasted, since FundsActivity does not branch
        // on success.
        Server.reply("funds-request" to """{"success":false,"message":"Insufficient balance"}""")
        activity.click(R.id.btnWithdraw)
        waitFor { toast() == "Insufficient balance" }
        assertTrue(Server.request("funds-request")!!.body.readUtf8().contains(""""type":"withdraw""""))
    }

    @Test
    fun anEmptyAmountShowsAnErrorAndSendsNothing() {
        val activity = start()
        // With no amount the text maps to 0, the field shows an error and no request is made.
        activity.click(R.id.btnWithdraw)
        assertNotNull(activity.findViewById<EditText>(R.id.etAmount).error)
        assertTrue(Server.requests.isEmpty())
    }

    @Test
    fun historyButtonsOpenTheHistoryOfTheirType() {
        val intent = start().apply { click(R.id.btnWithdrawHistory) }.started()
        Server.reply("funds-history" to ok("""[{"id":1,"amount":"50","type":"withdraw","status":"pending","created_at":"2026-01-01","mode":"Bank","details":"acct 1"}]"""))
        // The intent the button started carries HISTORY_TYPE withdraw into the history screen.
        val history = launch<FundsHistoryActivity>(intent)
        val row = history.rows(R.id.rvHistory, 1).single()
        // A pending status is shown uppercased in amber, and mode and details are joined as the
        // last part.
        assertEquals("₹50 | withdraw | 2026-01-01 | PENDING | Bank - acct 1", texts(row))
        assertEquals(Color.parseColor("#FFC107"), row.findViewById<TextView>(R.id.tvStatus).currentTextColor)
        assertEquals("/funds-history?user_id=7&type=withdraw", Server.request("funds-history")!!.path)
        assertEquals("Withdraw History", history.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun anEmptyOrFailedHistoryShowsTheEmptyState() {
        logIn()
        // An empty list and a success false reply both end in the empty state.
        for (reply in listOf(ok("[]"), """{"success":false,"message":"x"}""")) {
            Server.reply("funds-history" to reply)
            val history = launch<FundsHistoryActivity>()
            waitFor { history.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        }
        // After the failed reply the last toast is Failed to load history.
        assertEquals("Failed to load history", toast())
    }

    @Test
    fun passbookShowsEveryEntryOfTheUser() {
        logIn()
        Server.reply("funds-history" to ok("""[{"id":1,"amount":"5","type":"deposit","status":"rejected","created_at":"d"}]"""))
        val passbook = launch<PassbookActivity>()
        // Without mode and details the row ends at the uppercased status.
        assertEquals("₹5 | deposit | d | REJECTED", texts(passbook.rows(R.id.rvHistory, 1).single()))
        // The passbook asks for type all with the stored user id.
        assertEquals("/funds-history?user_id=7&type=all", Server.request("funds-history")!!.path)
    }
}
