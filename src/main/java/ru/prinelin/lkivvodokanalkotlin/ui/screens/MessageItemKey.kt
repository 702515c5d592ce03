/*
 * Turns a key function of index and item into an index-only lookup.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

internal class MessageItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
