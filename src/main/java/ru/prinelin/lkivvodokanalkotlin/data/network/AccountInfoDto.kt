package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/**
 * Сведения о лицевом счёте: задолженность, счётчики и данные для экрана счёта. Все поля могут
 * отсутствовать в ответе.
 */
data class AccountInfoDto(
    @SerializedName("Debth") val debth: String? = null,
    @SerializedName("Meters") val meters: List<MeterDto>? = null,
    @SerializedName("Address") val address: String? = null,
    @SerializedName("Company") val company: String? = null,
    @SerializedName("ContractDate") val contractDate: String? = null,
    @SerializedName("ApartmentArea") val apartmentArea: String? = null,
    @SerializedName("Residents") val residents: String? = null,
    @SerializedName("LivingStandard") val livingStandard: String? = null,
    @SerializedName("Irrigation") val irrigation: String? = null,
    @SerializedName("Transmitter") val transmitter: Boolean? = null
)
