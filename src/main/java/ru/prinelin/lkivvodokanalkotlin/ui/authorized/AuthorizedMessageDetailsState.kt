/*
 * Immutable message-details screen state: loading flag, loaded message (null until loaded), and
 * error text.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import ru.prinelin.lkivvodokanalkotlin.data.network.MessageForUserDto

data class AuthorizedMessageDetailsState(
    val isLoading: Boolean = false,
    val message: MessageForUserDto? = null,
    val errorText: String? = null,
)
