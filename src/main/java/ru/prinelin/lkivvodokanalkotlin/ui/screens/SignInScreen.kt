/*
 * Renders the sign-in form as a stateless composable: login, password, loading and error all come
 * from AuthUiState, and every edit or tap is reported back through the callbacks. The login field
 * keeps a local TextFieldValue so the cursor survives recomposition, and it resyncs when the
 * hoisted login changes from outside. The layout is a top bar, then a scrollable form area that
 * takes the leftover height, then a bottom block of action buttons.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.AuthUiState
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.SignInLegalNotice
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

/**
 * The caller owns the data: edits go out through onUpdateLogin and onUpdatePassword, and the
 * screen shows only what comes back in state, so a caller that ignores an update leaves the field
 * unchanged.
 */
@Composable
fun SignInScreen(
    contentPadding: PaddingValues,
    state: AuthUiState,
    onUpdateLogin: (String) -> Unit,
    onUpdatePassword: (String) -> Unit,
    onSignIn: () -> Unit,
    onOpenRegistration: () -> Unit,
    onOpenRestorePassword: () -> Unit,
    onBack: () -> Unit
) {
    // This flag is UI-only, kept out of AuthUiState, and rememberSaveable restores it after a
    // configuration change.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    var loginField by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(text = state.login, selection = TextRange(state.login.length)))
    }
    // The effect re-runs whenever the hoisted login changes. The equality check skips the echo of
    // the user's own typing, so the caret is not jumped to the end while they edit mid-text. A
    // login that differs, for example one set from outside the screen, replaces the field with the
    // caret at the end.
    LaunchedEffect(state.login) {
        if (loginField.text != state.login) {
            loginField = TextFieldValue(text = state.login, selection = TextRange(state.login.length))
        }
    }
    // Blank means empty or whitespace-only, so a password of "   " keeps the button disabled.
    val signInEnabled = state.login.isNotBlank() && state.password.isNotBlank() && !state.isLoading

    // The outer contentPadding is applied first, then the status-bar inset, so the top bar sits
    // below the system bar.
    Column(modifier = Modifier.fillMaxSize().padding(contentPadding).windowInsetsPadding(WindowInsets.statusBars)) {
        GuestTopBar(title = stringResource(R.string.sign_in_title), onBack = onBack)

        // weight(1f) gives this scrolling area all height not used by the bottom block, which
        // keeps the action buttons pinned while the form scrolls.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(UiDimens.Space16)
        ) {
            // The local value is updated before forwarding only its text, so selection changes
            // alone reach the caller as an unchanged string.
            OutlinedTextField(
                value = loginField,
                onValueChange = {
                    loginField = it
                    onUpdateLogin(it.text)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Логин (E-Mail)") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true
            )
            Spacer(modifier = Modifier.height(UiDimens.Space12))
            // Unlike login, the password field is bound directly to state.password, with no local
            // copy.
            OutlinedTextField(
                value = state.password,
                onValueChange = onUpdatePassword,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Пароль") },
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        // The icon shows the action a tap performs: VisibilityOff while the
                        // password is shown, Visibility while it is masked.
                        Icon(
                            imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = null
                        )
                    }
                },
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true
            )
            Spacer(modifier = Modifier.height(UiDimens.Space16))
            SignInLegalNotice()
            Spacer(modifier = Modifier.height(UiDimens.Space24))
            OutlinedButton(
                onClick = onOpenRestorePassword,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = AppUiColors.ScienceBlue),
                border = BorderStroke(1.dp, AppUiColors.ScienceBlue),
            ) {
                Text("Восстановить пароль", fontWeight = FontWeight.Medium)
            }
            // isNullOrBlank lets the compiler smart-cast errorText to String below, and
            // whitespace-only errors take no space.
            if (!state.errorText.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(UiDimens.Space16))
                Text(
                    text = state.errorText,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = UiDimens.Space16).padding(bottom = UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The spinner is added above the button only during loading, shifting the buttons down
            // by the arrangement's 12.dp spacing.
            if (state.isLoading) {
                CircularProgressIndicator()
            }
            // The click handler repeats the blank checks on top of enabled, so onSignIn is never
            // called with an empty login or password.
            AnimatedActionButton(
                text = stringResource(if (state.isLoading) R.string.sign_in_loading else R.string.sign_in_action),
                onClick = {
                    if (state.login.isNotBlank() && state.password.isNotBlank()) {
                        onSignIn()
                    }
                },
                enabled = signInEnabled
            )
            // Registration is disabled while loading, so the user cannot leave mid-request through
            // this button.
            AnimatedActionButton(
                text = stringResource(R.string.registration),
                onClick = onOpenRegistration,
                enabled = !state.isLoading,
                containerColor = AppUiColors.White,
                contentColor = AppUiColors.ScienceBlue
            )
        }
    }
}
