/*
 * State for the message list screen: loaded items, a loading flag and an optional error text.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import ru.prinelin.lkivvodokanalkotlin.data.network.MessageForUserDto

data class AuthorizedMessagesState(
    val items: List<MessageForUserDto> = emptyList(),
    val isLoading: Boolean = false,
    val errorText: String? = null,
)
