/*
 * Holds one payment entry with a date and an amount, taking the amount from the JSON key Summ.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class PaymentHistoryDto(
    @SerializedName("Date") val date: String? = null,
    @SerializedName("Summ") val sum: String? = null
)
