package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поле Message. */
data class MessageResponseDto(@SerializedName("Message") val message: String? = null)
