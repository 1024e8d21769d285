/*
 * Builds a bid from the game spinner, number, points and session and posts it for the market given
 * in the intent. validNumber checks the number against the chosen game and, for pana games,
 * rewrites it through PanaNumbers.canonicalise before it goes into BidRequest. The session choices
 * are fixed once in onCreate from IS_OPEN_DECLARED, which playMarket sets from the market's
 * is_open flag.
 */
package com.miravik.app.ui.game

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.miravik.app.data.api.BidRequest
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.data.game.PanaNumbers
import com.miravik.app.databinding.ActivityGameBinding
import com.miravik.app.utils.SharedPrefsHelper
import kotlinx.coroutines.launch

/**
 * Places a bid on the market given in BAZAR_ID; once its open result is declared (IS_OPEN_DECLARED)
 * only the close session takes bids.
 */
class GameActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = intent.getStringExtra("BAZAR_NAME")
        binding.toolbar.setNavigationOnClickListener { finish() }
        // With the open result declared only Close is offered, so such a market can never be sent
        // an Open bid from here.
        val sessions = if (intent.getBooleanExtra("IS_OPEN_DECLARED", false)) listOf("Close") else listOf("Open", "Close")
        binding.spSession.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sessions)
        binding.btnPlaceBid.setOnClickListener { placeBid() }
    }

    private fun placeBid() {
        val gameType = binding.spGameType.selectedItem.toString()
        // The number is checked before points, so a bad number shows its error even when points
        // are also empty; for example Jodi 05 stays 05, Double Pana 221 is sent as 122, and any
        // unlisted game type gives null.
        val number = validNumber(gameType, binding.etNumber.text.toString().trim())
        val points = binding.etPoints.text.toString().toIntOrNull() ?: 0
        if (number == null) {
            binding.etNumber.error = "Invalid number for $gameType"
            return
        }
        if (points <= 0) {
            binding.etPoints.error = "Enter points"
            return
        }
        val request = BidRequest(
            SharedPrefsHelper(this).getUserId(), intent.getIntExtra("BAZAR_ID", -1), gameType,
            binding.spSession.selectedItem.toString(), number, points
        )
        lifecycleScope.launch {
            // The server's message is toasted on either outcome, with Network Error for a failed
            // call.
            val message = RetrofitClient.ask { placeBid(request) }?.message
            Toast.makeText(this@GameActivity, message ?: "Network Error", Toast.LENGTH_SHORT).show()
        }
    }

    // The number to send, or null when the game doesn't take it; a pana goes in its canonical form.
    private fun validNumber(gameType: String, input: String): String? = when (gameType) {
        "Single Digit" -> input.takeIf { it.matches(Regex("[0-9]")) }
        "Jodi" -> input.takeIf { it.matches(Regex("[0-9]{2}")) }
        "Single Pana" -> input.takeIf { it in PanaNumbers.SINGLE }?.let(PanaNumbers::canonicalise)
        "Double Pana" -> input.takeIf { it in PanaNumbers.DOUBLE_ACCEPTED }?.let(PanaNumbers::canonicalise)
        "Triple Pana" -> input.takeIf { it in PanaNumbers.TRIPLE }?.let(PanaNumbers::canonicalise)
        else -> null
    }
}
