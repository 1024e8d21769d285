package com.miravik.app.utils

import android.content.Context

/**
 * Reads and writes the settings the screens share, in APP_PREFS.
 */
class SharedPrefsHelper(context: Context) {
    /**
     * LoginActivity and playMarket open this same file directly by name, so the names and keys
     * must stay in step.
     */
    private val prefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)

    fun isDarkMode(): Boolean = prefs.getBoolean("DARK_MODE", false)

    fun setDarkMode(enabled: Boolean) = prefs.edit().putBoolean("DARK_MODE", enabled).apply()

    // -1 when nobody is logged in.
    fun getUserId(): Int = prefs.getInt("USER_ID", -1)
}
