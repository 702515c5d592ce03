/*
 * Maps one user message from JSON through Gson: keys Id, Date, Title, Text (into shortMessage),
 * Account and Status fill nullable fields, and isUnread turns Status into an unread flag.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Сообщение для пользователя; отсутствующий статус считается непрочитанным. */
data class MessageForUserDto(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("Date") val date: String? = null,
    @SerializedName("Title") val title: String? = null,
    @SerializedName("Text") val shortMessage: String? = null,
    @SerializedName("Account") val account: String? = null,
    @SerializedName("Status") val isRead: Boolean? = null
) {
    /**
     * Compares with true instead of negating, so a null Status still gives a Boolean: null → true,
     * false → true, true → false.
     */
    val isUnread: Boolean
        get() = isRead != true
}
