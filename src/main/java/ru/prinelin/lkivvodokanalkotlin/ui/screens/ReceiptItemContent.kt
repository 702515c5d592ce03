package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptItemDto
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors

// Item content for the receipts list: one card per receipt.
internal class ReceiptItemContent(
    private val items: List<ReceiptItemDto>,
    private val accountNumber: String,
    private val context: Context
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Stands in for the itemContent lambda of items(count).
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The receiver is rebound to scope so the card content runs with the LazyItemScope in
        // reach.
        with(scope) {
            // index comes from the lazy list and must be below items.size; the list's item count
            // has to be taken from this same items list, or this lookup throws
            // IndexOutOfBoundsException.
            val dto = items[index]
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = AppUiColors.white)
            ) { ReceiptCardContent(dto, accountNumber, context) }
        }
    }
}
