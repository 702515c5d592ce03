/*
 * Private named TypeToken capturing List<MetersByAccountsResponseDto>, the type
 * getMetersByAccounts decodes its reply into.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.reflect.TypeToken

import ru.prinelin.lkivvodokanalkotlin.data.network.MetersByAccountsResponseDto

private class AuthorizedRepositoryGetMetersByAccountsTypeToken : TypeToken<List<MetersByAccountsResponseDto>>()
