/*
 * Persists the saved login, a first-start flag, session data and update-prompt bookkeeping in one
 * private SharedPreferences file. Each property reads the file on every get and writes with
 * apply(), which commits asynchronously but updates the in-memory copy at once, so a read right
 * after a set sees the new value. Missing strings read as empty, the flag as false and the numbers
 * as 0.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("lkivvk_prefs", Context.MODE_PRIVATE)

    var savedLogin: String
        get() = prefs.getString(KEY_SAVED_LOGIN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_SAVED_LOGIN, value).apply()

    var isFirstStartPassed: Boolean
        get() = prefs.getBoolean(KEY_FIRST_START, false)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_START, value).apply()

    var authHash: String
        get() = prefs.getString(KEY_AUTH_HASH, "") ?: ""
        set(value) = prefs.edit().putString(KEY_AUTH_HASH, value).apply()

    var savedUserJson: String
        get() = prefs.getString(KEY_USER_JSON, "") ?: ""
        set(value) = prefs.edit().putString(KEY_USER_JSON, value).apply()

    var lastUpdatePromptVersionCode: Int
        get() = prefs.getInt("update_prompt_version", 0)
        set(value) = prefs.edit().putInt("update_prompt_version", value).apply()

    var lastUpdatePromptAtMs: Long
        get() = prefs.getLong("update_prompt_at", 0L)
        set(value) = prefs.edit().putLong("update_prompt_at", value).apply()

    fun clearSession() {
        // Removes only the auth hash and the saved user JSON; the saved login, first-start flag
        // and update-prompt values remain.
        prefs.edit().remove(KEY_AUTH_HASH).remove(KEY_USER_JSON).apply()
    }

    companion object {
        private const val KEY_SAVED_LOGIN = "saved_login"
        private const val KEY_FIRST_START = "first_start_passed"
        private const val KEY_AUTH_HASH = "auth_hash"
        private const val KEY_USER_JSON = "user_json"
    }
}
