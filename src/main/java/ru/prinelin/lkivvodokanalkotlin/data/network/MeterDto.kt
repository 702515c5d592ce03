/*
 * Carries one meter decoded from JSON by Gson, each field bound to its capitalised key.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON stay null, and numbers and dates are kept as unparsed strings.
 */
data class MeterDto(
    @SerializedName("Number") val number: String? = null,
    @SerializedName("Service") val service: String? = null,
    @SerializedName("Diameter") val diameter: String? = null,
    @SerializedName("Date") val date: String? = null,
    @SerializedName("Interval") val interval: String? = null,
    @SerializedName("LastValue") val lastValue: String? = null,
    @SerializedName("AccountNumber") val accountNumber: String? = null
)
