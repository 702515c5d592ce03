/*
 * Names the payment purpose codes and picks a default code from the ones available.
 */
package ru.prinelin.lkivvodokanalkotlin.data

object PaymentPurposeCodes {
    const val WaterSewage = "765"
    const val TemporaryWater = "17"
    const val Heating = "912"
    const val MeterInstall = "0555"
    const val LegalFees = "629"

    /**
     * Returns WaterSewage if it is present, else the first code, and an empty string for an empty
     * list.
     */
    fun defaultCode(available: List<String>): String =
        when {
            WaterSewage in available -> WaterSewage
            else -> available.firstOrNull().orEmpty()
        }
}
