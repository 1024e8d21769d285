/*
 * Describes one funds-history entry with a required id, amount, type, status and created_at, and
 * optional formatted dates, utr, remarks, mode and details.
 */
package com.miravik.app.data.api

/**
 * amount is a String, so it needs parsing before any arithmetic; each optional field defaults to
 * null, so the first five arguments alone are enough to construct an entry.
 */
data class FundsHistoryData(
    val id: Int,
    val amount: String,
    val type: String,
    val status: String,
    val created_at: String,
    val created_at_formatted: String? = null,
    val utr: String? = null,
    val processed_date: String? = null,
    val processed_date_formatted: String? = null,
    val admin_remarks: String? = null,
    val mode: String? = null,
    val details: String? = null
)
