/*
 * Holds a name, rate and type as non-null strings, with rate kept unparsed.
 */
package com.miravik.app.data.api

data class GameRate(
    val name: String,
    val rate: String,
    val type: String
)
