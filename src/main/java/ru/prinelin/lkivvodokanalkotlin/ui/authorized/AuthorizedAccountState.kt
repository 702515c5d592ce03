/*
 * Holds one immutable snapshot of the authorized account screen: loaded account data, meters,
 * payment purposes, raw form input, history lists, a paged receipt list with its own loading and
 * error flags, and shared loading, error and info messages. The defaults describe an account that
 * has not been loaded yet.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import ru.prinelin.lkivvodokanalkotlin.data.network.AccountInfoDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MeterDto
import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentPurposeDto
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptItemDto

/**
 * Form values are kept as unparsed strings. receiptsError is separate from errorText, so receipt
 * paging failures show apart from other messages.
 */
data class AuthorizedAccountState(
    val accountNumber: String = "",
    val accountInfo: AccountInfoDto? = null,
    val meters: List<MeterDto> = emptyList(),
    val paymentPurposes: List<PaymentPurposeDto> = emptyList(),
    val selectedPurposeCode: String = "",
    val paymentValue: String = "",
    val selectedMeterNumber: String = "",
    val meterValue: String = "",
    val paymentLink: String? = null,
    val paymentHistory: List<String> = emptyList(),
    val meterHistory: List<String> = emptyList(),
    val receipts: List<ReceiptItemDto> = emptyList(),
    val receiptsHasMore: Boolean = false,
    val receiptsLoadingMore: Boolean = false,
    val receiptsError: String? = null,
    val isLoading: Boolean = false,
    val errorText: String? = null,
    val infoText: String? = null
)
