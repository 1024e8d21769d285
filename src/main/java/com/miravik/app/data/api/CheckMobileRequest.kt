/*
 * Wraps a single mobile string, and nothing here checks or formats its value.
 */
package com.miravik.app.data.api

data class CheckMobileRequest(
    val mobile: String
)
