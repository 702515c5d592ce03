/*
 * Immutable snapshot of the guest contacts screen: loaded contacts, loading flag and error text.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.guest

import ru.prinelin.lkivvodokanalkotlin.data.network.ContactsResponseDto

data class GuestContactsState(
    val contacts: ContactsResponseDto? = null,
    val isLoading: Boolean = false,
    val errorText: String? = null
)
