package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Лицевой счёт пользователя: поля Id, Number, Name, Date, Debth. */
data class AccountDto(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("Number") val number: String? = null,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("Date") val date: String? = null,
    @SerializedName("Debth") val debth: String? = null
)
