/*
 * Renders a registration form whose phone and email values live in the caller's AuthUiState and
 * are sent back through callbacks, while the two consent checkboxes are kept only in this
 * composable's saved state. The phone field keeps a local TextFieldValue so the cursor position
 * survives edits, and an effect copies state.phone back into it whenever the caller rewrites the
 * text. Register is enabled only when both consents are ticked, the phone has eleven digits, the
 * email is non-blank and no request is loading. When state.registrationResult becomes non-null,
 * the success text appears and onRegistrationSuccess runs after a 1.5 second delay.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.AuthUiState
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.RegistrationLegalCheckboxRow
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

@Composable
fun RegistrationScreen(
    contentPadding: PaddingValues,
    state: AuthUiState,
    onUpdatePhone: (String) -> Unit,
    onUpdateEmail: (String) -> Unit,
    onRegister: () -> Unit,
    onRegistrationSuccess: () -> Unit,
    onBack: () -> Unit
) {
    // The consent flags use rememberSaveable, so they survive configuration changes. They are not
    // part of AuthUiState, so the caller can neither read nor reset them.
    var privacyAccepted by rememberSaveable { mutableStateOf(false) }
    var policyAccepted by rememberSaveable { mutableStateOf(false) }

    // TextFieldValue.Saver saves the selection together with the text. The initial cursor sits at
    // the end of state.phone: for "+7 900" the range is 6..6.
    var phoneField by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(state.phone, TextRange(state.phone.length)))
    }

    // Only digits are counted, so formatting characters do not matter: "+7 (900) 123-45-67" gives
    // 11 and passes the button check below.
    val phoneDigitCount = state.phone.count { it.isDigit() }

    // Keep the local field in sync when the phone is changed from outside (e.g. formatting)
    LaunchedEffect(state.phone) {
        // The text is compared first because onValueChange has already set phoneField to the typed
        // text, so ordinary typing skips the reset. Only a rewrite from outside moves the cursor
        // to the end.
        if (phoneField.text != state.phone) {
            phoneField = TextFieldValue(state.phone, TextRange(state.phone.length))
        }
    }

    // Let the success message stay visible briefly before leaving the screen
    LaunchedEffect(state.registrationResult) {
        // The effect restarts whenever the result changes, and leaving the screen cancels it, so a
        // pending navigation is dropped if the screen is left before the delay ends. A null result
        // does nothing.
        if (state.registrationResult != null) {
            delay(1500)
            onRegistrationSuccess()
        }
    }

    // Loading also disables the button, so a second registration request cannot start while one is
    // running.
    val isButtonEnabled = privacyAccepted && policyAccepted && phoneDigitCount == 11 && state.email.isNotBlank() && !state.isLoading

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        GuestTopBar(stringResource(R.string.registration), onBack)

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(UiDimens.Space16)
        ) {
            // The local value is updated first so the cursor and selection follow the user. The
            // plain text is then passed to the caller, which may reformat it and trigger the sync
            // effect above.
            OutlinedTextField(
                value = phoneField,
                onValueChange = {
                    phoneField = it
                    onUpdatePhone(it.text)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.phone)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true
            )

            Spacer(modifier = Modifier.height(UiDimens.Space12))
            // Email has no local copy: the field shows state.email directly, so typed characters
            // appear only after the caller updates the state.
            OutlinedTextField(
                value = state.email,
                onValueChange = onUpdateEmail,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.registration_email_label)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true
            )

            Spacer(modifier = Modifier.height(UiDimens.Space16))

            // Each consent row only toggles its own local flag. Both flags must be true for the
            // button to be enabled.
            RegistrationLegalCheckboxRow(
                checked = privacyAccepted,
                onCheckedChange = { privacyAccepted = it },
                textPrefix = stringResource(R.string.registration_consent_prefix),
                linkText = stringResource(R.string.pd_link_consent_title),
                linkUrl = "https://docs.google.com/gview?embedded=1&url=https://utility-docs.example/soglasie.pdf"
            )

            Spacer(modifier = Modifier.height(UiDimens.Space8))
            RegistrationLegalCheckboxRow(
                checked = policyAccepted,
                onCheckedChange = { policyAccepted = it },
                textPrefix = stringResource(R.string.registration_policy_prefix),
                linkText = stringResource(R.string.pd_link_policy_title),
                linkUrl = "https://docs.google.com/gview?embedded=1&url=https://utility-docs.example/politika.pdf"
            )

            Spacer(modifier = Modifier.height(UiDimens.Space12))
            Text(
                stringResource(R.string.registration_tooltip),
                color = AppUiColors.Gray,
                style = MaterialTheme.typography.bodyMedium
            )

            // The server message is shown when present. If the message is null, the default
            // success string is shown instead.
            if (state.registrationResult != null) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                Text(
                    state.registrationResult.message ?: stringResource(R.string.registration_success_default),
                    color = MaterialTheme.colorScheme.primary
                )
            }

            // A blank error is hidden. A result and an error can be shown at the same time if both
            // are set.
            if (!state.errorText.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                Text(state.errorText, color = MaterialTheme.colorScheme.error)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = UiDimens.Space16)
                .padding(bottom = UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space8)
        ) {
            // While loading, a spinner appears above the button and the button label switches to
            // the loading text.
            if (state.isLoading) {
                CircularProgressIndicator()
            }

            AnimatedActionButton(
                text = if (state.isLoading) stringResource(R.string.registration_loading) else stringResource(R.string.registration_action),
                enabled = isButtonEnabled,
                onClick = {
                    if (privacyAccepted && policyAccepted && phoneDigitCount == 11 && state.email.isNotBlank()) {
                        // The click handler repeats the enabling checks except isLoading, so
                        // blocking clicks during loading relies only on the enabled flag.
                        onRegister()
                    }
                }
            )
        }
    }
}
