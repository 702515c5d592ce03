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

class AuthorizedMoreViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()
    private val _state = MutableStateFlow(AuthorizedMoreState())
    val state: StateFlow<AuthorizedMoreState> = _state.asStateFlow()

    /**
     * Runs once per ViewModel instance, so the counter loads as soon as the screen first obtains
     * it, not on every recomposition.
     */
    init {
        refreshCount()
    }

    fun refreshCount() {
        viewModelScope.launch {
            // Clears any earlier error so a retry never shows a stale message next to the loading
            // indicator.
            _state.update { it.copy(isLoading = true, errorText = null) }
            repository.getCountMessage()
                .onSuccess { count -> _state.update { it.copy(unreadCount = count, isLoading = false) } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, errorText = e.message ?: getApplication<Application>().getString(R.string.failed_load_messages_counter)) } }
        }
    }

    fun loadInstructionPath() {
        viewModelScope.launch {
            // Resets the path first so observers that react to a non-null path fire again even if
            // the same path comes back.
            _state.update { it.copy(instructionPath = null, isLoading = true, errorText = null) }
            repository.getInstructionPath()
                .onSuccess { path -> _state.update { it.copy(instructionPath = path, isLoading = false) } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, errorText = e.message ?: getApplication<Application>().getString(R.string.failed_load_instruction)) } }
        }
    }

    /**
     * Observers call this after handling the path so it is consumed once and not reopened on the
     * next state emission.
     */
    fun clearInstructionPath() {
        _state.update { it.copy(instructionPath = null) }
    }
}
