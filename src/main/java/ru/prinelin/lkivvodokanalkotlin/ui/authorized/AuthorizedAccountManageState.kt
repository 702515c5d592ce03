/*
 * Immutable state for an account create-or-edit screen, with derived flags for input, validity and
 * busy status.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

data class AuthorizedAccountManageState(
    val mode: AccountManageMode = AccountManageMode.CREATE,
    val accountId: String = "",
    val accountNumber: String = "",
    val meterNumber: String = "",
    val accountName: String = "",
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isDeleting: Boolean = false,
    val infoText: String? = null,
    val errorText: String? = null
) {
    /**
     * Fields are editable only when creating; EDIT mode locks them.
     */
    val isInputEnabled: Boolean
        get() = mode == AccountManageMode.CREATE

    /**
     * Whitespace-only numbers count as blank; accountName is not required.
     */
    val isValid: Boolean
        get() = accountNumber.isNotBlank() && meterNumber.isNotBlank()

    val isBusy: Boolean
        get() = isLoading || isSubmitting || isDeleting
}
