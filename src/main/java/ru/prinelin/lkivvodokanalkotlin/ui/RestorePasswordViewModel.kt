/*
 * Holds the state of the password-restore form and runs its two server steps: sending a
 * verification code to an email or phone, then setting a new password with that code. Each input
 * handler copies the single immutable RestorePasswordUiState held in a StateFlow, so the UI always
 * reads one consistent snapshot. The expected order is to enter the contact, call sendCode, then
 * fill the code and passwords and call restorePassword; both calls check their input locally
 * before starting a coroutine on AuthRepository. Error and info text are cleared on each edit, so
 * a message stays visible only until the next change.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AuthRepository
import ru.prinelin.lkivvodokanalkotlin.ui.components.applyRuPhoneMask

/**
 * Takes an Application so it can read localized strings via getApplication, and creates its own
 * AuthRepository instance.
 */
class RestorePasswordViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthRepository()

    private val _state = MutableStateFlow(RestorePasswordUiState())
    val state: StateFlow<RestorePasswordUiState> = _state.asStateFlow()

    fun updateContactType(type: RestoreContactType) {
        // The early return keeps the typed contact and any sent code when the same tab is picked
        // again; a real switch clears them because a masked phone is not a valid email and the
        // other way round.
        if (_state.value.contactType == type) return
        _state.update {
            it.copy(
                contactType = type,
                contact = "",
                verificationCode = "",
                errorText = null,
                infoText = null,
                codeSent = false,
            )
        }
    }

    fun updateContact(value: String) {
        // Phone input is run through the Russian phone mask on each keystroke, while email text is
        // stored as typed.
        val formatted = if (_state.value.contactType == RestoreContactType.PHONE) {
            applyRuPhoneMask(value)
        } else {
            value
        }
        _state.update { current ->
            current.copy(
                contact = formatted,
                verificationCode = if (formatted != current.contact) "" else current.verificationCode,
                errorText = null,
                infoText = null,
                codeSent = if (formatted != current.contact) false else current.codeSent,
            )
        }
    }

    fun updateVerificationCode(value: String) {
        _state.update { it.copy(verificationCode = value, errorText = null, infoText = null) }
    }

    fun updateNewPassword(value: String) {
        _state.update { it.copy(newPassword = value, errorText = null, infoText = null) }
    }

    fun updateConfirmPassword(value: String) {
        _state.update { it.copy(confirmPassword = value, errorText = null, infoText = null) }
    }

    fun sendCode() {
        // The snapshot is taken before launch, so the success text below follows the contact type
        // at the moment of the tap even if the user switches tabs while the request runs.
        val current = _state.value
        val contact = current.contact.trim()
        if (!isValidContact(contact, current.contactType)) {
            val msg = if (current.contactType == RestoreContactType.EMAIL) {
                getApplication<Application>().getString(R.string.invalid_email)
            } else {
                getApplication<Application>().getString(R.string.invalid_phone_number)
            }
            _state.update { it.copy(errorText = msg) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(errorText = null, infoText = null, isLoading = true) }
            val result = repository.sendVerifyCode(contact)
            result.onSuccess {
                val successText = if (current.contactType == RestoreContactType.EMAIL) {
                    getApplication<Application>().getString(R.string.code_sent_success_email)
                } else {
                    getApplication<Application>().getString(R.string.code_sent_success_phone_or_email)
                }
                _state.update { st ->
                    st.copy(
                        codeSent = true,
                        infoText = it.message?.ifBlank { successText } ?: successText,
                        isLoading = false,
                    )
                }
            }.onFailure { error ->
                val raw = error.message.orEmpty()
                // This failure is treated as a success: codeSent becomes true so the user can go
                // on and enter the code.
                if (raw.isSmsDeliveryUnavailable()) {
                    // SMS delivery is down: the code is reported as sent by email instead.
                    val fallback = getApplication<Application>().getString(R.string.code_sent_via_email_fallback)
                    _state.update { it.copy(codeSent = true, infoText = fallback, errorText = null, isLoading = false) }
                } else {
                    val msg = restoreErrorMessage(raw)
                    _state.update { it.copy(errorText = msg, isLoading = false) }
                }
            }
        }
    }

    fun restorePassword() {
        val current = _state.value
        // The contact is passed as the phone argument whatever the contact type, so email logins
        // go through the same parameter.
        val login = current.contact.trim()
        val code = current.verificationCode.trim()

        // The checks run in this order, so missing fields are reported before a password mismatch.
        if (!isValidContact(login, current.contactType) || code.isBlank() || current.newPassword.isBlank() || current.confirmPassword.isBlank()) {
            val msg = getApplication<Application>().getString(R.string.required_fields_missing)
            _state.update { it.copy(errorText = msg) }
            return
        }

        if (current.newPassword != current.confirmPassword) {
            val msg = getApplication<Application>().getString(R.string.passwords_do_not_match)
            _state.update { it.copy(errorText = msg) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(errorText = null, infoText = null, isLoading = true) }
            val result = repository.restorePassword(
                phone = login,
                password = current.newPassword,
                verificationCode = code,
            )
            result.onSuccess { message ->
                _state.update {
                    // Only the passwords are cleared on success; the contact and the code stay in
                    // state, and the server message goes to passwordChangedMessage.
                    it.copy(
                        isLoading = false,
                        errorText = null,
                        infoText = null,
                        newPassword = "",
                        confirmPassword = "",
                        passwordChangedMessage = message,
                    )
                }
            }.onFailure { e ->
                val raw = e.message ?: getApplication<Application>().getString(R.string.failed_change_password)
                _state.update {
                    it.copy(isLoading = false, errorText = restoreErrorMessage(raw))
                }
            }
        }
    }

    private fun restoreErrorMessage(rawMessage: String): String {
        val value = rawMessage.trim()
        if (value.isEmpty()) return getApplication<Application>().getString(R.string.failed_send_application)
        val text = value.lowercase()
        // Long server texts that match the keywords are shown verbatim, since they likely carry
        // more detail than the short localized string; for example, an 80-character not-found text
        // is returned as is, while a 20-character one is mapped to restore_user_not_found below.
        if (value.length > 60 && (text.contains("не найден") || text.contains("восстанов") || text.contains("зарегистрир"))) {
            return value
        }
        if (text.contains("пользователь не найден") || text.contains("не найден")) {
            return getApplication<Application>().getString(R.string.restore_user_not_found)
        }
        return value
    }

    private fun isValidContact(value: String, type: RestoreContactType): Boolean {
        if (value.isBlank()) return false
        return when (type) {
            RestoreContactType.EMAIL -> value.isValidEmail()
            // Only digits are counted, so "+7 (912) 345-67-89" gives 11 digits and passes whatever
            // the punctuation.
            RestoreContactType.PHONE -> value.filter { ch -> ch.isDigit() }.length == 11
        }
    }

    private fun String.isValidEmail(): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    private fun String.isSmsDeliveryUnavailable(): Boolean {
        val text = lowercase()
        // Because && binds tighter than ||, the middle test needs both substrings, while either of
        // the other two substrings alone is enough.
        return text.contains("сервис отправки sms временно недоступен") ||
            text.contains("sms") && text.contains("недоступ") ||
            text.contains("curl error")
    }
}
