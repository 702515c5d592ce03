package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поле Path. */
data class InstructionResponseDto(@SerializedName("Path") val path: String? = null)
