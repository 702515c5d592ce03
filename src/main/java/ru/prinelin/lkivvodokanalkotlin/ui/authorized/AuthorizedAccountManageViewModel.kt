/*
 * Backs a screen that either adds a personal account or edits and deletes an existing one,
 * publishing an immutable StateFlow view of a private MutableStateFlow. initCreate or initEdit
 * must run first, because they replace the whole state and fix the mode that submit later branches
 * on. The field updaters feed user input into the state. submit and deleteAccount launch
 * repository calls in viewModelScope, raise a progress flag before the call and clear it in both
 * the success and failure branches. Callers' onSuccess callbacks run only after the state is
 * updated.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AuthorizedRepository

class AuthorizedAccountManageViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()
    private val _state = MutableStateFlow(AuthorizedAccountManageState())
    val state: StateFlow<AuthorizedAccountManageState> = _state.asStateFlow()

    fun initCreate() {
        _state.value = AuthorizedAccountManageState(mode = AccountManageMode.CREATE)
    }

    fun initEdit(accountId: String, accountNumber: String, accountName: String) {
        _state.value = AuthorizedAccountManageState(
            mode = AccountManageMode.EDIT,
            accountId = accountId,
            accountNumber = accountNumber,
            accountName = accountName
        )

        // A blank number skips the fetch, so isLoading stays false and meterNumber keeps its
        // default.
        if (accountNumber.isBlank()) return

        viewModelScope.launch {
            // Clears any earlier error so a retry does not show stale text while loading.
            _state.update { it.copy(isLoading = true, errorText = null) }
            repository.getAccountInfo(accountNumber)
                .onSuccess { info ->
                    val meterNumber = info.meters
                        .orEmpty()
                        .firstOrNull { !it.number.isNullOrBlank() }
                        ?.number
                        .orEmpty()
                    // Only the last four digits of the meter number are kept
                    val meterLastFour = meterNumber.takeLast(4).takeIf { meterNumber.length > 4 } ?: meterNumber
                    // The first meter with a non-blank number is used: "12345678" becomes "5678",
                    // "123" stays "123", and no usable meter gives an empty string.
                    _state.update {
                        it.copy(isLoading = false, meterNumber = meterLastFour)
                    }
                }
                .onFailure { throwable ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorText = throwable.message ?: getApplication<Application>().getString(R.string.failed_load_data)
                        )
                    }
                }
        }
    }

    fun updateAccountNumber(value: String) {
        // Each updater clears infoText and errorText, so old feedback disappears as soon as the
        // user edits a field.
        _state.update { it.copy(accountNumber = value, infoText = null, errorText = null) }
    }

    fun updateMeterNumber(value: String) {
        _state.update { it.copy(meterNumber = value, infoText = null, errorText = null) }
    }

    fun updateAccountName(value: String) {
        _state.update { it.copy(accountName = value, infoText = null, errorText = null) }
    }

    fun submit(onSuccess: () -> Unit) {
        val current = state.value
        // The guard reads one snapshot, and a blocked call returns without setting any message.
        if (!current.isValid || current.isBusy) return
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, infoText = null, errorText = null) }
            // The mode comes from the snapshot taken before launch, not from state after
            // isSubmitting is set.
            when (current.mode) {
                AccountManageMode.CREATE -> submitCreate(onSuccess)
                AccountManageMode.EDIT -> submitEdit(onSuccess)
            }
        }
    }

    private suspend fun submitCreate(onSuccess: () -> Unit) {
        // Reads state again after isSubmitting was set, so it sees the latest field values.
        val current = state.value
        val accountNumber = current.accountNumber.trim()
        // If fetching accounts fails, getOrNull and orEmpty yield an empty list, so the duplicate
        // check passes and the add still goes ahead.
        val existingAccounts = repository.getAccounts().getOrNull().orEmpty()
        // Both sides are trimmed before comparing, and accounts with a null number never match.
        val alreadyExists = existingAccounts.any { it.number?.trim() == accountNumber }
        if (alreadyExists) {
            _state.update {
                it.copy(
                    isSubmitting = false,
                    errorText = getApplication<Application>().getString(R.string.personal_account_already_added)
                )
            }
            return
        }
        // Same rule as in initEdit: " 98765432 " trims to "98765432" and is sent as "5432".
        val meterNumber = current.meterNumber.trim().takeLast(4).takeIf { current.meterNumber.trim().length > 4 }
            ?: current.meterNumber.trim()
        val accountName = current.accountName.trim()
        repository.addAccount(accountNumber, meterNumber, accountName)
            .onSuccess { id ->
                if (id > 0) {
                    _state.update {
                        it.copy(
                            isSubmitting = false,
                            infoText = getApplication<Application>().getString(R.string.personal_account_added_success)
                        )
                    }
                    onSuccess()
                } else {
                    _state.update {
                        it.copy(
                            isSubmitting = false,
                            errorText = getApplication<Application>().getString(R.string.failed_add_personal_account)
                        )
                    }
                }
            }
            .onFailure { throwable ->
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        errorText = throwable.message ?: getApplication<Application>().getString(R.string.failed_add_personal_account)
                    )
                }
            }
    }

    private suspend fun submitEdit(onSuccess: () -> Unit) {
        val current = state.value
        // Without an id nothing is sent, and the error is shown immediately.
        if (current.accountId.isBlank()) {
            _state.update {
                it.copy(
                    isSubmitting = false,
                    errorText = getApplication<Application>().getString(R.string.missing_personal_account_id)
                )
            }
            return
        }
        // Only the trimmed name goes to the repository, so edits to the account or meter number
        // are not saved in edit mode.
        repository.updateAccountInfo(current.accountId, current.accountName.trim())
            .onSuccess { text ->
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        infoText = text.ifBlank { getApplication<Application>().getString(R.string.changes_saved) }
                    )
                }
                onSuccess()
            }
            .onFailure { throwable ->
                _state.update {
                    it.copy(isSubmitting = false, errorText = throwable.message ?: getApplication<Application>().getString(R.string.failed_save_changes))
                }
            }
    }

    fun deleteAccount(onSuccess: () -> Unit) {
        val current = state.value
        // Delete is allowed only in edit mode with a known id and no operation in progress.
        // Otherwise it returns silently.
        if (current.mode != AccountManageMode.EDIT || current.accountId.isBlank() || current.isBusy) return

        viewModelScope.launch {
            _state.update { it.copy(isDeleting = true, infoText = null, errorText = null) }
            // The id and trimmed number come from the snapshot taken before the coroutine started.
            repository.deleteAccount(current.accountId, current.accountNumber.trim())
                .onSuccess { text ->
                    _state.update {
                        it.copy(
                            isDeleting = false,
                            infoText = text.ifBlank { getApplication<Application>().getString(R.string.personal_account_deleted_success) }
                        )
                    }
                    onSuccess()
                }
                .onFailure { throwable ->
                    _state.update {
                        it.copy(
                            isDeleting = false,
                            errorText = throwable.message
                                ?: getApplication<Application>().getString(R.string.failed_delete_personal_account)
                        )
                    }
                }
        }
    }
}
