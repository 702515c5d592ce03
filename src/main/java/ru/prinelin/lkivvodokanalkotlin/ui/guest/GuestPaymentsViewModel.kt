/*
 * Drives a guest payment form whose whole state lives in one StateFlow of GuestPaymentsState. On
 * creation it loads the payment purposes and picks a default purpose code, and the setters replace
 * single fields. pay() first validates the form synchronously, then calls the repository in
 * viewModelScope and stores either the returned link or an error message. Every change goes
 * through update on the same flow, so the UI only has to observe state.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.guest

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.GuestRepository
import ru.prinelin.lkivvodokanalkotlin.data.PaymentPurposeCodes

class GuestPaymentsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GuestRepository()
    /**
     * _state is the only writable copy, and state exposes it read-only.
     */
    private val _state = MutableStateFlow(GuestPaymentsState())
    val state: StateFlow<GuestPaymentsState> = _state.asStateFlow()

    init {
        loadPaymentPurposes()
    }

    // Editing any field drops a previously issued link and error
    fun updateAccountNumber(value: String) = _state.update { it.copy(accountNumber = value, paymentLink = null, errorText = null) }
    fun updatePaymentValue(value: String) = _state.update { it.copy(paymentValue = value, paymentLink = null, errorText = null) }
    fun updateSelectedPurpose(code: String) = _state.update { it.copy(selectedPurposeCode = code, paymentLink = null, errorText = null) }

    /**
     * Drops only the link and keeps the entered fields and any error.
     */
    fun clearLink() = _state.update { it.copy(paymentLink = null) }

    private fun loadPaymentPurposes() {
        viewModelScope.launch {
            // A purpose code the user chose before the list arrived is kept. Otherwise a default
            // is derived from the codes of the loaded purposes, skipping null codes. On failure
            // only errorText is set, with a localized fallback when the exception has no message,
            // and the purpose list stays empty.
            repository.getPaymentPurposes()
                .onSuccess { purposes ->
                    _state.update { current ->
                        current.copy(
                            paymentPurposes = purposes,
                            selectedPurposeCode = if (current.selectedPurposeCode.isNotBlank()) {
                                current.selectedPurposeCode
                            } else {
                                PaymentPurposeCodes.defaultCode(purposes.mapNotNull { it.code })
                            }
                        )
                    }
                }
                .onFailure { e -> _state.update { it.copy(errorText = e.message ?: getApplication<Application>().getString(R.string.failed_load_payment_purposes)) } }
        }
    }

    fun pay() {
        // The request below sends this snapshot's values even if fields are edited while it runs.
        val current = state.value
        if (current.accountNumber.isBlank() || current.paymentValue.isBlank() || current.selectedPurposeCode.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing)) }
            return
        }
        // A comma is accepted as the decimal separator
        val amount = current.paymentValue.replace(',', '.').trim().toDoubleOrNull()
        // For example, " 150,5 " becomes 150.5, but "1 234,5" fails to parse because of the inner
        // space. Zero and negative amounts are rejected too.
        if (amount == null || amount <= 0.0) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.payment_amount_must_be_positive)) }
            return
        }
        viewModelScope.launch {
            // Clearing the old link and error first keeps a stale result from showing while the
            // request is in flight.
            _state.update { it.copy(isLoading = true, paymentLink = null, errorText = null) }
            // The amount is always sent with two decimals and a dot, whatever the device locale,
            // so 150.5 is sent as "150.50". The account number is trimmed.
            repository.accountPayNoAuth(
                current.accountNumber.trim(),
                String.format(Locale.US, "%.2f", amount),
                current.selectedPurposeCode
            ).onSuccess { link ->
                _state.update { it.copy(isLoading = false, paymentLink = link) }
            }.onFailure { e ->
                _state.update { it.copy(isLoading = false, errorText = e.message ?: getApplication<Application>().getString(R.string.failed_pay)) }
            }
        }
    }
}
