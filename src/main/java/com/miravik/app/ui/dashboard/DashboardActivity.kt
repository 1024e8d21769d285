/*
 * Runs the dashboard screen: a navigation drawer, a bottom bar, shortcut buttons and a list of
 * markets, most of which just start other activities. onCreate sets up the views and listeners,
 * then starts the market fetch and the push-token upload. onResume fetches markets, the wallet
 * balance and app details again each time the screen comes back. Network calls run in
 * lifecycleScope coroutines through RetrofitClient and update the views when they finish. The
 * private "APP_PREFS" store is the shared state: login data, the support number, the cached
 * balance and the push token are read from it, and the fetch methods write back to it.
 */
package com.miravik.app.ui.dashboard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.miravik.app.R
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.data.api.UpdateTokenRequest
import com.miravik.app.data.model.Market
import com.miravik.app.databinding.ActivityDashboardBinding
import com.miravik.app.ui.auth.LoginActivity
import com.miravik.app.ui.funds.FundsActivity
import com.miravik.app.ui.game.GameActivity
import com.miravik.app.ui.game.MyBidsActivity
import com.miravik.app.ui.game.StarlineActivity
import com.miravik.app.ui.wallet.PassbookActivity
import com.miravik.app.utils.SharedPrefsHelper
import kotlinx.coroutines.launch

class DashboardActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDashboardBinding
    /**
     * Created in setupRecyclerView; fetchMarkets calls notifyDataSetChanged on it, so it must be
     * set before any market response arrives.
     */
    private lateinit var adapter: MarketAdapter
    private lateinit var toggle: ActionBarDrawerToggle
    
    // Master list of markets
    private val markets = mutableListOf<Market>()
    
    /**
     * Registered as a field so that registration happens before the activity starts, which the
     * Activity Result API requires; onCreate launches it only when the notification permission is
     * missing.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Drawer Setup
        val drawerLayout = binding.drawerLayout
        val navView = binding.navView

        // Passing the toolbar lets the toggle draw the drawer icon there; syncState below makes
        // that icon match whether the drawer is already open, for example after the activity is
        // recreated.
        toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            binding.toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // Each drawer item either starts another activity or acts in place; every branch falls
        // through to closing the drawer and returning true, which keeps the tapped item marked as
        // selected.
        navView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_home -> { /* Already here */ }
                R.id.nav_funds_drawer -> {
                     startActivity(Intent(this, FundsActivity::class.java))
                }
                R.id.nav_my_bids -> {
                     startActivity(Intent(this, MyBidsActivity::class.java))
                }
                R.id.nav_passbook -> {
                    startActivity(Intent(this, PassbookActivity::class.java))
                }
                R.id.nav_chat -> {
                     // The number is read at tap time, so it reflects the latest value stored by
                     // fetchAppDetails, with a fixed default otherwise; if startActivity throws
                     // because no app can open the link, a toast is shown instead of a crash.
                     try {
                         val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                         val number = prefs.getString("WHATSAPP_NUMBER", "910000000000")
                         val url = "https://api.whatsapp.com/send?phone=$number"
                         startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
                     } catch (e: Exception) {
                         Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
                     }
                }
                R.id.nav_notice -> {
                     // Open Notice Board
                     val intent = Intent(this, WebviewActivity::class.java)
                     intent.putExtra("TITLE", "Notice Board")
                     intent.putExtra("CONTENT", "<h3>Important Notice</h3><p>Welcome to Example Play! <br> Please play responsibly.</p>")
                     startActivity(intent)
                }
                R.id.nav_rates -> {
                     Toast.makeText(this, "Opening Game Rates...", Toast.LENGTH_SHORT).show()
                     startActivity(Intent(this, RatesActivity::class.java))
                }
                R.id.nav_charts -> {
                    startActivity(Intent(this, ChartsActivity::class.java))
                }
                R.id.nav_share -> {
                    val downloadUrl = "https://app-host.example/download.php"
                    val shareText = "Play Online Matka on Example Play! Download the official app now:\n$downloadUrl\nPlay Jodi, Pana & Starline with instant withdrawals!"
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        type = "text/plain"
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "Share Example Play App")
                    startActivity(shareIntent)
                }
                R.id.nav_logout -> {
                     // Logout wipes every key in "APP_PREFS", including the cached balance, push
                     // token and support number, not just the login data. The NEW_TASK and
                     // CLEAR_TASK flags drop the back stack so Back cannot return to this screen.
                     val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                     prefs.edit().clear().apply()
                     val intent = Intent(this, LoginActivity::class.java)
                     intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                     startActivity(intent)
                     finish()
                }
                // The stored flag is flipped first, then the menu check and the app-wide night
                // mode follow it. AppCompat applies a changed default night mode to running
                // activities, which can recreate this one; onCreate then reads the same flag to
                // restore the checkmark.
                R.id.nav_dark_mode -> {
                    val sharedPrefs = SharedPrefsHelper(this)
                    val newDarkMode = !sharedPrefs.isDarkMode()
                    sharedPrefs.setDarkMode(newDarkMode)
                    
                    // Update UI/Menu
                    menuItem.isChecked = newDarkMode
                    
                    // Toggle App Theme
                    AppCompatDelegate.setDefaultNightMode(
                        if (newDarkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
                    )
                }
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        
        // Dark Mode Toggle Initial state
        val sharedPrefs = SharedPrefsHelper(this)
        // The safe call skips the checkmark if the menu has no dark-mode item.
        navView.menu.findItem(R.id.nav_dark_mode)?.isChecked = sharedPrefs.isDarkMode()
        
        // Header User Data
        val headerView = navView.getHeaderView(0)
        // Both views come from the first header of the drawer; the values are the ones stored in
        // "APP_PREFS", read once here and not refreshed on resume.
        val tvName = headerView.findViewById<TextView>(R.id.tvNavName)
        val tvPhone = headerView.findViewById<TextView>(R.id.tvNavPhone)
        
        val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
        // The name stored at login is shown, "User" when it is missing; the phone number is shown
        // as "N/A" when it is missing.
        tvName.text = prefs.getString("USER_NAME", "User")
        tvPhone.text = prefs.getString("USER_MOBILE", "N/A")

        // Must run before fetchMarkets at the end of onCreate, because a successful response
        // touches the lateinit adapter.
        setupRecyclerView()
        
        // Buttons
        binding.btnAddFunds.setOnClickListener {
             startActivity(Intent(this, FundsActivity::class.java))
        }
        
        binding.btnWithdraw.setOnClickListener {
             startActivity(Intent(this, FundsActivity::class.java))
        }

        // Same support-link logic as the drawer chat item and the bottom-bar support item; the
        // three copies read the same "WHATSAPP_NUMBER" key.
        binding.btnWhatsapp.setOnClickListener {
             try {
                 val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                 val number = prefs.getString("WHATSAPP_NUMBER", "910000000000")
                 val url = "https://api.whatsapp.com/send?phone=$number"
                 startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
             } catch (e: Exception) {
                 Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
             }
        }

        binding.btnStarline.setOnClickListener {
             startActivity(Intent(this, StarlineActivity::class.java))
        }

        // Returning true keeps the tapped item highlighted; false, for ids not listed, leaves the
        // selection unchanged.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> { /* Already Home */ true }
                R.id.navigation_starline -> {
                    startActivity(Intent(this, StarlineActivity::class.java))
                    true
                }
                R.id.navigation_bids -> {
                    startActivity(Intent(this, MyBidsActivity::class.java))
                    true
                }
                R.id.navigation_funds -> {
                    startActivity(Intent(this, FundsActivity::class.java))
                    true
                }
                R.id.navigation_support -> {
                    try {
                        val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                        val number = prefs.getString("WHATSAPP_NUMBER", "910000000000")
                        val url = "https://api.whatsapp.com/send?phone=$number"
                        startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
                    } catch (e: Exception) {
                        Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
                    }
                    true 
                }
                else -> false
            }
        }
        
        // Marks Home as the current tab; the home branch above does nothing, so this starts no
        // activity.
        binding.bottomNav.selectedItemId = R.id.navigation_home

        fetchMarkets()
        updateFcmToken()

        // The notification permission is a runtime permission only from API 33 (TIRAMISU), so
        // older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Sends the push token to the server. If a token is cached, it is uploaded at once. If not, it
     * is fetched from FirebaseMessaging, stored, and this method runs again, which then takes the
     * upload branch. A failed token task ends the chain with nothing stored or sent.
     */
    private fun updateFcmToken() {
        val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
        val token = prefs.getString("FCM_TOKEN", null)
        val userId = prefs.getInt("USER_ID", -1)
        
        if (token != null) {
            lifecycleScope.launch {
                try {
                    // A missing user id (-1 in prefs) is sent as null, so the token can be
                    // registered before any login data exists.
                    val request = UpdateTokenRequest(if (userId != -1) userId else null, token)
                    RetrofitClient.apiService.updateToken(request)
                } catch (e: Exception) {
                    // Failures are ignored
                }
            }
        } else {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val newToken = task.result
                    prefs.edit().putString("FCM_TOKEN", newToken).apply()
                    // Because the token was just saved under "FCM_TOKEN", this second call finds
                    // it and uploads instead of fetching again.
                    updateFcmToken() // Recursive call to update immediately
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // Taps on a row go to playMarket with that market. The adapter is given the markets field
        // itself, which fetchMarkets later clears and refills in place.
        adapter = MarketAdapter(markets) { market -> playMarket(market) }
        binding.rvMarkets.layoutManager = LinearLayoutManager(this)
        binding.rvMarkets.adapter = adapter
    }

    /**
     * Runs on first start as well as on every return, so balance, markets and app details are
     * fetched again each time the screen becomes visible; isRefresh = false means the shimmer is
     * shown and no toasts appear.
     */
    override fun onResume() {
        super.onResume()
        fetchWalletBalance()
        fetchMarkets(isRefresh = false)
        fetchAppDetails()
    }

    /**
     * The wallet item's action view starts with the last balance cached by fetchWalletBalance, or
     * "0.0" when none is cached. The click listener is set on the action view because taps on an
     * action view do not reach onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dashboard_menu, menu)
        
        val walletItem: MenuItem? = menu?.findItem(R.id.action_wallet)
        val balance = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
            .getString("CACHED_BALANCE", "0.0")
        
        val actionView = walletItem?.actionView
        actionView?.findViewById<TextView>(R.id.tvToolbarBalance)?.text = balance
        actionView?.setOnClickListener {
            startActivity(Intent(this, FundsActivity::class.java))
        }
        
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_refresh -> {
                // The only caller that passes isRefresh = true, which swaps the shimmer for
                // "Refreshing..." and result toasts.
                fetchMarkets(isRefresh = true)
                fetchWalletBalance()
                true
            }
            R.id.action_wallet -> {
                startActivity(Intent(this, FundsActivity::class.java))
                true
            }
            // Opens the drawer if it is closed and closes it if it is open, from the toolbar's
            // home button.
            android.R.id.home -> {
                if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    binding.drawerLayout.openDrawer(GravityCompat.START)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    /**
     * When isRefresh is false the shimmer is shown and the list hidden while the request runs; the
     * finally block reverses that on every outcome. Toasts appear only when isRefresh is true.
     */
    private fun fetchMarkets(isRefresh: Boolean = false) {
        if (!isRefresh) {
            binding.shimmerViewContainer.visibility = View.VISIBLE
            binding.shimmerViewContainer.startShimmer()
            binding.rvMarkets.visibility = View.GONE
        } else {
            Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show()
        }
        
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.getMarkets()
                // An unsuccessful response, or one whose success flag is not true, leaves the
                // current list unchanged and shows no message; only a thrown exception reaches the
                // "Network Error" toast.
                if (response.isSuccessful && response.body()?.success == true) {
                    try {
                        val fetchedMarkets = response.body()?.data?.markets ?: emptyList()
                        
                        // The list is cleared and refilled in place rather than replaced, because
                        // the adapter was built around this same instance. A null data or markets
                        // field gives an empty list.
                        markets.clear()
                        markets.addAll(fetchedMarkets)
                        
                        adapter.notifyDataSetChanged()
                        if (isRefresh) {
                            Toast.makeText(this@DashboardActivity, "Data Refreshed", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Errors while updating the list are ignored
                    }
                }
                
            } catch (e: Exception) {
                if (isRefresh) Toast.makeText(this@DashboardActivity, "Network Error", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure and exceptions alike, so the list is always visible
                // again when the request ends.
                binding.shimmerViewContainer.stopShimmer()
                binding.shimmerViewContainer.visibility = View.GONE
                binding.rvMarkets.visibility = View.VISIBLE
            }
        }
    }
    
    /**
     * No request is made when no user id is stored (-1). On success the balance is formatted,
     * shown on the toolbar wallet item, and cached for onCreateOptionsMenu.
     */
    private fun fetchWalletBalance() {
        val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
        val userId = prefs.getInt("USER_ID", -1)
        if (userId != -1) {
            lifecycleScope.launch {
                try {
                    val response = RetrofitClient.apiService.getWalletBalance(userId)
                    val data = response.body()?.data
                    if (response.isSuccessful && response.body()?.success == true && data != null) {
                        val balanceVal = data.balance
                        // If integer, show as integer (e.g. 250), else 2 decimal places
                        val balance = if (balanceVal % 1.0 == 0.0) {
                            // A whole value drops the decimals: 250.0 becomes "250". Any fraction
                            // keeps two places: 250.5 becomes "250.50".
                            String.format("%.0f", balanceVal)
                        } else {
                            String.format("%.2f", balanceVal)
                        }
                        
                        // Update MenuItem title
                        val walletItem = binding.toolbar.menu.findItem(R.id.action_wallet)
                        // The safe calls skip the view update if the menu has no wallet item yet;
                        // the value is still cached below, so the next inflated menu shows it.
                        walletItem?.title = balance
                        
                        // Update the balance text in the action view, if present
                        walletItem?.actionView?.findViewById<TextView>(R.id.tvToolbarBalance)?.text = balance
                        
                        // This cached string is what onCreateOptionsMenu shows before the next
                        // fetch completes.
                        prefs.edit().putString("CACHED_BALANCE", balance).apply()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Loads the banner image and stores the support numbers that the chat, button and support
     * handlers read later. Errors are only printed.
     */
    private fun fetchAppDetails() {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.apiService.getAppDetails()
                if (response.isSuccessful && response.body()?.success == true) {
                    val data = response.body()?.data
                    if (data != null) {
                        // Update Dashboard Banner
                        if (!data.banner_image.isNullOrEmpty()) {
                            // Values starting with "http" are used as they are. Relative paths are
                            // joined to the fixed host with exactly one slash, so "img/b.png" and
                            // "/img/b.png" give the same address.
                            val imageUrl = if (data.banner_image.startsWith("http")) {
                                data.banner_image
                            } else {
                                val base = "https://app-host.example"
                                val suffix = if (data.banner_image.startsWith("/")) data.banner_image else "/${data.banner_image}"
                                "$base$suffix"
                            }

                            // The logo is shown until the image loads; when the banner value is
                            // null or empty, the banner view is left unchanged.
                            Glide.with(this@DashboardActivity)
                                .load(imageUrl)
                                .placeholder(R.drawable.logo)
                                .into(binding.ivBanner)
                        }

                        // Update Shared Prefs for Support
                        val prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                        // Only non-empty values are written, so a blank field in the response
                        // keeps the previously stored number instead of clearing it.
                        prefs.edit().apply {
                            if (!data.whatsapp_number.isNullOrEmpty()) putString("WHATSAPP_NUMBER", data.whatsapp_number)
                            if (!data.phone_number.isNullOrEmpty()) putString("SUPPORT_MOBILE", data.phone_number)
                            apply()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
