/*
 * Drives DashboardActivity under Robolectric against a stubbed server whose routes start sets
 * before launch: three markets that show as running, closed and holiday, a 250.5 balance, app
 * details with a banner and two support numbers, and a null token reply. Each test then checks one
 * behaviour through the views, started intents, toasts or APP_PREFS: market rows, tap checks,
 * balance, refresh, support links, navigation, the push token, the permission request and the
 * drawer header.
 */
package com.miravik.app

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.miravik.app.ui.dashboard.DashboardActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    private fun start(): DashboardActivity {
        logIn()
        // Routes are set before launch, since the screen requests them as it starts.
        Server.reply(
            "markets" to ok("""{"markets":[${market(1, "Morning", false, true)},${market(2, "Noon", false, false)},${market(3, "Holi", true, true, true)}]}"""),
            "wallet-balance" to ok("""{"balance":250.5}"""),
            "app-details" to ok("""{"banner_image":"${Server.url("/banner.png")}","whatsapp_number":"911234","phone_number":"915678"}"""),
            "update-token" to ok("null")
        )
        return launch<DashboardActivity>()
    }

    private val DashboardActivity.drawer get() = findViewById<NavigationView>(R.id.navView)

    @Test
    fun marketsShowWithTheirStates() {
        val activity = start()
        assertEquals(
            listOf("Morning | Open 09:00 | Close 10:00 | *** | Running", "Noon | Open 09:00 | Close 10:00 | *** | Closed", "Holi | Open 09:00 | Close 10:00 | *** | Holiday"),
            activity.rows(R.id.rvMarkets, 3).map(::texts)
        )
        // The loading shimmer ends hidden once the markets are in.
        waitFor { activity.findViewById<View>(R.id.shimmerViewContainer).visibility == View.GONE }
    }

    @Test
    fun tappingAMarketFollowsTheChecksInOrder() {
        val activity = start()
        val (running, closed, holiday) = activity.rows(R.id.rvMarkets, 3)
        // Loops until started gives null, clearing intents started before the tap so the next one
        // read is the tap's.
        while (activity.started() != null) continue
        running.performClick()
        val game = activity.started()
        assertEquals(".ui.game.GameActivity", game.component!!.shortClassName)
        // IS_OPEN_DECLARED true means playMarket saw is_open false while the close session still
        // ran.
        assertEquals(listOf(1, "Morning", true), listOf(game.getIntExtra("BAZAR_ID", 0), game.getStringExtra("BAZAR_NAME"), game.getBooleanExtra("IS_OPEN_DECLARED", false)))
        closed.performClick()
        assertEquals("Batch Closed", toast())
        holiday.performClick()
        assertEquals("Bazar is closed due to holiday", toast())
        // Relogging as locked makes the bet-status refusal win even on the holiday market, because
        // playMarket checks it first.
        logIn("locked")
        holiday.performClick()
        assertEquals("Betting is locked for your account by Admin", toast())
        // None of the refused taps started a screen.
        assertNull(activity.started())
    }

    @Test
    fun balanceShowsInTheToolbarAndOpensFunds() {
        val activity = start()
        val wallet = { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_wallet)?.actionView as TextView? }
        // The 250.5 balance shows as 250.50 both in the toolbar and in CACHED_BALANCE.
        waitFor { wallet()?.text == "250.50" && pref("CACHED_BALANCE") == "250.50" }
        wallet()!!.performClick()
        assertEquals("FundsActivity", activity.opened())
    }

    @Test
    fun refreshFetchesAgainAndReportsNetworkErrors() {
        val activity = start()
        activity.rows(R.id.rvMarkets, 3)
        // The new replies change only markets and balance, so after refresh the list is empty and
        // 300 is cached.
        Server.reply("markets" to ok("""{"markets":[]}"""), "wallet-balance" to ok("""{"balance":300}"""))
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        waitFor { toast() == "Data Refreshed" && pref("CACHED_BALANCE") == "300" }
        activity.rows(R.id.rvMarkets, 0)
        // A body that is not JSON makes the call fail, which the refresh reports as Network Error.
        Server.reply("markets" to "not json")
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        waitFor { toast() == "Network Error" }
    }

    @Test
    fun appDetailsLoadTheBannerAndStoreTheSupportNumbers() {
        start()
        // The banner URL points at the stub server, so a request for it shows the image was
        // fetched; phone_number is stored as SUPPORT_MOBILE.
        waitFor { Server.request("banner.png") != null && pref("SUPPORT_MOBILE") == "915678" }
        assertEquals("911234", pref("WHATSAPP_NUMBER"))
    }

    @Test
    fun supportOpensWhatsAppWithTheStoredNumberOrSaysItIsMissing() {
        val activity = start()
        waitFor { pref("WHATSAPP_NUMBER") == "911234" }
        activity.click(R.id.btnWhatsapp)
        activity.drawer.menu.performIdentifierAction(R.id.nav_chat, 0)
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navigation_support
        // The button, the drawer chat item and the bottom support tab each started the same
        // WhatsApp link with the stored number.
        repeat(3) { assertEquals("https://api.whatsapp.com/send?phone=911234", activity.started().dataString) }
        // With activity checking on, starting an intent no app handles fails, so the button
        // reports WhatsApp not installed.
        shadowOf(activity.application).checkActivities(true)
        activity.click(R.id.btnWhatsapp)
        assertEquals("WhatsApp not installed", toast())
    }

    @Test
    fun drawerBottomAndButtonsOpenTheirScreensShareDarkModeAndLogout() {
        val activity = start()
        val menu = activity.drawer.menu
        val bottom = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        listOf(R.id.nav_funds_drawer, R.id.nav_my_bids, R.id.nav_passbook, R.id.nav_notice, R.id.nav_rates, R.id.nav_charts).forEach { menu.performIdentifierAction(it, 0) }
        listOf(R.id.navigation_starline, R.id.navigation_bids, R.id.navigation_funds).forEach { bottom.selectedItemId = it }
        listOf(R.id.btnAddFunds, R.id.btnWithdraw, R.id.btnStarline).forEach { activity.click(it) }
        val screens = "Funds MyBids Passbook Webview Rates Charts Starline MyBids Funds Funds Funds Starline".split(" ")
        // Twelve actions open these screens; opened is compared with the list reversed, so it
        // yields the newest screen first.
        assertEquals(screens.map { it + "Activity" }.reversed(), screens.map { activity.opened() })
        menu.performIdentifierAction(R.id.nav_share, 0)
        assertEquals(Intent.ACTION_CHOOSER, activity.started().action)
        try {
            menu.performIdentifierAction(R.id.nav_dark_mode, 0)
            assertTrue(prefs().getBoolean("DARK_MODE", false))
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // Night mode is process-wide, so it is reset even when an assert fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        menu.performIdentifierAction(R.id.nav_logout, 0)
        // Logout clears every APP_PREFS key, not only the user id.
        assertTrue(prefs().all.isEmpty())
        assertEquals("LoginActivity", activity.opened())
    }

    @Test
    fun pushTokenGoesToTheServerWithTheUser() {
        start()
        waitFor { Server.request("update-token") != null }
        // The token sent is the one stored as FCM_TOKEN, paired with user id 7 from logIn.
        assertEquals("""{"user_id":7,"token":"${pref("FCM_TOKEN")}"}""", Server.request("update-token")!!.body.readUtf8())
    }

    @Test
    fun notificationPermissionIsAsked() {
        // Exactly POST_NOTIFICATIONS is requested as the screen starts.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(start()).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun drawerHeaderShowsTheLoggedInUser() {
        // The header shows the stored name and mobile of the logged-in user.
        assertEquals("Asha | 98765", texts(start().drawer.getHeaderView(0)))
    }
}
