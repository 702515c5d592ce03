/*
 * Holds one past reading for a meter and period, bound by Gson to JSON keys, with every value kept
 * as a string.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class MeterValueHistoryDto(
    @SerializedName("Period") val period: String? = null,
    @SerializedName("MeterNumber") val meterNumber: String? = null,
    @SerializedName("Value") val value: String? = null
)
