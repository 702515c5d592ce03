package ru.prinelin.lkivvodokanalkotlin.ui.screens

import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptItemDto

/**
 * Adapts an item-based key function to an index-based one. The index must be within items.
 */
private class ReceiptsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<ReceiptItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
