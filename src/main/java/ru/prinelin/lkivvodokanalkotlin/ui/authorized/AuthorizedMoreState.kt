/*
 * Holds an unread count, an instruction path, a loading flag and an error text.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

data class AuthorizedMoreState(
    val unreadCount: Int = 0,
    val instructionPath: String? = null,
    val isLoading: Boolean = false,
    val errorText: String? = null,
)
