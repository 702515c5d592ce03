/*
 * Carries one page of receipts, its paging window and whether more pages remain.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

data class ReceiptsPage(
    val items: List<ReceiptItemDto>,
    val hasMore: Boolean,
    val offset: Int = 0,
    val limit: Int = 0
)
