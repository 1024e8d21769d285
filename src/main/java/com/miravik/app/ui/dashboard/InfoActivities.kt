/*
 * Holds three read-only screens: two ListActivity subclasses that turn game rates and chart
 * results into TextAdapter rows, and a page that renders an HTML string passed in the intent.
 */
package com.miravik.app.ui.dashboard

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.miravik.app.data.api.GameRate
import com.miravik.app.data.api.GameResultItem
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.databinding.ActivityWebviewBinding
import com.miravik.app.ui.ListActivity
import com.miravik.app.ui.TextAdapter

class RatesActivity : ListActivity<GameRate>("Game Rates") {

    override suspend fun load() = RetrofitClient.apiService.getGameRates()

    /**
     * Each rate becomes a row titled by its name with the rate on the line beneath.
     */
    override fun adapterFor(items: List<GameRate>) = TextAdapter(items.map { it.name to it.rate })
}

/**
 * Each bazar's result as open pana - digits - close pana, "***" for a missing pana and "*" for a missing digit.
 */
class ChartsActivity : ListActivity<GameResultItem>("Charts") {

    override suspend fun load() = RetrofitClient.apiService.getCharts()

    /**
     * A full result reads like 123-45-789; with nothing after the open digit it reads 123-4*-***.
     */
    override fun adapterFor(items: List<GameResultItem>) = TextAdapter(items.map {
        it.bazar_name to "${it.open_pana ?: "***"}-${it.open_digit ?: "*"}${it.close_digit ?: "*"}-${it.close_pana ?: "***"}"
    })
}

/**
 * Shows the HTML given in CONTENT under the title given in TITLE.
 */
class WebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = intent.getStringExtra("TITLE")
        binding.toolbar.setNavigationOnClickListener { finish() }
        // A missing CONTENT loads an empty page; no base URL is given, so the HTML is shown as a
        // standalone data page.
        binding.webView.loadDataWithBaseURL(null, intent.getStringExtra("CONTENT") ?: "", "text/html", "UTF-8", null)
    }
}
