package com.selnotro.atwork.infrastructure.shared.store

import android.content.Context

/**
 * Login state flags kept in shared preferences.
 */
object LoginStateStore {

    private const val SP_NAME = "login_state_store"
    private const val KEY_NEW_USER = "new_user"

    /** The user logged in on this device for the first time. */
    fun setNewUser(context: Context, newUser: Boolean) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_NEW_USER, newUser).apply()
    }

    fun isNewUser(context: Context): Boolean =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NEW_USER, false)
}
