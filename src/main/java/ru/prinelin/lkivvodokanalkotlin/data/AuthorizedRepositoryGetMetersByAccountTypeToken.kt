/*
 * Private named TypeToken capturing List<MetersByAccountsResponseDto>, the type getMetersByAccount
 * decodes its reply into.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.reflect.TypeToken

import ru.prinelin.lkivvodokanalkotlin.data.network.MetersByAccountsResponseDto

private class AuthorizedRepositoryGetMetersByAccountTypeToken : TypeToken<List<MetersByAccountsResponseDto>>()
