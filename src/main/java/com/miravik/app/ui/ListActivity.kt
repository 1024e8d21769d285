/*
 * Gives every list screen one flow: a subclass supplies the call in load and the row adapter in
 * adapterFor. onCreate shows a progress bar, runs the call on the lifecycle scope through
 * RetrofitClient.ask, then either sets the adapter or reveals the empty-state text. TextAdapter is
 * the plain two-line adapter most subclasses use, fed title and line pairs.
 */
package com.miravik.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miravik.app.data.api.CommonResponse
import com.miravik.app.data.api.RetrofitClient
import com.miravik.app.databinding.ActivityFundsHistoryBinding
import kotlinx.coroutines.launch
import retrofit2.Response

/** One list from the server in the shared list layout; a failed or empty load shows the empty state. */
abstract class ListActivity<T>(private val screenTitle: String) : AppCompatActivity() {

    /**
     * Runs inside RetrofitClient.ask, so a thrown network or parse error becomes null instead of
     * crashing the screen.
     */
    abstract suspend fun load(): Response<CommonResponse<List<T>>>

    abstract fun adapterFor(items: List<T>): RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every list screen reuses the funds-history layout, so each relies on its toolbar,
        // rvHistory, progressBar and tvNoData views.
        val binding = ActivityFundsHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = screenTitle
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.rvHistory.layoutManager = LinearLayoutManager(this)
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            // A null body, success false or null data all give null items; a reply of success
            // false lands in the empty state just as an empty list does.
            val items = RetrofitClient.ask { load() }?.takeIf { it.success }?.data
            // The bar is hidden on every outcome, before the branch.
            binding.progressBar.visibility = View.GONE
            if (items.isNullOrEmpty()) {
                binding.tvNoData.visibility = View.VISIBLE
            } else {
                // adapterFor only ever receives a non-empty list.
                binding.rvHistory.adapter = adapterFor(items)
            }
        }
    }
}

/** Rows of a title and a line. */
class TextAdapter(private val rows: List<Pair<String, String>>) : RecyclerView.Adapter<TextAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * Rows use the platform two-line item: text1 takes the pair's first value, text2 its
         * second.
         */
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = rows[position].first
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = rows[position].second
    }

    override fun getItemCount(): Int = rows.size
}
