/*
 * Reads a single Link string from a JSON response, leaving it null when the key is absent.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class PaymentResponseDto(
    @SerializedName("Link") val link: String? = null
)
