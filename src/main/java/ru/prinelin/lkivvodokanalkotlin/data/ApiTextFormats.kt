/*
 * Builds the display lines for payment and meter-reading history that AuthorizedRepository
 * returns.
 */
package ru.prinelin.lkivvodokanalkotlin.data

object ApiTextFormats {
    fun paymentHistoryItem(date: String, sum: String): String = "$date: $sum"
    fun meterHistoryItem(period: String, meterNumber: String, value: String): String = "$period | $meterNumber | $value"
}
