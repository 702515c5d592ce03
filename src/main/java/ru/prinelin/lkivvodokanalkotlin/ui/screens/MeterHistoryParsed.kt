package ru.prinelin.lkivvodokanalkotlin.ui.screens

/**
 * One parsed meter history line, with period, meter number and value all kept as text.
 */
private data class MeterHistoryParsed(
    val period: String,
    val meterNumber: String,
    val value: String,
)
