/*
 * Pairs one account number with its list of MeterDto, and either field stays null when its key is
 * missing.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class MetersByAccountsResponseDto(
    @SerializedName("AccountNumber") val accountNumber: String? = null,
    @SerializedName("Meters") val meters: List<MeterDto>? = null
)
