package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.ui.unit.dp

/**
 * Единая сетка отступов и размеров для экранов.
 */
object UiDimens {
    /**
     * Screens take spacing from these shared constants so that margins match across the app.
     */
    val Space4 = 4.dp
    val Space8 = 8.dp
    val Space10 = 10.dp
    val Space12 = 12.dp
    val Space16 = 16.dp
    val Space20 = 20.dp
    val Space24 = 24.dp
    val Size120 = 120.dp
}
