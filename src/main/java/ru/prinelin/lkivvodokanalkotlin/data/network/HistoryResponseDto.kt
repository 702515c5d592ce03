package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/** Поля AccountNumber, Payment (List), MeterValues (List). */
data class HistoryResponseDto(
    @SerializedName("AccountNumber") val accountNumber: String? = null,
    @SerializedName("Payment") val payment: List<PaymentHistoryDto>? = null,
    @SerializedName("MeterValues") val meterValues: List<MeterValueHistoryDto>? = null
)
