/*
 * Turns a list of funds history records into list rows, each showing amount, type, date, a
 * colour-coded status and two optional detail lines. submitList swaps in the whole list and
 * redraws every row, and the RecyclerView then calls onCreateViewHolder and onBindViewHolder for
 * each visible position. ViewHolder.bind does all the formatting. It sets text colour and
 * visibility in every branch, so a reused row never keeps values from the record it showed before.
 */
package com.miravik.app.ui.funds

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miravik.app.data.api.FundsHistoryData
import com.miravik.app.databinding.ItemFundsHistoryBinding

class FundsHistoryAdapter : RecyclerView.Adapter<FundsHistoryAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by submitList and read by getItemCount and onBindViewHolder.
     */
    private var items: List<FundsHistoryData> = emptyList()

    fun submitList(newItems: List<FundsHistoryData>) {
        items = newItems
        // No diff is computed, so every row is rebound even when only one changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemFundsHistoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(private val binding: ItemFundsHistoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FundsHistoryData) {
            binding.tvAmount.text = "₹${item.amount}"
            binding.tvType.text = item.type
            // Prefers the formatted date and falls back to the raw created_at.
            binding.tvDate.text = item.created_at_formatted ?: item.created_at
            // Shown uppercased, while the match below is case-insensitive, so "Approved" is shown
            // as "APPROVED" and coloured green.
            binding.tvStatus.text = item.status.uppercase()

            // Status colors
            when (item.status.lowercase()) {
                "success", "completed", "approved" -> {
                    binding.tvStatus.setTextColor(Color.parseColor("#4CAF50")) // Green
                }
                "pending" -> {
                    binding.tvStatus.setTextColor(Color.parseColor("#FFC107")) // Amber
                }
                "failed", "rejected" -> {
                    binding.tvStatus.setTextColor(Color.parseColor("#F44336")) // Red
                }
                else -> {
                    // Unknown statuses are reset to black so a reused row does not keep an earlier
                    // record's colour.
                    binding.tvStatus.setTextColor(Color.BLACK)
                }
            }

            // Details: mode, utr, details
            var detailsText: String? = null
            // UTR takes precedence over details and mode. With utr "123" and mode "UPI" the line
            // reads "UTR: 123" and the mode is dropped. Without a UTR, details "abc" with mode
            // "UPI" give "UPI - abc", and mode alone gives "Mode: UPI".
            if (!item.utr.isNullOrEmpty()) {
                detailsText = "UTR: ${item.utr}"
            } else if (!item.details.isNullOrEmpty()) {
                 val modePrefix = if (!item.mode.isNullOrEmpty()) "${item.mode} - " else ""
                 detailsText = "${modePrefix}${item.details}"
            } else if (!item.mode.isNullOrEmpty()) {
                detailsText = "Mode: ${item.mode}"
            }

            if (!detailsText.isNullOrEmpty()) {
                binding.tvDetails.text = detailsText
                binding.tvDetails.visibility = View.VISIBLE
            } else {
                // Hidden rather than left alone, so a reused row does not show the previous
                // record's details.
                binding.tvDetails.visibility = View.GONE
            }

            // Processed info: date and remark
            val processedInfo = mutableListOf<String>()
            // Uses the same fallback from formatted to raw value as the created date.
            val processedDate = item.processed_date_formatted ?: item.processed_date
            if (!processedDate.isNullOrEmpty()) {
                processedInfo.add("Processed: ${processedDate}")
            }
            if (!item.admin_remarks.isNullOrEmpty()) {
                processedInfo.add("Remark: ${item.admin_remarks}")
            }

            if (processedInfo.isNotEmpty()) {
                // With both parts present this gives "Processed: X • Remark: Y"; with only one,
                // the separator is not added.
                binding.tvProcessed.text = processedInfo.joinToString(" • ")
                binding.tvProcessed.visibility = View.VISIBLE
            } else {
                binding.tvProcessed.visibility = View.GONE
            }
        }
    }
}
