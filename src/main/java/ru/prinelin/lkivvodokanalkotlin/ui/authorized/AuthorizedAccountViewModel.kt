/*
 * Drives the authorized account screen by keeping one AuthorizedAccountState in a StateFlow and
 * replacing it with copies as input changes and repository calls finish. init resets the state for
 * an account and starts load, which fetches account info, meters, purposes, three-year histories
 * and the first receipt page one after another, then merges them in a single update. pay and
 * sendMeterValue check form fields before launching a request. loadMoreReceipts appends further
 * pages, using the number of receipts already held as the offset. Outcomes reach the UI through
 * paymentLink, infoText, errorText and receiptsError rather than thrown exceptions.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AuthorizedRepository
import ru.prinelin.lkivvodokanalkotlin.data.PaymentPurposeCodes
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppDateTimeFormats

/** Приводит сумму к виду «0.00»; пустая, нечисловая или неположительная сумма даёт пустую строку. */
private fun normalizePaymentAmountPrefill(raw: String): String {
    // Accepts a decimal comma, so " 1234,5 " becomes "1234.5" and is formatted as "1234.50".
    val normalized = raw.replace(',', '.').trim()
    if (normalized.isEmpty()) return ""
    val amount = normalized.toDoubleOrNull() ?: return ""
    if (amount <= 0.0) return ""
    // Locale.US keeps a dot as the separator whatever the device locale is.
    return String.format(Locale.US, "%.2f", amount)
}

class AuthorizedAccountViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AuthorizedRepository()

    /**
     * Only this class writes _state. Callers see the read-only state view.
     */
    private val _state = MutableStateFlow(AuthorizedAccountState())
    val state: StateFlow<AuthorizedAccountState> = _state.asStateFlow()

    fun init(accountNumber: String) {
        // Skips the reload when this account is already loaded. A null accountInfo lets the call
        // load again.
        if (state.value.accountNumber == accountNumber && state.value.accountInfo != null) return
        // Replaces the whole state, dropping inputs, lists and messages from any earlier account.
        // It must run before load, because load reads accountNumber from the state.
        _state.value = AuthorizedAccountState(accountNumber = accountNumber)
        load()
    }

    fun updatePaymentValue(value: String) {
        // Editing the amount clears both messages, so old feedback does not stay next to changed
        // input.
        _state.update { it.copy(paymentValue = value, errorText = null, infoText = null) }
    }

    fun updateSelectedPurpose(value: String) {
        // Unlike the text fields, changing the selection clears only errorText and keeps infoText.
        _state.update { it.copy(selectedPurposeCode = value, errorText = null) }
    }

    fun updateSelectedMeter(value: String) {
        _state.update { it.copy(selectedMeterNumber = value, errorText = null) }
    }

    fun updateMeterValue(value: String) {
        _state.update { it.copy(meterValue = value, errorText = null, infoText = null) }
    }

    fun clearPaymentLink() {
        _state.update { it.copy(paymentLink = null) }
    }

    fun dismissReadingsFeedback() {
        _state.update { it.copy(infoText = null, errorText = null) }
    }

    fun pay() {
        // Validation works on a snapshot. The coroutine sends these captured values even if fields
        // change while the request runs.
        val current = state.value
        if (current.paymentValue.isBlank() || current.selectedPurposeCode.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing)) }
            return
        }
        // Uses the same comma-tolerant parsing as the prefill, so "12,3" is sent as "12.30".
        val amount = current.paymentValue.replace(',', '.').trim().toDoubleOrNull()
        if (amount == null || amount <= 0.0) {
            _state.update {
                it.copy(
                    errorText = getApplication<Application>().getString(R.string.payment_amount_must_be_positive),
                )
            }
            return
        }

        viewModelScope.launch {
            // Clears the previous link before the request, so a failed payment leaves no old link
            // behind.
            _state.update { it.copy(isLoading = true, errorText = null, paymentLink = null) }
            repository.accountPay(
                current.accountNumber,
                String.format(Locale.US, "%.2f", amount),
                current.selectedPurposeCode,
            ).onSuccess { link -> _state.update { it.copy(isLoading = false, paymentLink = link) } }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorText = error.message ?: getApplication<Application>().getString(R.string.failed_pay),
                        )
                    }
                }
        }
    }

    fun sendMeterValue() {
        val current = state.value
        // Only presence is checked here. The reading is sent trimmed but unparsed.
        if (current.selectedMeterNumber.isBlank() || current.meterValue.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.required_fields_missing)) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorText = null, infoText = null) }
            repository.setAccountValue(
                current.accountNumber,
                current.selectedMeterNumber,
                current.meterValue.trim(),
            ).onSuccess { count ->
                _state.update {
                    it.copy(
                        isLoading = false,
                        infoText = getApplication<Application>().getString(
                            if (count > 0) {
                                R.string.readings_sent_success
                            } else {
                                R.string.no_updated_readings
                            },
                        ),
                    )
                }
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorText = error.message
                            ?: getApplication<Application>().getString(R.string.failed_send_readings),
                    )
                }
            }
        }
    }

    /**
     * Because load fills the selected purpose, meter and amount only when they are blank, a
     * refresh keeps what the user chose or typed.
     */
    fun refresh() = load()

    fun loadMoreReceipts() {
        val current = state.value
        // Blocks paging before an account is set and while another page request is running.
        if (current.accountNumber.isBlank() || current.receiptsLoadingMore) return
        // With an empty list the first page is fetched even when hasMore is false, so this call
        // also retries after a failed initial load.
        if (current.receipts.isNotEmpty() && !current.receiptsHasMore) return

        viewModelScope.launch {
            _state.update { it.copy(receiptsLoadingMore = true, receiptsError = null) }
            // The offset equals the number of receipts already held, so 20 loaded receipts give
            // offset 20 and an empty list gives 0.
            val offset = if (current.receipts.isEmpty()) 0 else current.receipts.size
            repository.getReceipts(current.accountNumber, offset)
                .onSuccess { page ->
                    _state.update {
                        // Merges into the receipts current at update time. A page fetched at
                        // offset 0 replaces the list instead of being appended.
                        val merged = if (offset == 0) page.items else (it.receipts + page.items)
                        it.copy(
                            receipts = merged,
                            receiptsHasMore = page.hasMore,
                            receiptsLoadingMore = false,
                            receiptsError = null,
                        )
                    }
                }
                .onFailure { err ->
                    _state.update {
                        // A failure keeps the loaded receipts and hasMore, so a later call can
                        // retry the same offset.
                        it.copy(
                            receiptsLoadingMore = false,
                            receiptsError = err.message
                                ?: getApplication<Application>().getString(R.string.receipts_load_failed),
                        )
                    }
                }
        }
    }

    private fun load() {
        val accountNumber = state.value.accountNumber
        if (accountNumber.isBlank()) return
        viewModelScope.launch {
            // Setting receiptsHasMore to false stops loadMoreReceipts from appending to the old
            // list while the reload runs.
            _state.update { it.copy(isLoading = true, errorText = null, receiptsHasMore = false, receiptsError = null) }
            // Each call returns a Result, so one failed request does not stop the ones after it.
            val accountInfoResult = repository.getAccountInfo(accountNumber)
            val metersResult = repository.getMetersByAccount(accountNumber)
            val purposesResult = repository.getPaymentPurposes()
            val today = LocalDate.now()
            // The history window runs from three years ago up to today, written in the app's date
            // format.
            val fromDate = today.minusYears(3)
            val fromStr = fromDate.format(AppDateTimeFormats.date)
            val toStr = today.format(AppDateTimeFormats.date)
            val paymentHistoryResult = repository.currentHistoryPayment(accountNumber, fromStr, toStr)
            val valueHistoryResult = repository.currentHistoryValue(accountNumber, fromStr, toStr)
            val receiptsResult = repository.getReceipts(accountNumber, 0)

            val accountInfo = accountInfoResult.getOrNull()
            // Fall back to the meters embedded in the account info when the meters request yields none
            val meters = metersResult.getOrNull().takeIf { !it.isNullOrEmpty() } ?: accountInfo?.meters.orEmpty()
            val purposes = purposesResult.getOrNull().orEmpty()
            // PaymentPurposeCodes picks the default from the non-null purpose codes only.
            val defaultPurposeCode = PaymentPurposeCodes.defaultCode(purposes.mapNotNull { it.code })
            // Preselects the first meter. With no meters the value is an empty string.
            val selectedMeterNumber = meters.firstOrNull()?.number.orEmpty()

            // Only the first failure message, in this order, is shown. A receipts failure goes to
            // receiptsError instead.
            val partialError = listOfNotNull(
                accountInfoResult.exceptionOrNull()?.message,
                metersResult.exceptionOrNull()?.message,
                purposesResult.exceptionOrNull()?.message,
                paymentHistoryResult.exceptionOrNull()?.message,
                valueHistoryResult.exceptionOrNull()?.message,
            ).firstOrNull()
            val receiptsPage = receiptsResult.getOrNull()
            val receiptsFirstErr = receiptsResult.exceptionOrNull()?.message

            _state.update {
                // Existing selections and the entered amount are kept, and defaults fill only
                // blank fields. For example, an empty amount with debth "350,5" becomes "350.50".
                // isLoading is reset even when every request failed.
                it.copy(
                    isLoading = false,
                    accountInfo = accountInfo,
                    meters = meters,
                    paymentPurposes = purposes,
                    paymentHistory = paymentHistoryResult.getOrNull().orEmpty(),
                    meterHistory = valueHistoryResult.getOrNull().orEmpty(),
                    receipts = receiptsPage?.items.orEmpty(),
                    receiptsHasMore = receiptsPage?.hasMore == true,
                    receiptsLoadingMore = false,
                    receiptsError = receiptsFirstErr,
                    selectedPurposeCode = it.selectedPurposeCode.ifBlank { defaultPurposeCode },
                    selectedMeterNumber = it.selectedMeterNumber.ifBlank { selectedMeterNumber },
                    paymentValue = normalizePaymentAmountPrefill(it.paymentValue.ifBlank { accountInfo?.debth.orEmpty() }),
                    errorText = partialError,
                )
            }
        }
    }
}
