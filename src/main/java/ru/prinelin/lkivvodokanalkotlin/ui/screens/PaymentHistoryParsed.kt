package ru.prinelin.lkivvodokanalkotlin.ui.screens

/**
 * One payment history entry, with date and sum kept unparsed as strings.
 */
private data class PaymentHistoryParsed(
    val date: String,
    val sum: String,
)
