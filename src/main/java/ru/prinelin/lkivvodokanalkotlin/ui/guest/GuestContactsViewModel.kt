/*
 * Loads the guest contacts when the view model is created and exposes progress as a read-only
 * state flow. The private load, called only from init, marks loading and then asks the repository.
 * It stores either the contacts or an error message, and clears the loading flag in both cases.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.guest

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.GuestRepository

class GuestContactsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GuestRepository()

    private val _state = MutableStateFlow(GuestContactsState())
    val state: StateFlow<GuestContactsState> = _state.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // Clearing errorText here means a new request never shows alongside an earlier
            // failure.
            _state.update { it.copy(isLoading = true, errorText = null) }
            repository.getContacts()
                .onSuccess { contacts ->
                    _state.update { it.copy(contacts = contacts, isLoading = false) }
                }
                .onFailure { error ->
                    _state.update {
                        // Uses the exception's message when it has one, otherwise the localized
                        // failed_load_contacts string; any contacts loaded earlier are kept.
                        it.copy(
                            isLoading = false,
                            errorText = error.message ?: getApplication<Application>().getString(R.string.failed_load_contacts)
                        )
                    }
                }
        }
    }
}
