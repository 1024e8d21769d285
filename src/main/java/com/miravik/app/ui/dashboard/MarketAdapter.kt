package com.miravik.app.ui.dashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.miravik.app.data.model.Market
import com.miravik.app.databinding.ItemMarketBinding
import com.miravik.app.ui.game.GameActivity

/** Shows the list as it stands: a caller that changes it in place only notifies. */
class MarketAdapter(
    private val markets: List<Market>,
    private val onClick: (Market) -> Unit
) : RecyclerView.Adapter<MarketAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemMarketBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val market = markets[position]
        with(holder.binding) {
            tvName.text = market.name
            tvTime.text = "Open ${market.open_time} | Close ${market.close_time}"
            // A result not yet given shows as "***".
            tvResult.text = market.result ?: "***"
            // Holiday wins over a running session, the same order playMarket checks them in;
            // either session still open counts as Running.
            val (status, color) = when {
                market.is_holiday -> "Holiday" to "#FF8F00"
                market.is_open || market.is_close -> "Running" to "#2E7D32"
                else -> "Closed" to "#C62828"
            }
            tvStatus.text = status
            tvStatus.setTextColor(Color.parseColor(color))
            // The click passes the market bound here, so a recycled row reports its current
            // market.
            root.setOnClickListener { onClick(market) }
        }
    }

    override fun getItemCount(): Int = markets.size

    class ViewHolder(val binding: ItemMarketBinding) : RecyclerView.ViewHolder(binding.root)
}

/**
 * Opens the game of a tapped market, or tells why it can't be played.
 */
fun Activity.playMarket(market: Market) {
    // Prefs are read on every tap, so a BET_STATUS changed after the list was built still takes
    // effect.
    val prefs = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
    // The check runs in this order: the account lock first, then the holiday flag, then
    // the session state. BET_STATUS falls back to "active" when it is missing, so only the
    // exact value "locked" blocks betting.
    val betStatus = prefs.getString("BET_STATUS", "active")
    
    if (betStatus == "locked") {
        Toast.makeText(this, "Betting is locked for your account by Admin", Toast.LENGTH_SHORT).show()
        return
    }

    if (market.is_holiday) {
        Toast.makeText(this, "Bazar is closed due to holiday", Toast.LENGTH_SHORT).show()
        return
    }
    
    // A market counts as playable while either its open or its close session is still
    // running. IS_OPEN_DECLARED is true when only the close session remains, that is when
    // is_open is false.
    if (!market.is_open && !market.is_close) {
        // With neither session running there is only a toast; no screen opens.
        Toast.makeText(this, "Batch Closed", Toast.LENGTH_SHORT).show()
    } else {
        val intent = Intent(this, GameActivity::class.java)
        // GameActivity reads BAZAR_ID with -1 when it is absent, and offers only the Close session
        // when IS_OPEN_DECLARED is true.
        intent.putExtra("BAZAR_ID", market.id)
        intent.putExtra("BAZAR_NAME", market.name)
        intent.putExtra("IS_OPEN_DECLARED", !market.is_open)
        startActivity(intent)
    }
}
