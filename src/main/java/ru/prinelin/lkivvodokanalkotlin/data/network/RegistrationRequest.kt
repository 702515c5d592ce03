/*
 * Builds the registration JSON body; both fields are required and written under capitalized keys.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

data class RegistrationRequest(
    @SerializedName("Phone") val phone: String,
    @SerializedName("Email") val email: String
)
