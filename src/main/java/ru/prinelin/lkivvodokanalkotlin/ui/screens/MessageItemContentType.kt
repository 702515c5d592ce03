package ru.prinelin.lkivvodokanalkotlin.ui.screens

internal class MessageItemContentType<T>(private val items: List<T>) : (Int) -> Any? {
    // Every row shares the same (null) content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Reading the item throws for an out-of-range index, even though the result is discarded.
        items[index]
        return null
    }
}
