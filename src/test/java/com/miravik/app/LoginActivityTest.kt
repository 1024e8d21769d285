/*
 * Tests the login screen against the local Server. start serves an existing account for
 * check-mobile, and askPassword types a number, continues and waits for the password field to
 * appear. From there the tests cover a successful login that stores the user in prefs and opens
 * the dashboard, server refusals shown as toasts, and empty fields rejected before any request is
 * made.
 */
package com.miravik.app

import android.view.View
import com.miravik.app.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun start(vararg routes: Pair<String, String>): LoginActivity {
        // Extra routes come after the default, and putAll keeps the later of two equal keys, so a
        // caller's own check-mobile reply replaces it.
        Server.reply("check-mobile" to ok("""{"exists":true,"has_mpin":true}"""), *routes)
        return launch<LoginActivity>()
    }

    private fun LoginActivity.askPassword() {
        type(R.id.etMobile, "98765")
        click(R.id.btnContinue)
        // The check-mobile call answers asynchronously, so the field becomes visible only after
        // waitFor has pumped the main looper.
        waitFor { findViewById<View>(R.id.etPassword).visibility == View.VISIBLE }
    }

    @Test
    fun knownNumberAndPasswordLogInAndOpenTheDashboard() {
        val activity = start("login" to ok("""{"user_id":7,"name":"Asha","mobile":"98765","balance":"250","bet_status":"locked"}"""))
        activity.askPassword()
        // texts falls back to the hint, so this reads the empty password field's hint.
        assertEquals("MPIN", texts(activity.findViewById(R.id.etPassword)))
        activity.type(R.id.etPassword, "1234")
        activity.click(R.id.btnContinue)
        // Login runs asynchronously, and finishing the activity is the sign that it has completed.
        waitFor { activity.isFinishing }
        assertEquals("""{"mobile":"98765","password":"1234"}""", Server.request("login")!!.body.readUtf8())
        assertEquals("DashboardActivity", activity.opened())
        assertEquals(7, prefs().getInt("USER_ID", -1))
        assertEquals(listOf("98765", "Asha", "locked", "250"), listOf("USER_MOBILE", "USER_NAME", "BET_STATUS", "CACHED_BALANCE").map(::pref))
    }

    @Test
    fun unknownNumberAndWrongPasswordShowTheServersMessage() {
        val activity = start("check-mobile" to """{"success":true,"message":"Not registered","data":{"exists":false}}""")
        activity.type(R.id.etMobile, "1111")
        activity.click(R.id.btnContinue)
        waitFor { toast() == "Not registered" }
        // reply replaces the whole table and clears recorded requests, so the login route must be
        // given here alongside the new check-mobile answer.
        Server.reply("check-mobile" to ok("""{"exists":true}"""), "login" to """{"success":false,"message":"Wrong password"}""")
        activity.askPassword()
        activity.type(R.id.etPassword, "0000")
        activity.click(R.id.btnContinue)
        waitFor { toast() == "Wrong password" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun emptyFieldsShowAnErrorAndSendNothing() {
        val activity = start()
        activity.click(R.id.btnContinue)
        assertNotNull(activity.findViewById<android.widget.EditText>(R.id.etMobile).error)
        activity.askPassword()
        activity.click(R.id.btnContinue)
        assertNotNull(activity.findViewById<android.widget.EditText>(R.id.etPassword).error)
        // Only askPassword's check-mobile call reached the server, because both empty-field clicks
        // were stopped before sending anything.
        assertEquals(1, Server.requests.size)
    }
}
