/*
 * Keeps the user's message list in a state flow. It loads once on creation and again on each
 * refresh call. markRead reads one message through the repository and swaps the returned copy into
 * the list. Both run in viewModelScope, so their work stops when the view model is cleared.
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

class AuthorizedMessagesViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()
    private val _state = MutableStateFlow(AuthorizedMessagesState())
    val state: StateFlow<AuthorizedMessagesState> = _state.asStateFlow()

    /**
     * The first load starts at construction, with no call needed from the screen.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Items from the previous load stay in place while reloading. Only the flag and the
            // error change here.
            _state.update { it.copy(isLoading = true, errorText = null) }
            repository.getListMessage()
                .onSuccess { items ->
                    _state.update { it.copy(isLoading = false, items = items) }
                }
                .onFailure { error ->
                    _state.update {
                        // On failure the old items are kept, so the screen can show stale data
                        // together with the error.
                        it.copy(
                            isLoading = false,
                            errorText = error.message
                                ?: getApplication<Application>().getString(R.string.failed_load_messages),
                        )
                    }
                }
        }
    }

    fun markRead(messageId: String) {
        // Blank ids are dropped silently, unlike the details view model, which reports them as an
        // error.
        if (messageId.isBlank()) return
        viewModelScope.launch {
            // A failed read is ignored. On success, every item whose id equals the returned
            // message's id is replaced and the rest are kept. If no id matches, the list is left
            // unchanged. Because update works on the current state, a refresh that finished in
            // between is not overwritten.
            repository.readMessage(messageId)
                .onSuccess { updated ->
                    _state.update { current ->
                        current.copy(
                            items = current.items.map { item ->
                                if (item.id == updated.id) updated else item
                            },
                        )
                    }
                }
        }
    }
}
