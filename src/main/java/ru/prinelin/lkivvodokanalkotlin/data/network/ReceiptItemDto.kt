/*
 * Holds one receipt row as Gson reads it from JSON, with the money amounts kept as strings rather
 * than parsed numbers.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/**
 * When a key is absent, the defaults apply: periodId and receiptId read 0 and hasPdf reads false.
 */
data class ReceiptItemDto(
    @SerializedName("PeriodId") val periodId: Int = 0,
    @SerializedName("Period") val period: String? = null,
    @SerializedName("DebtBegin") val debtBegin: String? = null,
    @SerializedName("Sum") val sum: String? = null,
    @SerializedName("Payment") val payment: String? = null,
    @SerializedName("Recalculation") val recalculation: String? = null,
    @SerializedName("DebtEnd") val debtEnd: String? = null,
    @SerializedName("HasPdf") val hasPdf: Boolean = false,
    @SerializedName("ReceiptId") val receiptId: Int = 0
)
