package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto

/**
 * Password fields start empty; infoText and errorText are mutually exclusive messages that any
 * field edit clears.
 */
data class AuthorizedProfileState(
    val user: UserDto? = null,
    val oldPassword: String = "",
    val newPassword: String = "",
    val newPasswordConfirm: String = "",
    val isLoading: Boolean = false,
    val infoText: String? = null,
    val errorText: String? = null
)
