/*
 * Maps the JSON reply for a receipt list, including the paging fields and the account number.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.annotations.SerializedName

/**
 * Items stays null when its key is absent, while the numeric fields default to 0 and hasMore to
 * false.
 */
data class ReceiptsResponseDto(
    @SerializedName("Items") val items: List<ReceiptItemDto>? = null,
    @SerializedName("AccountNumber") val accountNumber: String? = null,
    @SerializedName("Offset") val offset: Int = 0,
    @SerializedName("Limit") val limit: Int = 0,
    @SerializedName("HasMore") val hasMore: Boolean = false
)
