package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поле List (список сообщений). */
data class MessagesResponseDto(@SerializedName("List") val messageForUsers: List<MessageForUserDto>? = null)
