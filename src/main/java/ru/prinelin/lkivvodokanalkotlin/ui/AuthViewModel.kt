/*
 * Backs the sign-in and registration screens by keeping every form field, the loading flag, errors
 * and the signed-in user in one immutable AuthUiState exposed as a StateFlow. Edits arrive through
 * the update functions, and signIn or register validate the current snapshot before launching a
 * repository call in viewModelScope. A successful sign-in writes the login, the hash and the user
 * as JSON to AppPreferences and sets ApiClient.authHash. Construction reads these back so an
 * earlier session is restored before the UI collects state, and signOut clears them again.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AppPreferences
import ru.prinelin.lkivvodokanalkotlin.data.AuthRepository
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto
import ru.prinelin.lkivvodokanalkotlin.ui.components.applyRuPhoneMask
import ru.prinelin.lkivvodokanalkotlin.ui.components.normalizeRuPhoneForApi
import ru.prinelin.lkivvodokanalkotlin.ui.components.unmaskPhoneForLoginText

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthRepository()
    private val preferences = AppPreferences(application)
    private val gson = Gson()
    /**
     * The stored login is cleaned once at construction and written back only when cleaning changed
     * it, so an unusable stored value is erased rather than shown again. This initializer needs
     * preferences, so it must stay below it.
     */
    private val restoredLogin = sanitizeSavedLogin(preferences.savedLogin).also { cleaned ->
        if (cleaned != preferences.savedLogin) preferences.savedLogin = cleaned
    }

    private val _state = MutableStateFlow(
        AuthUiState(login = restoredLogin)
    )
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /**
     * Property initializers run before this block, so _state already exists when restoration
     * updates it.
     */
    init {
        restoreSessionFromStorage()
    }

    private fun restoreSessionFromStorage() {
        val savedHash = preferences.authHash
        val savedUserJson = preferences.savedUserJson
        // Both values must be present; if either is blank nothing is restored and user stays null.
        if (savedHash.isNotBlank() && savedUserJson.isNotBlank()) {
            runCatching {
                val user = gson.fromJson(savedUserJson, UserDto::class.java)
                // A hash inside the saved JSON wins, and the separately stored hash is used only
                // when that one is missing or blank.
                val hash = user.hash?.takeIf { it.isNotBlank() } ?: savedHash
                ApiClient.authHash = hash
                _state.update { it.copy(user = user.copy(hash = hash)) }
            }
                .onFailure {
                    // Any exception while parsing or copying drops the stored session and the
                    // client hash, so the user starts signed out.
                    preferences.clearSession()
                    ApiClient.clearAuthHash()
                }
        }
    }

    private fun persistSession(user: UserDto) {
        val authHash = user.hash.orEmpty()
        // A user without a hash is not persisted, and stored values and ApiClient.authHash keep
        // whatever they held before, even though signIn still puts that user into state.
        if (authHash.isBlank()) return
        preferences.authHash = authHash
        preferences.savedUserJson = gson.toJson(user.copy(hash = authHash))
        ApiClient.authHash = authHash
    }

    fun updateLogin(value: String) {
        // E-mail or text logins are kept unmasked; anything else is treated as a phone number.
        val formatted = if (
            value.contains('@') || value.any(Char::isLetter)
        ) {
            unmaskPhoneForLoginText(value)
        } else {
            // Every edit also clears errorText, as do the other update functions.
            applyRuPhoneMask(value)
        }
        _state.update { it.copy(login = formatted, errorText = null) }
    }

    fun updatePassword(value: String) {
        _state.update { it.copy(password = value, errorText = null) }
    }

    fun updatePhone(value: String) {
        _state.update { it.copy(phone = applyRuPhoneMask(value), errorText = null) }
    }

    fun updateEmail(value: String) {
        _state.update { it.copy(email = value, errorText = null) }
    }

    fun clearMessage() {
        _state.update { it.copy(errorText = null, registrationResult = null) }
    }

    /**
     * Validation failures set errorText synchronously and launch nothing. A text login is sent
     * trimmed, and a phone login is sent as normalizeRuPhoneForApi output. The very first
     * successful sign-in goes to onNeedFeatures, and every later one goes to onAuthorized.
     */
    fun signIn(onNeedFeatures: () -> Unit, onAuthorized: () -> Unit) {
        val form = state.value
        val loginRaw = form.login.trim()
        val login = if (loginRaw.contains('@') || loginRaw.any(Char::isLetter)) {
            loginRaw
        } else {
            normalizeRuPhoneForApi(loginRaw)
        }
        val password = form.password
        if (login.isBlank() || password.isBlank()) {
            _state.update {
                it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing))
            }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorText = null) }
            // The login saved for next time is the typed text for e-mail or letter logins, or the
            // normalized number re-masked for phones, then passed through sanitizeSavedLogin.
            repository.authenticate(login, password)
                .onSuccess { user ->
                    preferences.savedLogin = sanitizeSavedLogin(
                        if (loginRaw.contains('@') || loginRaw.any(Char::isLetter)) {
                            loginRaw
                        } else {
                            applyRuPhoneMask(login)
                        }
                    )
                    persistSession(user)
                    _state.update { it.copy(isLoading = false, user = user) }
                    if (!preferences.isFirstStartPassed) {
                        // The flag is set before the callback runs, so navigation that recreates
                        // this model still sees it as passed.
                        preferences.isFirstStartPassed = true
                        onNeedFeatures()
                    } else {
                        onAuthorized()
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorText = signInErrorMessage(error)
                        )
                    }
                }
        }
    }

    /**
     * There are three checks in order: both fields are filled, the phone holds exactly 11 digits
     * with mask characters ignored (for example "+7 (912) 345-67-89" gives 11), and the e-mail is
     * valid. The phone is sent as trimmed masked text, not normalized.
     */
    fun register() {
        val form = state.value
        val phone = form.phone.trim()
        val email = form.email.trim()
        if (phone.isBlank() || email.isBlank()) {
            _state.update {
                it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing))
            }
            return
        }
        val digits = phone.filter(Char::isDigit)
        if (digits.length != 11) {
            _state.update {
                it.copy(errorText = getApplication<Application>().getString(R.string.invalid_phone_number))
            }
            return
        }
        if (!isValidRegistrationEmail(email)) {
            _state.update {
                it.copy(errorText = getApplication<Application>().getString(R.string.invalid_email))
            }
            return
        }

        viewModelScope.launch {
            // Clearing registrationResult here keeps an earlier result from showing while the new
            // request runs.
            _state.update { it.copy(isLoading = true, errorText = null, registrationResult = null) }
            repository.register(phone, email)
                .onSuccess { result ->
                    _state.update { it.copy(isLoading = false, registrationResult = result) }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorText = registrationErrorMessage(error)
                        )
                    }
                }
        }
    }

    fun signOut() {
        preferences.clearSession()
        ApiClient.clearAuthHash()
        // The whole form resets, so password, user, errors and registration result are dropped,
        // and only the sanitized saved login is kept.
        _state.value = AuthUiState(login = sanitizeSavedLogin(preferences.savedLogin))
    }

    /**
     * For example "12345" has 5 digits and returns "". A 10- or 11-digit input is masked only when
     * normalizeRuPhoneForApi yields 11 characters starting with '7'; otherwise it also returns "".
     */
    private fun sanitizeSavedLogin(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.isBlank()) return ""
        if (trimmed.contains('@')) return trimmed
        if (trimmed.any(Char::isLetter)) return trimmed
        val digits = trimmed.filter(Char::isDigit)
        if (digits.length !in 10..11) return ""
        val normalized = normalizeRuPhoneForApi(digits)
        if (normalized.length != 11 || normalized.first() != '7') return ""
        return applyRuPhoneMask(normalized)
    }

    /**
     * An HttpException status of 400 to 403 means invalid credentials. Errors of any type whose
     * text is "400" or starts with "HTTP 400", "HTTP 401" or "HTTP 403" get the same message.
     */
    private fun signInErrorMessage(error: Throwable): String {
        val app = getApplication<Application>()
        val statusCode = (error as? HttpException)?.code()
        if (statusCode in 400..403) {
            return app.getString(R.string.auth_invalid_credentials)
        }
        val message = error.message?.trim().orEmpty()
        if (message == "400" || message.startsWith("HTTP 400") || message.startsWith("HTTP 401") || message.startsWith("HTTP 403")) {
            return app.getString(R.string.auth_invalid_credentials)
        }
        // Any other HTTP failure hides the server text behind the generic message, while non-HTTP
        // errors show their own message unless it is blank.
        if (error is HttpException) {
            return app.getString(R.string.failed_sign_in)
        }
        return message.ifBlank { app.getString(R.string.failed_sign_in) }
    }

    private fun registrationErrorMessage(error: Throwable): String {
        val app = getApplication<Application>()
        val message = error.message?.trim().orEmpty()
        val lower = message.lowercase()
        // A message over 80 characters containing any of these phrases is returned exactly as
        // received. Otherwise the next check may replace it with the generic user-exists string.
        if (message.length > 80 && (
                lower.contains("\u0443\u0436\u0435 \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d") ||
                    lower.contains("\u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432") ||
                    lower.contains("\u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c")
                )
        ) {
            return message
        }
        if (lower.contains("\u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442") || lower.contains("\u0443\u0436\u0435 \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440")) {
            return app.getString(R.string.registration_user_exists)
        }
        val isEmptyOrBareStatus = message.isEmpty() ||
            message == "400" ||
            message == "422" ||
            message.startsWith("HTTP 400") ||
            message.startsWith("HTTP 422")
        // Inside this branch the message is empty or a bare status. An HttpException coded 400 to
        // 422 gives invalid fields. An empty message from any other error gives
        // failed_registration, and a bare status text from a non-HTTP error gives invalid fields.
        if (isEmptyOrBareStatus) {
            if ((error as? HttpException)?.code() in 400..422) {
                return app.getString(R.string.registration_invalid_fields)
            }
            if (message != "400" && message != "422" &&
                !message.startsWith("HTTP 400") && !message.startsWith("HTTP 422")
            ) {
                return message.ifBlank { app.getString(R.string.failed_registration) }
            }
            return app.getString(R.string.registration_invalid_fields)
        }
        // Any other non-empty message is shown to the user verbatim.
        return message
    }

    private fun isValidRegistrationEmail(email: String): Boolean {
        // matches() requires the whole string to fit the pattern, so trailing text after a valid
        // address fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
