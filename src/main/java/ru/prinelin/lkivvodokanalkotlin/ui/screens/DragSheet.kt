package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Moves the sheet top by each vertical drag delta, clamped to [minTopPx, maxTopPx]. Consuming the
 * change keeps parents from also handling the drag.
 */
private suspend fun PointerInputScope.dragSheetVertically(
    sheetTopState: MutableFloatState,
    minTopPx: Float,
    maxTopPx: Float,
) {
    detectVerticalDragGestures { change, dragAmount ->
        change.consume()
        val next = (sheetTopState.floatValue + dragAmount).coerceIn(minTopPx, maxTopPx)
        sheetTopState.floatValue = next
    }
}
