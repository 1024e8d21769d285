package com.miravik.app.data.api

/**
 * Only bazar_name is required; any of the pana, digit and jodi values may arrive as null.
 */
data class GameResultItem(
    val bazar_name: String,
    val open_pana: String?,
    val open_digit: String?,
    val close_pana: String?,
    val close_digit: String?,
    val jodi: String?
)
