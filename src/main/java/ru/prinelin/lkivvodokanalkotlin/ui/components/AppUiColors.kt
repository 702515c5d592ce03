/*
 * Named colour constants for shared UI components, each a fully opaque ARGB value;
 * AnimatedActionButton uses ScienceBlue and White as its defaults.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.ui.graphics.Color

object AppUiColors {
    val ScienceBlue = Color(0xFF005CBF)
    val Smalt = Color(0xFF00348E)
    val Biscay = Color(0xFF1B2E59)
    val White = Color(0xFFFFFFFF)
    val Zumthor = Color(0xFFEAF4FF)
    val Gray = Color(0xFF929292)
    val Alto = Color(0xFFDDDDDD)
    val WildSand = Color(0xFFF5F5F5)
    val FrenchGray = Color(0xFFC7C7CC)
    val Geraldine = Color(0xFFF88787)
}
