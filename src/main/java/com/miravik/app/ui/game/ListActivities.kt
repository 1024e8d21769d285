/*
 * Two list screens on ListActivity: Starline loads its markets into MarketAdapter, whose taps go
 * through playMarket with the same lock, holiday and session checks as the dashboard, while My
 * Bids shows the user's bids as text rows.
 */
package com.miravik.app.ui.game

import com.miravik.app.data.api.BidData
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.data.model.Market
import com.miravik.app.ui.ListActivity
import com.miravik.app.ui.TextAdapter
import com.miravik.app.ui.dashboard.MarketAdapter
import com.miravik.app.ui.dashboard.playMarket
import com.miravik.app.utils.SharedPrefsHelper

class StarlineActivity : ListActivity<Market>("Starline") {

    override suspend fun load() = RetrofitClient.apiService.getStarlineMarkets()

    override fun adapterFor(items: List<Market>) = MarketAdapter(items) { playMarket(it) }
}

class MyBidsActivity : ListActivity<BidData>("My Bids") {

    /**
     * The user id is read when load runs, inside the coroutine onCreate launches.
     */
    override suspend fun load() = RetrofitClient.apiService.getMyBids(SharedPrefsHelper(this).getUserId())

    override fun adapterFor(items: List<BidData>) = TextAdapter(items.map {
        "${it.bazar_name} | ${it.game_type} | ${it.session}" to "${it.number} for ${it.points} points on ${it.created_at}"
    })
}
