package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import java.util.Locale

/** Приводит сумму к виду «0.00»; пустая, нечисловая или неположительная сумма даёт пустую строку. */
private fun normalizePaymentAmountPrefill(raw: String): String {
    // A comma is accepted as the decimal separator.
    val t = raw.replace(',', '.').trim()
    if (t.isEmpty()) return ""
    val d = t.toDoubleOrNull() ?: return ""
    if (d <= 0.0) return ""
    // Locale.US keeps the dot, so "12,5" becomes "12.50".
    return String.format(Locale.US, "%.2f", d)
}
