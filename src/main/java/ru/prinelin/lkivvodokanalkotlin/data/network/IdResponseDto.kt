package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поле Id. */
data class IdResponseDto(@SerializedName("Id") val id: String? = null)
