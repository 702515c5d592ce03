package ru.prinelin.lkivvodokanalkotlin.ui.screens

/**
 * Gives every receipt the same null content type, so all items share one type.
 */
private object ReceiptsDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
