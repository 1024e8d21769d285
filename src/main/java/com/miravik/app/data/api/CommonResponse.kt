package com.miravik.app.data.api

/**
 * data defaults to null, so a response built without a payload still constructs; check it for null
 * whatever success says.
 */
data class CommonResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T? = null
)
