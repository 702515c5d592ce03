/*
 * Maps a user record from JSON; every field, including the id, is a nullable string that stays
 * null when its key is missing.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class UserDto(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("FullName") val fullName: String? = null,
    @SerializedName("Phone") val phone: String? = null,
    @SerializedName("Email") val email: String? = null,
    @SerializedName("Hash") val hash: String? = null
)
