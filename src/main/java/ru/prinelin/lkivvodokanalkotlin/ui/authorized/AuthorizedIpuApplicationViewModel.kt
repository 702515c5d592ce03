/*
 * Backs a meter (IPU) application form. All form fields live in one immutable state exposed as a
 * StateFlow. init loads the user's accounts and meters, and submit validates the form and then
 * sends it as either an acceptance or a verification request, depending on the mode. Each field
 * edit clears the info and error text so that stale messages disappear. setUser can prefill the
 * phone at any time but never overwrites a phone the user already typed.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AuthorizedRepository
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppDateTimeFormats
import ru.prinelin.lkivvodokanalkotlin.ui.components.applyRuPhoneMask
import ru.prinelin.lkivvodokanalkotlin.ui.components.normalizeRuPhoneForApi

class AuthorizedIpuApplicationViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()

    private val _state = MutableStateFlow(AuthorizedIpuApplicationState())
    val state: StateFlow<AuthorizedIpuApplicationState> = _state.asStateFlow()

    fun setUser(user: UserDto?) {
        val phone = applyRuPhoneMask(user?.phone.orEmpty())
        // Prefill the phone only when the user hasn't entered one yet
        if (phone.isNotBlank() && state.value.phoneNumber.isBlank()) {
            _state.update { it.copy(phoneNumber = phone) }
        }
    }

    fun init(mode: IpuFormMode) {
        // Calling again with the same mode after accounts have loaded keeps the form as it is. A
        // new mode, or an empty account list, resets every field (the phone included) and reloads.
        if (_state.value.accounts.isNotEmpty() && _state.value.mode == mode) return
        _state.value = AuthorizedIpuApplicationState(mode = mode)
        loadAccountsAndMeters()
    }

    fun updateSelectedAccount(number: String) {
        _state.update {
            it.copy(
                selectedAccountNumber = number,
                selectedMeterNumber = if (number == it.selectedAccountNumber) it.selectedMeterNumber else "",
                infoText = null,
                errorText = null,
                highlightRequiredFields = false
            )
        }
    }

    fun updateAccountNumberInput(value: String) {
        _state.update { it.copy(selectedAccountNumber = value, infoText = null, errorText = null, highlightRequiredFields = false) }
    }

    fun updateSelectedMeter(number: String) {
        _state.update { it.copy(selectedMeterNumber = number, infoText = null, errorText = null) }
    }

    fun updatePhone(value: String) {
        _state.update {
            it.copy(phoneNumber = applyRuPhoneMask(value), infoText = null, errorText = null, highlightRequiredFields = false)
        }
    }

    fun updateDate(value: LocalDate) {
        _state.update { it.copy(visitDate = value, infoText = null, errorText = null) }
    }

    fun updateTime(value: LocalTime) {
        _state.update { it.copy(visitTime = value, infoText = null, errorText = null) }
    }

    fun updateMessage(value: String) {
        _state.update { it.copy(message = value, infoText = null, errorText = null) }
    }

    fun submit() {
        val current = state.value
        val accountNumber = current.selectedAccountNumber.trim()
        val phone = normalizeRuPhoneForApi(current.phoneNumber)

        // Missing fields are checked first, so an empty phone gets the required-fields message
        // rather than the invalid-phone one.
        if (accountNumber.isBlank() || phone.isBlank()) {
            _state.update {
                it.copy(
                    errorText = getApplication<Application>().getString(R.string.required_fields_missing),
                    highlightRequiredFields = true
                )
            }
            return
        }
        // The normalized phone must be exactly 11 characters and start with '7'. For example, a
        // 10-character result fails here.
        if (phone.length != 11 || phone.first() != '7') {
            _state.update {
                it.copy(
                    errorText = getApplication<Application>().getString(R.string.invalid_phone_number),
                    highlightRequiredFields = true
                )
            }
            return
        }

        // The date and the time are joined by one space using the shared app formats. This string
        // is what the repository receives as the date.
        val visitDateTime = "${current.visitDate.format(AppDateTimeFormats.date)} ${current.visitTime.format(AppDateTimeFormats.time)}"

        // Validation runs before the coroutine starts, so isLoading is set only when a request is
        // actually sent. The snapshot in current is what gets sent, even if fields change while
        // the request is running.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, infoText = null, errorText = null, highlightRequiredFields = false) }
            val result = if (current.mode == IpuFormMode.IPU_ACCEPTANCE) {
                repository.ipuAcceptance(
                accountNumber = accountNumber,
                meterNumber = null,
                phoneNumber = phone,
                date = visitDateTime,
                message = current.message.trim()
                )
            } else {
                repository.ipuVerification(
                accountNumber = accountNumber,
                meterNumber = null,
                phoneNumber = phone,
                date = visitDateTime,
                message = current.message.trim()
                )
            }
            // On failure, the exception's own message is shown when it has one. Otherwise a
            // localized fallback is used.
            result.fold(
                onSuccess = { successText ->
                    _state.update { it.copy(isLoading = false, infoText = successText, highlightRequiredFields = false) }
                },
                onFailure = { error ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorText = error.message ?: getApplication<Application>().getString(R.string.failed_send_application)
                        )
                    }
                }
            )
        }
    }

    private fun loadAccountsAndMeters() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorText = null) }
            val accountsResult = repository.getAccounts()
            // If loading accounts fails, the list is empty, and meters are then requested for an
            // empty list of numbers.
            val accounts = accountsResult.getOrDefault(emptyList())
            val meterResult = repository.getMetersByAccounts(accounts.mapNotNull { it.number })
            val meters = meterResult.getOrDefault(emptyList())
            // An account is preselected only when exactly one exists. Otherwise the selection is
            // set to empty, replacing anything chosen while loading.
            val defaultAccount = if (accounts.size == 1) accounts.first().number.orEmpty() else ""
            _state.update {
                it.copy(
                    isLoading = false,
                    accounts = accounts,
                    meters = meters,
                    selectedAccountNumber = defaultAccount,
                    errorText = accountsResult.exceptionOrNull()?.message
                        ?: meterResult.exceptionOrNull()?.message,
                )
            }
        }
    }
}
