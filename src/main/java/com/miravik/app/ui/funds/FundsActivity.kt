/*
 * Turns the amount and details fields into a deposit or withdraw request for the stored user,
 * posts it through RetrofitClient.ask and toasts whatever message the server returns. The two
 * history buttons open FundsHistoryActivity with HISTORY_TYPE set to the same type string the
 * request buttons use.
 */
package com.miravik.app.ui.funds

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.miravik.app.data.api.FundsRequest
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.databinding.ActivityFundsBinding
import com.miravik.app.utils.SharedPrefsHelper
import kotlinx.coroutines.launch

/**
 * Deposit and withdraw requests, which the server keeps as pending, and the way to their histories.
 */
class FundsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFundsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFundsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnDeposit.setOnClickListener { sendRequest("deposit") }
        binding.btnWithdraw.setOnClickListener { sendRequest("withdraw") }
        binding.btnDepositHistory.setOnClickListener { openHistory("deposit") }
        binding.btnWithdrawHistory.setOnClickListener { openHistory("withdraw") }
    }

    private fun openHistory(type: String) =
        startActivity(Intent(this, FundsHistoryActivity::class.java).putExtra("HISTORY_TYPE", type))

    private fun sendRequest(type: String) {
        // Blank, non-numeric and too-large text map to 0, so one check rejects them along with
        // zero and negatives; both abc and -5 stop here.
        val amount = binding.etAmount.text.toString().toIntOrNull() ?: 0
        if (amount <= 0) {
            binding.etAmount.error = "Enter an amount"
            return
        }
        // details is sent trimmed and may be empty; the user id is read from APP_PREFS at the
        // moment of sending.
        val request = FundsRequest(SharedPrefsHelper(this).getUserId(), type, amount, binding.etDetails.text.toString().trim())
        lifecycleScope.launch {
            // The server's message is shown for success and failure alike; only a failed call or
            // missing message falls back to Network Error.
            val message = RetrofitClient.ask { requestFunds(request) }?.message
            Toast.makeText(this@FundsActivity, message ?: "Network Error", Toast.LENGTH_SHORT).show()
        }
    }
}
