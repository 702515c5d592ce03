package ru.prinelin.lkivvodokanalkotlin.ui.screens

import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptItemDto

/**
 * Adapts an item-based content-type function to an index-based lookup. Index outside items throws.
 */
private class ReceiptsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ReceiptItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
