/*
 * Renders the form for submitting an IPU application for a signed-in user, with the title chosen
 * by the form mode. The screen reads a single state object from AuthorizedIpuApplicationViewModel
 * and draws every field from it. Each edit is sent back through a matching view model update call,
 * and the send button calls submit. Two effects run before the form is useful: init with the mode,
 * and setUser with the current user. The phone field keeps its own text-and-cursor value and syncs
 * it with the view model's phone.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.LocalDate
import java.time.LocalTime
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedIpuApplicationViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.IpuFormMode
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppDateTimeFormats
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.LegacyMenuRow
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer

/**
 * Builds the dropdown text as number, then account name when present; a null number becomes empty,
 * e.g. "123" with name " Home " gives "123 — Home", and with no name just "123".
 */
private fun accountDropdownLabel(account: AccountDto): String {
    val num = account.number.orEmpty()
    val name = account.name?.trim().orEmpty()
    return if (name.isEmpty()) num else "$num — $name"
}

/**
 * Chooses the account widget by list size. With more than one account it shows a read-only
 * dropdown that reports the chosen number through onSelectAccount. With exactly one it shows
 * selectedAccountNumber read-only, so nothing here can change it. With none it shows a free-text
 * field whose edits go to onManualAccountChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun IpuPersonalAccountField(
    accounts: List<AccountDto>,
    selectedAccountNumber: String,
    highlightRequiredFields: Boolean,
    onSelectAccount: (String) -> Unit,
    onManualAccountChange: (String) -> Unit,
) {
    val personalAccountLabel = stringResource(R.string.personal_account_required_label)
    // One colour set is shared by all three branches, so the error border and label look the same
    // whichever widget is shown.
    val outlinedColors = OutlinedTextFieldDefaults.colors(
        errorCursorColor = AppUiColors.Geraldine,
        errorBorderColor = AppUiColors.Geraldine,
        errorLabelColor = AppUiColors.Geraldine,
    )
    when {
        accounts.size > 1 -> {
            // This expanded flag is remembered only inside this branch, so if the list drops to
            // one account and grows back, the menu starts closed.
            var expanded by remember { mutableStateOf(false) }
            // A selected number that matches no account, such as a blank one before any choice,
            // leaves displayValue empty.
            val selected = accounts.find { it.number == selectedAccountNumber }
            val displayValue = selected?.let { accountDropdownLabel(it) } ?: ""
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = it },
            ) {
                OutlinedTextField(
                    value = displayValue,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(personalAccountLabel) },
                    placeholder = if (selectedAccountNumber.isBlank()) {
                        { Text("Выберите лицевой счет") }
                    } else null,
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                    },
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true)
                        .fillMaxWidth(),
                    isError = highlightRequiredFields,
                    colors = outlinedColors,
                    singleLine = true,
                )
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                ) {
                    accounts.forEach { acc ->
                        val number = acc.number ?: ""
                        // Accounts with a null or blank number get no menu item, so choosing from
                        // the menu never sends an empty number.
                        if (number.isBlank()) return@forEach
                        DropdownMenuItem(
                            text = { Text(accountDropdownLabel(acc)) },
                            onClick = {
                                onSelectAccount(number)
                                expanded = false
                            },
                        )
                    }
                }
            }
        }
        accounts.size == 1 -> {
            OutlinedTextField(
                value = selectedAccountNumber,
                onValueChange = {},
                label = { Text(personalAccountLabel) },
                readOnly = true,
                isError = highlightRequiredFields,
                colors = outlinedColors,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        else -> {
            // With no accounts loaded, the user types the number by hand and every keystroke goes
            // to the view model.
            OutlinedTextField(
                value = selectedAccountNumber,
                onValueChange = onManualAccountChange,
                label = { Text(personalAccountLabel) },
                isError = highlightRequiredFields,
                colors = outlinedColors,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }

    }
}

@Composable
fun AuthorizedIpuApplicationScreen(
    contentPadding: PaddingValues,
    mode: IpuFormMode,
    user: UserDto?,
    onBack: () -> Unit,
    vm: AuthorizedIpuApplicationViewModel = viewModel(),
) {
    // Runs init on first composition and again only when mode changes, not on ordinary
    // recompositions.
    LaunchedEffect(mode) {
        vm.init(mode)
    }

    // Pass the user to the view model whenever the user's phone changes.
    LaunchedEffect(user?.phone) {
        vm.setUser(user)
    }

    val ui by vm.state.collectAsStateWithLifecycle()
    // Holding a TextFieldValue rather than a plain string keeps the cursor and selection. The
    // Saver keeps them across configuration changes, and the cursor starts at the end of the text.
    var phoneValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(ui.phoneNumber, TextRange(ui.phoneNumber.length)))
    }
    // Copies a phone set by the view model, for example after setUser, into the local value. The
    // inequality check means typing "5" mid-number, which the view model stores unchanged, does
    // not jump the cursor to the end.
    LaunchedEffect(ui.phoneNumber) {
        if (phoneValue.text != ui.phoneNumber) {
            phoneValue = TextFieldValue(ui.phoneNumber, TextRange(ui.phoneNumber.length))
        }
    }

    // Every mode other than IPU_ACCEPTANCE gets the reconciliation title.
    val titleRes = if (mode == IpuFormMode.IPU_ACCEPTANCE) {
        R.string.ipu_screen_title_acceptance
    } else {
        R.string.ipu_screen_title_reconciliation
    }

    // A field is marked red only after the view model raises highlightRequiredFields and the field
    // is still blank. Filling it clears the red even while the flag stays set.
    val showAccountError = ui.highlightRequiredFields && ui.selectedAccountNumber.isBlank()
    val showPhoneError = ui.highlightRequiredFields && ui.phoneNumber.isBlank()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .background(AppUiColors.White),
    ) {
        AuthorizedTopBar(
            title = stringResource(titleRes),
            onBack = onBack,
        )

        // weight(1f) gives the scrolling form all height left over, so the notice and button
        // column below stays pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = UiDimens.Space16, vertical = UiDimens.Space10),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        ) {
            IpuPersonalAccountField(
                accounts = ui.accounts,
                selectedAccountNumber = ui.selectedAccountNumber,
                highlightRequiredFields = showAccountError,
                onSelectAccount = vm::updateSelectedAccount,
                onManualAccountChange = vm::updateAccountNumberInput,
            )

            OutlinedTextField(
                value = phoneValue,
                onValueChange = {
                    phoneValue = it
                    vm.updatePhone(it.text)
                },
                label = { Text("Телефон*") },
                isError = showPhoneError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    errorCursorColor = AppUiColors.Geraldine,
                    errorBorderColor = AppUiColors.Geraldine,
                    errorLabelColor = AppUiColors.Geraldine,
                ),
                modifier = Modifier.fillMaxWidth(),
            )

            // Visit date and time are picked in the platform dialogs and shown in the app formats.
            val context = LocalContext.current
            LegacyMenuRow(
                stringResource(R.string.ipu_visit_date),
                subtitle = ui.visitDate.format(AppDateTimeFormats.date),
                onClick = {
                    DatePickerDialog(
                        context,
                        { _, year, month, day -> vm.updateDate(LocalDate.of(year, month + 1, day)) },
                        ui.visitDate.year, ui.visitDate.monthValue - 1, ui.visitDate.dayOfMonth,
                    ).show()
                },
            )
            LegacyMenuRow(
                stringResource(R.string.ipu_visit_time),
                subtitle = ui.visitTime.format(AppDateTimeFormats.time),
                onClick = {
                    TimePickerDialog(
                        context,
                        { _, hour, minute -> vm.updateTime(LocalTime.of(hour, minute)) },
                        ui.visitTime.hour, ui.visitTime.minute, true,
                    ).show()
                },
            )

            // The message field reads ui.message directly, with no local cursor state, unlike the
            // phone field.
            OutlinedTextField(
                value = ui.message,
                onValueChange = vm::updateMessage,
                label = { Text("Сообщение (необязательно)") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                minLines = 3,
            )

            // The spinner sits inside the scrolling column, below the message field, while a
            // request is running.
            if (ui.isLoading) {
                CircularProgressIndicator(
                    color = AppUiColors.ScienceBlue,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }

            // A blank error string is treated like null and shows nothing. The info text below
            // follows the same rule.
            ui.errorText?.takeIf { it.isNotBlank() }?.let { errText ->
                Text(
                    text = errText,
                    color = AppUiColors.Geraldine,
                )
            }

            ui.infoText?.takeIf { it.isNotBlank() }?.let { txt ->
                Text(
                    text = txt,
                    color = AppUiColors.Biscay,
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = UiDimens.Space16, vertical = UiDimens.Space10),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        ) {
            // Notice from specialist.
            Text(
                text = stringResource(R.string.ipu_specialist_notice),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
                color = AppUiColors.Biscay,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppUiColors.Zumthor)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
            // While isLoading is true the button is disabled and reads the sending label, so
            // submit cannot be called a second time during a request.
            AnimatedActionButton(
                text = stringResource(if (ui.isLoading) R.string.sending else R.string.send),
                onClick = vm::submit,
                enabled = !ui.isLoading,
            )
            // Adds a small extra gap under the button on top of the column's spacing.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
