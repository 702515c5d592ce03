/*
 * Reads the JSON Meters array into a list, which is null rather than empty when the key is
 * missing.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class MeterValueResponseDto(
    @SerializedName("Meters") val meters: List<IdResponseDto>? = null
)
