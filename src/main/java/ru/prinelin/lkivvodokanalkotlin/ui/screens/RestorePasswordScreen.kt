/*
 * Renders the password-recovery screen as Compose UI driven by the state flow of
 * RestorePasswordViewModel. The user picks phone or e-mail in a tab row, types a contact and
 * requests a code, and the code and two password fields appear once the state reports codeSent.
 * Every edit is sent to the view model through its update methods, and the screen redraws from the
 * state it gets back; only the contact field's text-and-cursor value and the two visibility
 * toggles are kept locally. When the state carries a password-changed message, the screen waits
 * 1.5 seconds and then calls onRestorePasswordSuccess.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.RestoreContactType
import ru.prinelin.lkivvodokanalkotlin.ui.RestorePasswordViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

@Composable
fun RestorePasswordScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onRestorePasswordSuccess: () -> Unit,
    model: RestorePasswordViewModel = viewModel()
) {
    // Collection runs only while the lifecycle is at least STARTED, so state emitted in the
    // background is picked up on return.
    val state by model.state.collectAsStateWithLifecycle()

    // Keyed on the message, so the effect restarts whenever it changes; a null message does
    // nothing. If the screen leaves composition during the 1500 ms delay, the coroutine is
    // cancelled and the success callback is never called.
    LaunchedEffect(state.passwordChangedMessage) {
        if (state.passwordChangedMessage != null) {
            delay(1500)
            onRestorePasswordSuccess()
        }
    }

    // A TextFieldValue is kept instead of a plain string so the cursor position survives
    // recomposition, and TextFieldValue.Saver keeps text and selection across configuration
    // changes; the cursor starts at the end, e.g. "abc" gives TextRange(3).
    var contactInput by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(text = state.contact, selection = TextRange(state.contact.length)))
    }
    // Copies any change the view model makes to state.contact into the local field. The inequality
    // check skips the echo of the user's own typing, which would otherwise reset the cursor to the
    // end on every keystroke; a changed value is placed with the cursor at its end.
    LaunchedEffect(state.contact) {
        if (contactInput.text != state.contact) {
            contactInput = TextFieldValue(text = state.contact, selection = TextRange(state.contact.length))
        }
    }

    // Visibility toggles are screen-only UI state, saved across configuration changes and never
    // sent to the view model.
    var newPasswordVisible by rememberSaveable { mutableStateOf(false) }
    var confirmPasswordVisible by rememberSaveable { mutableStateOf(false) }

    // Recomputed on each recomposition; for PHONE, "+7 (900) 123-45-67" has 11 digits and enables
    // the code request.
    val canRequestCode = isValidContactInput(state.contact, state.contactType)
    // The Save button needs every field filled, a sent code, no request in flight and no completed
    // change yet.
    val canRestore = state.contact.isNotBlank() &&
        state.codeSent &&
        state.verificationCode.isNotBlank() &&
        state.newPassword.isNotBlank() &&
        state.confirmPassword.isNotBlank() &&
        !state.isLoading &&
        state.passwordChangedMessage == null

    // Top bar, a weighted scrollable form and a bottom action area, inset by contentPadding and
    // the status bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        GuestTopBar(title = stringResource(id = R.string.restore_password_title), onBack = onBack)

        // weight(1f) gives the form the height left after the top bar and bottom area, so the Save
        // button stays on screen while the form scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(UiDimens.Space16)
        ) {
            // PHONE maps to tab 0 and any other type to tab 1; clicks only ask the view model, so
            // the selected tab changes once the new state arrives.
            TabRow(selectedTabIndex = if (state.contactType == RestoreContactType.PHONE) 0 else 1) {
                Tab(
                    selected = state.contactType == RestoreContactType.PHONE,
                    onClick = { model.updateContactType(RestoreContactType.PHONE) },
                    text = { Text(stringResource(id = R.string.phone)) }
                )
                Tab(
                    selected = state.contactType == RestoreContactType.EMAIL,
                    onClick = { model.updateContactType(RestoreContactType.EMAIL) },
                    text = { Text(stringResource(id = R.string.registration_email_label)) }
                )
            }

            Spacer(modifier = Modifier.height(UiDimens.Space12))

            // Each edit updates the local value, selection included, and passes only the text to
            // the view model; label and keyboard type follow the current contact type.
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = contactInput,
                onValueChange = {
                    contactInput = it
                    model.updateContact(it.text)
                },
                label = {
                    Text(
                        text = stringResource(
                            id = if (state.contactType == RestoreContactType.PHONE) {
                                R.string.phone
                            } else {
                                R.string.registration_email_label
                            }
                        )
                    )
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = if (state.contactType == RestoreContactType.PHONE) {
                        KeyboardType.Phone
                    } else {
                        KeyboardType.Email
                    }
                )
            )

            Spacer(modifier = Modifier.height(UiDimens.Space12))
            // Stays enabled after a code is sent, so the code can be requested again until the
            // password is changed.
            AnimatedActionButton(
                text = stringResource(id = R.string.get_code),
                onClick = { model.sendCode() },
                enabled = canRequestCode && !state.isLoading && state.passwordChangedMessage == null
            )

            // These fields bind directly to the view model's strings, with no local TextFieldValue
            // as the contact field has.
            if (state.codeSent) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.verificationCode,
                    onValueChange = model::updateVerificationCode,
                    label = { Text(stringResource(id = R.string.verification_code)) },
                    singleLine = true
                )

                Spacer(modifier = Modifier.height(UiDimens.Space12))
                // The toggle switches between masked and plain text; the icon shows VisibilityOff
                // while the password is visible.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.newPassword,
                    onValueChange = model::updateNewPassword,
                    label = { Text(stringResource(id = R.string.new_password)) },
                    singleLine = true,
                    visualTransformation = if (newPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        IconButton(onClick = { newPasswordVisible = !newPasswordVisible }) {
                            Icon(
                                imageVector = if (newPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = null
                            )
                        }
                    }
                )

                Spacer(modifier = Modifier.height(UiDimens.Space12))
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.confirmPassword,
                    onValueChange = model::updateConfirmPassword,
                    label = { Text(stringResource(id = R.string.confirm_password)) },
                    singleLine = true,
                    visualTransformation = if (confirmPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        IconButton(onClick = { confirmPasswordVisible = !confirmPasswordVisible }) {
                            Icon(
                                imageVector = if (confirmPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = null
                            )
                        }
                    }
                )
            }

            // While a success message is shown, the info text below is hidden; error text is shown
            // either way.
            if (state.passwordChangedMessage != null) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                Text(
                    text = state.passwordChangedMessage.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // The safe call with == true treats both null and blank text as absent.
            if (state.infoText?.isNotBlank() == true && state.passwordChangedMessage == null) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                Text(
                    text = state.infoText.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppUiColors.Biscay
                )
            }
            // Null or blank error text shows nothing.
            if (state.errorText?.isNotBlank() == true) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                Text(
                    text = state.errorText.orEmpty(),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }

        // Sits outside the scrolling form and above the navigation bar, so its contents are always
        // visible.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = UiDimens.Space16)
                .padding(bottom = UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Shown for any loading state, whether a code request or a password change is running.
            if (state.isLoading) {
                CircularProgressIndicator()
            }
            // Visible from the sent code until success; the label switches to the saving text
            // while loading, when canRestore already disables the button.
            if (state.codeSent && state.passwordChangedMessage == null) {
                AnimatedActionButton(
                    text = stringResource(id = if (state.isLoading) R.string.saving else R.string.save),
                    onClick = { model.restorePassword() },
                    enabled = canRestore
                )
            }
        }
    }
}

// A phone number must contain exactly 11 digits; an e-mail must match the platform address pattern.
private fun isValidContactInput(value: String, type: RestoreContactType): Boolean {
    // Trimming first makes whitespace-only input fail the empty check below.
    val trimmed = value.trim()
    if (trimmed.isEmpty()) {
        return false
    }
    return when (type) {
        // Non-digit characters are dropped before counting, e.g. "8 900 123-45-67" gives
        // 89001234567, 11 digits, true; "+7 900" gives 4 digits, false.
        RestoreContactType.PHONE -> trimmed.filter { it.isDigit() }.length == 11
        // matches() must cover the whole trimmed string, so an address with other text around it
        // fails.
        RestoreContactType.EMAIL -> Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()
    }
}
