/*
 * Maps the registration reply: an optional message and a numeric time, each null when its key is
 * absent.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class RegistrationResponseDto(
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Time") val time: Double? = null
)
