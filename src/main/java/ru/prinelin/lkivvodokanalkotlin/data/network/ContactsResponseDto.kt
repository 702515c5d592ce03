package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поля Address, Times, Phones. */
data class ContactsResponseDto(
    @SerializedName("Address") val address: List<String>? = null,
    @SerializedName("Times") val times: List<String>? = null,
    @SerializedName("Phones") val phones: List<String>? = null
)
