/*
 * Backs the meter-readings form for guests who are not logged in. Field setters store input and
 * clear earlier messages. send checks a snapshot of the fields and, if the check fails, sets
 * errorText and stops. If it passes, a coroutine raises isLoading, submits through the repository,
 * and stores the server message or an error.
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
import ru.prinelin.lkivvodokanalkotlin.ui.components.applyRuPhoneMask
import ru.prinelin.lkivvodokanalkotlin.ui.components.normalizeRuPhoneForApi

class GuestIndicationsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GuestRepository()

    private val _state = MutableStateFlow(GuestIndicationsState())
    val state: StateFlow<GuestIndicationsState> = _state.asStateFlow()

    /**
     * Every setter clears infoText and errorText, so old feedback disappears as soon as the user
     * edits any field.
     */
    fun updateFullName(value: String) {
        _state.update { it.copy(fullName = value, infoText = null, errorText = null) }
    }

    fun updatePhone(value: String) {
        // The phone is kept in its masked display form; only send normalizes it for the API.
        _state.update { it.copy(phone = applyRuPhoneMask(value), infoText = null, errorText = null) }
    }

    fun updateMeterNumber(value: String) {
        _state.update { it.copy(meterNumber = value, infoText = null, errorText = null) }
    }

    fun updateMeterValue(value: String) {
        _state.update { it.copy(meterValue = value, infoText = null, errorText = null) }
    }

    fun send() {
        // Validation and the request both use this one snapshot, so edits made while the request
        // runs are not sent.
        val current = state.value
        val phone = normalizeRuPhoneForApi(current.phone)
        if (current.fullName.isBlank() || phone.isBlank() || current.meterNumber.isBlank() || current.meterValue.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing)) }
            return
        }
        // The normalized phone must be 11 characters starting with 7: 79991234567 passes, while
        // 89991234567 or 7999123456 is rejected.
        if (phone.length != 11 || phone.firstOrNull() != '7') {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.invalid_phone_number)) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorText = null, infoText = null) }
            // Name, meter number and value are trimmed before sending; the phone goes as
            // normalized.
            repository.sendIndicationsNoAuth(
                fullName = current.fullName.trim(),
                phoneNumber = phone,
                meterNumber = current.meterNumber.trim(),
                meterValue = current.meterValue.trim()
            ).onSuccess { message ->
                _state.update { it.copy(isLoading = false, infoText = message) }
            }.onFailure { error ->
                _state.update {
                    // Uses the exception's message when present, otherwise failed_send_readings;
                    // field values stay so the user can retry.
                    it.copy(
                        isLoading = false,
                        errorText = error.message ?: getApplication<Application>().getString(R.string.failed_send_readings)
                    )
                }
            }
        }
    }
}
