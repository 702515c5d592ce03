package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/** Взаимодействие жеста по шторке с вложенным вертикальным скроллом. */
private class SheetNestedScroll(
    private val sheetTopState: MutableFloatState,
    private val minTopPx: Float,
    private val maxTopPx: Float,
) : NestedScrollConnection {
    /**
     * Upward scroll (negative y) first raises the sheet until it reaches minTopPx, and only the
     * rest reaches the inner list. Example: y=300, min=100, available -500 gives delta 200,
     * returns -200.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        val y = sheetTopState.floatValue
        if (available.y < 0f && y > minTopPx) {
            val delta = minOf(-available.y, y - minTopPx)
            sheetTopState.floatValue = y - delta
            return Offset(0f, -delta)
        }
        return Offset.Zero
    }

    /**
     * Downward scroll left over after the inner list is done lowers the sheet, up to maxTopPx. So
     * the list scrolls back to its top before the sheet moves down.
     */
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        val y = sheetTopState.floatValue
        if (available.y > 0f && y < maxTopPx) {
            val delta = minOf(available.y, maxTopPx - y)
            sheetTopState.floatValue = y + delta
            return Offset(0f, delta)
        }
        return Offset.Zero
    }
}
