/*
 * Renders two signed-in screens: a profile page that shows the user's phone and email with entries
 * for changing the password and signing out, and a password-change form. Both screens pass the
 * caller's UserDto into AuthorizedProfileViewModel through setUser, then read everything they
 * display from the model's state flow rather than from the dto itself. The form sends each
 * keystroke to the model through its update functions and starts changePassword from the save
 * button. Loading, error and info messages come back through the same state. Navigation is left
 * entirely to the caller's callbacks.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedProfileViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.LegacyMenuRow
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

/**
 * Displays user details from model state rather than from the dto argument, so the dto must be
 * pushed into the model first.
 */
@Composable
fun AuthorizedProfileScreen(
    contentPadding: PaddingValues,
    dto: UserDto?,
    onBack: () -> Unit,
    onOpenChangePassword: () -> Unit,
    onSignOut: () -> Unit,
    model: AuthorizedProfileViewModel = viewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen recomposes only from updates received while visible.
    val state by model.state.collectAsStateWithLifecycle()
    // A plain call in the composable body, so setUser runs on every recomposition of this
    // function, not only on the first.
    model.setUser(dto)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(start = UiDimens.Space16, end = UiDimens.Space16, bottom = UiDimens.Space16),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        horizontalAlignment = Alignment.Start,
    ) {
        AuthorizedTopBar(title = stringResource(R.string.profile), onBack = onBack)
        // orEmpty turns a null user or a null phone into an empty format argument, so the label is
        // shown without the word null.
        Text(stringResource(R.string.phone_format, state.user?.phone.orEmpty()))
        Text(stringResource(R.string.email_format, state.user?.email.orEmpty()))
        LegacyMenuRow(stringResource(R.string.change_password_action), onOpenChangePassword)
        LegacyMenuRow(stringResource(R.string.sign_out), onSignOut)
    }
}

/**
 * The password form keeps all field text in the model, so typed values live as long as the view
 * model rather than this composable.
 */
@Composable
fun AuthorizedChangePasswordScreen(
    contentPadding: PaddingValues,
    dto: UserDto?,
    onBack: () -> Unit,
    model: AuthorizedProfileViewModel = viewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    model.setUser(dto)

    // Each field has its own visibility flag, and all three start hidden; rememberSaveable keeps
    // them across configuration changes such as rotation.
    val showOld = rememberSaveable { mutableStateOf(false) }
    val showNew = rememberSaveable { mutableStateOf(false) }
    val showConfirm = rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(start = UiDimens.Space16, end = UiDimens.Space16, bottom = UiDimens.Space16),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        horizontalAlignment = Alignment.Start,
    ) {
        AuthorizedTopBar(title = stringResource(R.string.change_password), onBack = onBack)

        // Each field shows the model's value and writes changes straight back through the matching
        // update function, so the model is the only holder of the text.
        OutlinedTextField(
            value = state.oldPassword,
            onValueChange = model::updateOldPassword,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.current_password)) },
            visualTransformation = if (showOld.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { showOld.value = !showOld.value }) {
                    Icon(
                        imageVector = if (showOld.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = null,
                    )
                }
            },
        )
        OutlinedTextField(
            value = state.newPassword,
            onValueChange = model::updateNewPassword,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.new_password)) },
            visualTransformation = if (showNew.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { showNew.value = !showNew.value }) {
                    Icon(
                        imageVector = if (showNew.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = null,
                    )
                }
            },
        )
        OutlinedTextField(
            value = state.newPasswordConfirm,
            onValueChange = model::updateNewPasswordConfirm,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.confirm_password)) },
            visualTransformation = if (showConfirm.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { showConfirm.value = !showConfirm.value }) {
                    Icon(
                        imageVector = if (showConfirm.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = null,
                    )
                }
            },
        )
        // While a change is in progress the button is disabled, so repeated taps cannot start a
        // second changePassword, and its label switches to the saving text.
        val saveLabel = if (state.isLoading) stringResource(R.string.saving) else stringResource(R.string.save)
        AnimatedActionButton(saveLabel, onClick = { model.changePassword() }, enabled = !state.isLoading)
        if (state.isLoading) CircularProgressIndicator()
        // takeIf drops null, empty and whitespace-only messages. The error and info texts are
        // checked separately, so both can appear at once.
        state.errorText?.takeIf { it.isNotBlank() }?.let { Text(it) }
        state.infoText?.takeIf { it.isNotBlank() }?.let { Text(it) }
    }
}
