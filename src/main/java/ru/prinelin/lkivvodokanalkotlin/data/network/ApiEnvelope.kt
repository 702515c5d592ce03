package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Общая обёртка ответа API: поля Status, ErrorText, Result. Непустой ErrorText означает ошибку,
 * Result разбирается вызывающим кодом.
 */
data class ApiEnvelope(
    @SerializedName("Status") val status: String? = null,
    @SerializedName("ErrorText") val errorText: String? = null,
    @SerializedName("Result") val result: JsonElement? = null
)
