/*
 * Immutable snapshot of the update screen: the installed version, the latest check result, dialog
 * and progress flags, and one-shot status or error text.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.update

import ru.prinelin.lkivvodokanalkotlin.data.update.AppUpdateAvailability

data class AppUpdateUiState(
    val localVersionName: String = "2.5.13",
    val localVersionCode: Int = 20513,
    val availability: AppUpdateAvailability? = null,
    val showReminderDialog: Boolean = false,
    val isChecking: Boolean = false,
    val statusText: String? = null,
    val errorText: String? = null,
) {
    /**
     * True only when a check returned a result marked newer; a null availability gives false.
     */
    val updateAvailable: Boolean
        get() = availability?.isNewer == true
}
