/*
 * Immutable snapshot of accounts, loading flag and error text; the defaults describe an empty,
 * idle, error-free start.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto

data class MainAuthorizedState(
    val accounts: List<AccountDto> = emptyList(),
    val isLoading: Boolean = false,
    val errorText: String? = null
)
