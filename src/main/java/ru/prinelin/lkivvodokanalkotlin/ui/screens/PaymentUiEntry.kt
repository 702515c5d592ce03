package ru.prinelin.lkivvodokanalkotlin.ui.screens

/**
 * List entry whose key gets a "ph-" or "pr-" prefix so header and row keys never collide for equal
 * ids.
 */
private sealed class PaymentUiEntry(val key: String) {
    data class Header(val date: String, val uid: Int) : PaymentUiEntry("ph-$uid")
    data class Row(val sum: String, val stable: Int) : PaymentUiEntry("pr-$stable")
}
