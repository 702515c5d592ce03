/*
 * Holds a Code and Name pair read by Gson from JSON, and either may be null.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class PaymentPurposeDto(
    @SerializedName("Code") val code: String? = null,
    @SerializedName("Name") val name: String? = null
)
