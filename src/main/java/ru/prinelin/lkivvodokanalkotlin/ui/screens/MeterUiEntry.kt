package ru.prinelin.lkivvodokanalkotlin.ui.screens

/**
 * The key prefixes mh, mr and mx keep header, row and raw keys distinct even when a uid and a
 * stable value share the same number, e.g. 5 gives mh-5 versus mr-5.
 */
private sealed class MeterUiEntry(val key: String) {
    data class Header(val period: String, val uid: Int) : MeterUiEntry("mh-$uid")
    data class Row(
        val meterNumber: String,
        val value: String,
        val stable: Int,
    ) : MeterUiEntry("mr-$stable")
    data class Raw(val text: String, val stable: Int) : MeterUiEntry("mx-$stable")
}
