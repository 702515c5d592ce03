package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Запрос авторизации, ключи "Login" и "Password". */
data class AuthRequest(
    @SerializedName("Login") val login: String,
    @SerializedName("Password") val password: String
)
