/*
 * Runs a two-step sign-in: the first press sends the typed mobile to check-mobile, and only when
 * the server reports it exists does the screen lock the number, show the password field and
 * relabel the button. checkedMobile holds which step applies, so the same button then calls login
 * with the remembered number. A successful login writes the user's id, mobile, name, bet status
 * and cached balance to APP_PREFS and opens the dashboard; an already stored user id skips the
 * screen entirely.
 */
package com.miravik.app.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.miravik.app.data.api.CheckMobileRequest
import com.miravik.app.data.api.LoginRequest
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.databinding.ActivityLoginBinding
import com.miravik.app.ui.dashboard.DashboardActivity
import com.miravik.app.utils.SharedPrefsHelper
import kotlinx.coroutines.launch

/**
 * The launcher: a mobile number first, then, once the server knows it, the password.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    // The number the server knows; null until then.
    private var checkedMobile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored user id is a session that was not logged out.
        if (SharedPrefsHelper(this).getUserId() != -1) return openDashboard()
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // checkedMobile picks the step: null runs checkMobile, a stored number runs login with
        // that number.
        binding.btnContinue.setOnClickListener { checkedMobile?.let(::login) ?: checkMobile() }
    }

    private fun checkMobile() {
        val mobile = binding.etMobile.text.toString().trim()
        if (mobile.isEmpty()) {
            binding.etMobile.error = "Enter your mobile number"
            return
        }
        lifecycleScope.launch {
            val body = RetrofitClient.ask { checkMobile(CheckMobileRequest(mobile)) }
            val data = body?.data
            if (body?.success == true && data?.exists == true) {
                checkedMobile = mobile
                // Disabling the field keeps the shown number equal to the checked one.
                binding.etMobile.isEnabled = false
                binding.etPassword.visibility = View.VISIBLE
                // Only the hint changes for MPIN users; the value is still sent as password.
                if (data.has_mpin == true) binding.etPassword.hint = "MPIN"
                binding.btnContinue.text = "Login"
            } else {
                // A success false reply, an unknown number and a failed call all end here,
                // toasting the server's message or Network Error.
                toast(body?.message)
            }
        }
    }

    private fun login(mobile: String) {
        val password = binding.etPassword.text.toString()
        if (password.isEmpty()) {
            binding.etPassword.error = "Enter your password"
            return
        }
        lifecycleScope.launch {
            val body = RetrofitClient.ask { login(LoginRequest(mobile, password)) }
            val data = body?.data
            if (body?.success == true && data != null) {
                // Writes the same APP_PREFS file and USER_ID key SharedPrefsHelper reads, so
                // getUserId returns data.user_id afterwards; a missing bet status becomes active
                // and a missing balance 0, and playMarket reads BET_STATUS.
                getSharedPreferences("APP_PREFS", MODE_PRIVATE).edit()
                    .putInt("USER_ID", data.user_id)
                    .putString("USER_MOBILE", data.mobile)
                    .putString("USER_NAME", data.name)
                    .putString("BET_STATUS", data.bet_status ?: "active")
                    .putString("CACHED_BALANCE", data.balance ?: "0")
                    .apply()
                openDashboard()
            } else {
                toast(body?.message)
            }
        }
    }

    private fun openDashboard() {
        startActivity(Intent(this, DashboardActivity::class.java))
        // Finishing removes the login screen so Back from the dashboard does not return to it.
        finish()
    }

    private fun toast(message: String?) = Toast.makeText(this, message ?: "Network Error", Toast.LENGTH_SHORT).show()
}
