/*
 * Compose screen that creates a new personal account or edits and deletes an existing one, driven
 * by an AuthorizedAccountManageViewModel. A keyed effect puts the view model into create or edit
 * mode. The screen then renders the view model's state, and each text field sends edits back
 * through the matching update method. The primary button calls submit and the confirmed delete
 * dialog calls deleteAccount, passing onSaved to both so the view model decides when to report
 * success. Only the dialog's visibility lives in this composable.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AccountManageMode
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedAccountManageViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

@Composable
fun AuthorizedAccountManageScreen(
    contentPadding: PaddingValues,
    mode: AccountManageMode,
    accountId: String,
    accountNumber: String,
    accountName: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    vm: AuthorizedAccountManageViewModel = viewModel(),
) {
    // The four keys restart this effect when any of them changes, so opening a different account
    // re-initializes the view model. Ordinary recompositions with the same values do not re-run
    // it.
    LaunchedEffect(mode, accountId, accountNumber, accountName) {
        if (mode == AccountManageMode.EDIT) {
            vm.initEdit(
                accountId = accountId,
                accountNumber = accountNumber,
                accountName = accountName,
            )
        } else {
            vm.initCreate()
        }
    }

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // stops updating while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // Dialog visibility is plain remembered state in this composition, not part of the view
    // model's state.
    var showDeleteDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
    ) {
        // The title is chosen from state.mode rather than the mode parameter. Until the effect
        // above has run, it reflects whatever mode the view model already holds.
        AuthorizedTopBar(
            title = if (state.mode == AccountManageMode.CREATE) {
                stringResource(R.string.new_personal_account)
            } else {
                stringResource(R.string.edit_personal_account)
            },
            onBack = onBack,
        )

        Column(
            modifier = Modifier
                .padding(horizontal = UiDimens.Space16)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space12),
        ) {
            // The account number and meter fields are locked when the view model turns off
            // isInputEnabled or while any operation is busy.
            OutlinedTextField(
                value = state.accountNumber,
                onValueChange = vm::updateAccountNumber,
                placeholder = { Text(stringResource(R.string.personal_account_required_label)) },
                enabled = state.isInputEnabled && !state.isBusy,
                textStyle = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )

            OutlinedTextField(
                value = state.meterNumber,
                onValueChange = vm::updateMeterNumber,
                placeholder = { Text(stringResource(R.string.last4_meter_digits_required_label)) },
                enabled = state.isInputEnabled && !state.isBusy,
                textStyle = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )

            // Unlike the two fields above, the alias field checks only isBusy, so it stays
            // editable when isInputEnabled is false.
            OutlinedTextField(
                value = state.accountName,
                onValueChange = vm::updateAccountName,
                placeholder = { Text(stringResource(R.string.account_alias)) },
                supportingText = { Text(stringResource(R.string.account_alias_hint)) },
                enabled = !state.isBusy,
                textStyle = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )

            // A null or blank message renders nothing, so setting it to an empty string hides the
            // line just as null does.
            state.infoText?.takeIf { it.isNotBlank() }?.let { infoText ->
                Text(
                    text = infoText,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            state.errorText?.takeIf { it.isNotBlank() }?.let { errorText ->
                Text(
                    text = errorText,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = UiDimens.Space16)
                .padding(bottom = UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        ) {
            // Branch order sets priority: a submit in progress shows the sending label even if
            // isDeleting is also set. The mode decides between add and save only when neither is
            // running.
            val primaryButtonText = when {
                state.isSubmitting -> stringResource(R.string.sending)
                state.isDeleting -> stringResource(R.string.deleting)
                state.mode == AccountManageMode.CREATE -> stringResource(R.string.add)
                else -> stringResource(R.string.save)
            }

            // onSaved is passed into submit and called by the view model rather than here. The
            // button also requires isValid, so incomplete input cannot be sent.
            AnimatedActionButton(
                text = primaryButtonText,
                onClick = { vm.submit(onSaved) },
                enabled = state.isValid && !state.isBusy,
            )

            // Deletion exists only in edit mode, because a new account has nothing to delete yet.
            if (state.mode == AccountManageMode.EDIT) {
                AnimatedActionButton(
                    text = stringResource(R.string.delete_personal_account),
                    onClick = { showDeleteDialog = true },
                    enabled = !state.isBusy,
                    containerColor = MaterialTheme.colorScheme.error,
                )
            }

            // Loading also shows the spinner, although it does not change the button label above.
            if (state.isLoading || state.isSubmitting || state.isDeleting) {
                CircularProgressIndicator()
            }
        }
    }

    if (showDeleteDialog) {
        // Dismissing by tapping outside or by the negative button only hides the dialog. Nothing
        // is deleted.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        vm.deleteAccount(onSaved)
                    },
                ) {
                    // The confirm action closes the dialog before starting the delete, so it
                    // cannot be confirmed twice while isBusy disables the other buttons.
                    Text(stringResource(R.string.account_info_yes))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(stringResource(R.string.account_info_no))
                }
            },
            title = { Text(stringResource(R.string.delete_personal_account)) },
            text = { Text(stringResource(R.string.delete_account_confirm_message)) },
        )
    }
}
