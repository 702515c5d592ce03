/*
 * Loads one message for a details screen through the repository and exposes loading, the message
 * or an error text through a state flow. Callers pass the message id and an account to show when
 * the message has none.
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

class AuthorizedMessageDetailsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()
    private val _state = MutableStateFlow(AuthorizedMessageDetailsState())
    val state: StateFlow<AuthorizedMessageDetailsState> = _state.asStateFlow()

    fun load(messageId: String, fallbackAccount: String) {
        // A blank id never reaches the repository. Only the error text is set, and isLoading keeps
        // its previous value.
        if (messageId.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.missing_notification_id)) }
            return
        }
        viewModelScope.launch {
            // Clearing errorText here means a retry after a failure hides the old error while it
            // loads.
            _state.update { it.copy(isLoading = true, errorText = null) }
            // On success, a null or blank account on the returned message is replaced by
            // fallbackAccount. For example, account "  " with fallback "123" yields "123", while a
            // non-blank account is kept.
            repository.readMessage(messageId)
                .onSuccess { message ->
                    val safeMessage = message.copy(account = message.account?.takeIf { value ->
                        value.isNotBlank()
                    } ?: fallbackAccount)
                    _state.update { it.copy(isLoading = false, message = safeMessage) }
                }
                .onFailure { error ->
                    _state.update {
                        // A failure without a message of its own falls back to the localized
                        // failed_load_notification text.
                        it.copy(
                            isLoading = false,
                            errorText = error.message
                                ?: getApplication<Application>().getString(R.string.failed_load_notification),
                        )
                    }
                }
        }
    }
}
