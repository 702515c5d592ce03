/*
 * Immutable snapshot of the guest payment form; the defaults describe an empty form with no
 * purposes loaded, no link and no error.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.guest

import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentPurposeDto

data class GuestPaymentsState(
    val accountNumber: String = "",
    val paymentValue: String = "",
    val paymentPurposes: List<PaymentPurposeDto> = emptyList(),
    val selectedPurposeCode: String = "",
    val isLoading: Boolean = false,
    val paymentLink: String? = null,
    val errorText: String? = null
)
