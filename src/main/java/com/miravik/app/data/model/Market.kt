package com.miravik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a matka market from the API.
 */
data class Market(
    val id: Int,
    val name: String,
    val open_time: String,
    val close_time: String,
    @SerializedName("today_open_result")
    val result: String?,
    @SerializedName("is_open_session_active")
    val is_open: Boolean,
    @SerializedName("is_close_session_active")
    val is_close: Boolean,
    @SerializedName("is_closed_today")
    val is_closed_today: Boolean = false,
    @SerializedName("is_holiday")
    val is_holiday: Boolean = false,
    @SerializedName("jodi_chart_link")
    val jodi_chart_link: String?,
    @SerializedName("panna_chart_link")
    val panna_chart_link: String?
)
