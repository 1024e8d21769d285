/*
 * Loads and lists the signed-in user's funds history for one history type taken from the launching
 * intent. onCreate reads the type, titles the toolbar, gets the stored user id helper and the
 * shared API service, attaches the adapter, then starts the fetch. The adapter must be set up
 * before fetchHistory runs, because the response handler submits rows to it. The network call runs
 * on the IO dispatcher inside lifecycleScope, and every view change is switched back to the main
 * thread.
 */
package com.miravik.app.ui.funds

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.miravik.app.data.api.ApiService
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.databinding.ActivityFundsHistoryBinding
import com.miravik.app.utils.SharedPrefsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FundsHistoryActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityFundsHistoryBinding
    private lateinit var sharedPrefs: SharedPrefsHelper
    private lateinit var apiService: ApiService
    private lateinit var adapter: FundsHistoryAdapter
    
    /**
     * Sent to the API as-is and used to pick the toolbar title; stays "all" when the intent has no
     * extra.
     */
    private var historyType = "all"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFundsHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        historyType = intent.getStringExtra("HISTORY_TYPE") ?: "all"
        
        // Any type other than "deposit", including the default "all", gets the withdraw title.
        val title = if (historyType == "deposit") "Deposit History" else "Withdraw History"
        binding.toolbar.title = title
        binding.toolbar.setNavigationOnClickListener { finish() }
        
        sharedPrefs = SharedPrefsHelper(this)
        apiService = RetrofitClient.apiService
        
        setupRecyclerView()
        fetchHistory()
    }
    
    private fun setupRecyclerView() {
        adapter = FundsHistoryAdapter()
        binding.rvHistory.layoutManager = LinearLayoutManager(this)
        binding.rvHistory.adapter = adapter
    }
    
    private fun fetchHistory() {
        val userId = sharedPrefs.getUserId()
        // With no stored user (-1) nothing is requested, and the progress bar and empty view are
        // left as the layout set them.
        if (userId == -1) return
        
        binding.progressBar.visibility = View.VISIBLE
        binding.tvNoData.visibility = View.GONE
        
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Runs on the IO dispatcher so the blocking call stays off the main thread.
                val response = apiService.getFundsHistory(userId, historyType)
                
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    if (response.isSuccessful && response.body()?.success == true) {
                        // A successful response with a null data field is treated as an empty list
                        // and shows the empty view.
                        val data = response.body()?.data ?: emptyList()
                        if (data.isEmpty()) {
                            binding.tvNoData.visibility = View.VISIBLE
                        } else {
                            adapter.submitList(data)
                        }
                    } else {
                        binding.tvNoData.visibility = View.VISIBLE
                        Toast.makeText(this@FundsHistoryActivity, "Failed to load history", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any thrown error only hides the spinner and shows the empty view; unlike a
                // failed response, no toast appears.
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    binding.tvNoData.visibility = View.VISIBLE
                }
            }
        }
    }
}
