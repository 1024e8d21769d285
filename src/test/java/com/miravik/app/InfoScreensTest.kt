/*
 * Robolectric tests for three information screens. The rates and charts screens load canned JSON
 * from the shared Server, and each bound list row is read back as one joined line of text. The
 * notice screen gets its title and HTML from intent extras, and the test checks the toolbar title
 * and the HTML handed to the WebView.
 */
package com.miravik.app

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.miravik.app.ui.dashboard.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    @Test
    fun ratesShowNameAndRate() {
        Server.reply("game-rates" to ok("""[{"name":"Jodi","rate":"10 ka 950","type":"jodi"}]"""))
        val rates = launch<RatesActivity>()
        // rows waits until the adapter holds exactly one item, so an extra or missing entry fails
        // by timing out.
        assertEquals("Jodi | 10 ka 950", texts(rates.rows(R.id.rvHistory, 1).single()))
    }

    @Test
    fun chartsMarkMissingPanasAndDigits() {
        Server.reply("charts" to ok("""[{"bazar_name":"Day","open_pana":"356","open_digit":"4"}]"""))
        val charts = launch<ChartsActivity>()
        // The reply carries only the open pana and digit, and the expected row shows the absent
        // fields as asterisks.
        assertEquals("Day | 356-4*-***", texts(charts.rows(R.id.rvHistory, 1).single()))
    }

    @Test
    fun noticeBoardShowsItsTitleAndHtml() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebviewActivity::class.java).putExtra("TITLE", "Notice Board").putExtra("CONTENT", "<p>Hi</p>")
        val notice = launch<WebviewActivity>(intent)
        assertEquals("Notice Board", notice.findViewById<Toolbar>(R.id.toolbar).title)
        // The shadow records the last loadDataWithBaseURL call, so this compares the HTML string
        // passed in, not rendered output.
        assertEquals("<p>Hi</p>", shadowOf(notice.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
    }
}
