/*
 * Holds, as one immutable value, what the authorized IPU application form shows: mode, loaded
 * accounts and meters, the user's choices and inputs, and the loading, info, error and highlight
 * flags.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.authorized

import java.time.LocalDate
import java.time.LocalTime
import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MeterDto
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppDateTimeFormats

/**
 * The visitDate default reads LocalDate.now() whenever a state is built without a date, so each
 * new state starts at today plus the offset, while copy() keeps the earlier date.
 */
data class AuthorizedIpuApplicationState(
    val mode: IpuFormMode = IpuFormMode.IPU_ACCEPTANCE,
    val accounts: List<AccountDto> = emptyList(),
    val meters: List<MeterDto> = emptyList(),
    val selectedAccountNumber: String = "",
    val selectedMeterNumber: String = "",
    val phoneNumber: String = "",
    val visitDate: LocalDate = LocalDate.now().plusDays(AppDateTimeFormats.VisitDateOffsetDays),
    val visitTime: LocalTime = LocalTime.of(AppDateTimeFormats.VisitDefaultHour, AppDateTimeFormats.VisitDefaultMinute),
    val message: String = "",
    val isLoading: Boolean = false,
    val infoText: String? = null,
    val errorText: String? = null,
    val highlightRequiredFields: Boolean = false,
)
