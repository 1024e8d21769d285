package com.miravik.app.data.api

import com.miravik.app.data.model.Market

/**
 * Requests the app sends and replies it reads, beside the ones in their own files.
 */
data class LoginRequest(val mobile: String, val password: String)

/**
 * Only user_id here is nullable; Gson by default leaves a null field out of the body.
 */
data class UpdateTokenRequest(val user_id: Int?, val token: String)

/** type is "deposit" or "withdraw"; details holds the UTR or the payout details. */
data class FundsRequest(val user_id: Int, val type: String, val amount: Int, val details: String)

/** number is the canonical pana for the pana games. */
data class BidRequest(val user_id: Int, val bazar_id: Int, val game_type: String, val session: String, val number: String, val points: Int)

/**
 * The markets list comes wrapped in an object and may be null.
 */
data class MarketsData(val markets: List<Market>?)

data class WalletData(val balance: Double)

data class AppDetails(val banner_image: String?, val whatsapp_number: String?, val phone_number: String?)

data class BidData(val bazar_name: String, val game_type: String, val session: String, val number: String, val points: Int, val created_at: String)
