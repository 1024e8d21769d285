/*
 * Holds the result of a mobile lookup: a required exists flag, plus an optional user_id, name and
 * has_mpin.
 */
package com.miravik.app.data.api

/**
 * Every field except exists is nullable, so callers must null-check user_id, name and has_mpin
 * even when exists is true.
 */
data class CheckMobileData(
    val exists: Boolean,
    val user_id: Int?,
    val name: String?,
    val has_mpin: Boolean?
)
