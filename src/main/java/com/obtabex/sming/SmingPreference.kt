package com.obtabex.sming

import android.content.SharedPreferences

/**
 * The app's preferences, returned by SmingApplication.getPreference().
 */
class SmingPreference(private val prefs: SharedPreferences) {
    fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int) = prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    /** A copy, since the set that SharedPreferences returns must not be changed. */
    fun getStringSet(key: String): Set<String>? = prefs.getStringSet(key, null)?.toSet()

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun put(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun put(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
