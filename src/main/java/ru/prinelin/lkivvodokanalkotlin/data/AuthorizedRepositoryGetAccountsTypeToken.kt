/*
 * Private named TypeToken capturing List<AccountDto>, the type getAccounts decodes accounts into.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.reflect.TypeToken

import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto

private class AuthorizedRepositoryGetAccountsTypeToken : TypeToken<List<AccountDto>>()
