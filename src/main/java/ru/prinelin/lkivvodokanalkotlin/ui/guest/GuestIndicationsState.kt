/*
 * Form fields and status of the guest meter-readings screen; infoText holds the server's success
 * message.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.guest

data class GuestIndicationsState(
    val fullName: String = "",
    val phone: String = "",
    val meterNumber: String = "",
    val meterValue: String = "",
    val isLoading: Boolean = false,
    val infoText: String? = null,
    val errorText: String? = null
)
