/*
 * Loads the user's accounts through AuthorizedRepository and publishes each stage as a
 * MainAuthorizedState in a StateFlow. Construction starts the first load, and refresh can be
 * called again later. Each call launches its own coroutine in viewModelScope, so overlapping calls
 * each write their own result.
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

class MainAuthorizedViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()
    private val _state = MutableStateFlow(MainAuthorizedState())
    /**
     * Read-only view, so only this class can change the state.
     */
    val state: StateFlow<MainAuthorizedState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Clearing errorText here means a retry hides the previous failure while it loads.
            _state.update { it.copy(isLoading = true, errorText = null) }
            repository.getAccounts()
                .onSuccess { accounts ->
                    _state.update { it.copy(accounts = accounts, isLoading = false) }
                }
                .onFailure { error ->
                    _state.update {
                        // Falls back to a localized string when the exception has no message; on
                        // failure, accounts keep their previous value.
                        it.copy(isLoading = false, errorText = error.message ?: getApplication<Application>().getString(R.string.failed_load_accounts))
                    }
                }
        }
    }
}
