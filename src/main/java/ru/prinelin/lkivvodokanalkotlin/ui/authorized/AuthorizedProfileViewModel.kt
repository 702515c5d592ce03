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
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto

class AuthorizedProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()
    private val _state = MutableStateFlow(AuthorizedProfileState())
    val state: StateFlow<AuthorizedProfileState> = _state.asStateFlow()

    fun setUser(user: UserDto?) {
        _state.update { it.copy(user = user) }
    }

    /**
     * Editing any field drops the previous success or error message so it does not describe stale
     * input.
     */
    fun updateOldPassword(value: String) { _state.update { it.copy(oldPassword = value, infoText = null, errorText = null) } }
    fun updateNewPassword(value: String) { _state.update { it.copy(newPassword = value, infoText = null, errorText = null) } }
    fun updateNewPasswordConfirm(value: String) { _state.update { it.copy(newPasswordConfirm = value, infoText = null, errorText = null) } }

    /**
     * onSuccess runs only after the state is updated and the fields are cleared; it never runs on
     * validation or network failure.
     */
    fun changePassword(onSuccess: () -> Unit = {}) {
        // Snapshot taken before launching, so the request sends the values as they were at tap
        // time even if fields change meanwhile.
        val current = state.value
        // The login is the user's email; a missing user yields an empty login and fails the
        // required-fields check.
        val login = current.user?.email.orEmpty().trim()
        if (login.isBlank() || current.oldPassword.isBlank() || current.newPassword.isBlank() || current.newPasswordConfirm.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing)) }
            return
        }
        if (current.newPassword != current.newPasswordConfirm) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.passwords_do_not_match)) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, infoText = null, errorText = null) }
            // Argument order is login, new password, then old password.
            repository.changePassword(login, current.newPassword, current.oldPassword)
                .onSuccess { message ->
                    _state.update { it.copy(isLoading = false, infoText = message, oldPassword = "", newPassword = "", newPasswordConfirm = "") }
                    onSuccess()
                }
                .onFailure { e ->
                    _state.update { it.copy(isLoading = false, errorText = e.message ?: getApplication<Application>().getString(R.string.failed_change_password)) }
                }
        }
    }
}
