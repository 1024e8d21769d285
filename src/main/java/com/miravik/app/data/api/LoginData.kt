/*
 * Keeps user_id, name and mobile as required values, while balance, email and bet_status may be
 * null.
 */
package com.miravik.app.data.api

/**
 * balance is a nullable String, so it must be null-checked and parsed before any numeric use.
 */
data class LoginData(
    val user_id: Int,
    val name: String,
    val mobile: String,
    val balance: String?,
    val email: String?,
    val bet_status: String?
)
