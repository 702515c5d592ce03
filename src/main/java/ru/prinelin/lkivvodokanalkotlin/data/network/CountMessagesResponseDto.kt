package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поле Count. */
data class CountMessagesResponseDto(@SerializedName("Count") val count: String? = null)
