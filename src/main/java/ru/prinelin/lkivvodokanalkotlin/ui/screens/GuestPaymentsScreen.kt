/*
 * Renders a guest payment form whose contents all come from the view model's state, and whose only
 * local state is whether the purpose menu is open. Edits go straight to the view model's update
 * methods, and the button calls pay. When the state later carries a payment link, an effect opens
 * it and clears it. The form scrolls in a weighted middle column, so the loading indicator and
 * button stay pinned above the navigation bar.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import ru.prinelin.lkivvodokanalkotlin.ui.guest.GuestPaymentsViewModel

/**
 * Opt-in is required because ExposedDropdownMenuBox and menuAnchor are experimental Material 3
 * APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuestPaymentsScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    vm: GuestPaymentsViewModel = viewModel()
) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle pauses collection while the screen is below the STARTED
    // lifecycle state.
    val state by vm.state.collectAsStateWithLifecycle()
    var expandedPurpose by remember { mutableStateOf(false) }
    // Opens the received payment link in an external app, then resets it
    LaunchedEffect(state.paymentLink) {
        // Trimming makes a whitespace-only link count as empty, so null, empty and blank links
        // launch nothing and are left uncleared.
        val link = state.paymentLink?.trim().orEmpty()
        if (link.isNotEmpty()) {
            // runCatching swallows launch failures, such as no app able to handle the URI. The
            // link is cleared either way, so the effect, re-keyed to null, does not retry.
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
            vm.clearLink()
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.White)
            .padding(contentPadding)
            .padding(horizontal = UiDimens.Space16)
    ) {
        GuestTopBar(stringResource(R.string.guest_payments_title), onBack)
        // weight(1f) gives this column the height left after the top bar and the button block, so
        // only the form scrolls.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space24)
        ) {
            ExposedDropdownMenuBox(expandedPurpose, { expandedPurpose = !expandedPurpose }) {
                // The shown name is found by matching codes. If no purpose matches, for example
                // before anything is selected, the field is empty. If codes repeat, the first
                // match wins.
                val selected = state.paymentPurposes.firstOrNull { it.code == state.selectedPurposeCode }
                // Being read-only with a no-op onValueChange, the field changes only through menu
                // picks. The PrimaryNotEditable anchor makes taps on it toggle the menu.
                OutlinedTextField(
                    value = selected?.name.orEmpty(),
                    onValueChange = {},
                    readOnly = true,
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true)
                        .fillMaxWidth(),
                    label = { Text("Назначение платежа") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedPurpose) }
                )
                DropdownMenu(expandedPurpose, { expandedPurpose = false }) {
                    state.paymentPurposes.forEach {
                        // A purpose with a null code is stored as an empty string.
                        DropdownMenuItem(
                            text = { Text(it.name.orEmpty()) },
                            onClick = {
                                vm.updateSelectedPurpose(it.code.orEmpty())
                                expandedPurpose = false
                            }
                        )
                    }
                }
            }
            OutlinedTextField(state.accountNumber, vm::updateAccountNumber, label = { Text("Лицевой счет") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(state.paymentValue, vm::updatePaymentValue, label = { Text("Сумма") }, modifier = Modifier.fillMaxWidth())
            // Null or blank error text renders nothing.
            state.errorText?.takeIf { it.isNotBlank() }?.let { Text(it, color = AppUiColors.Geraldine) }
        }
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(top = 8.dp, bottom = UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space8)
        ) {
            if (state.isLoading) CircularProgressIndicator(color = AppUiColors.ScienceBlue)
            // While loading, the button is disabled and its label switches, so repeated taps
            // cannot start another pay call.
            AnimatedActionButton(
                text = stringResource(if (state.isLoading) R.string.paying else R.string.pay),
                onClick = vm::pay,
                enabled = !state.isLoading
            )
        }
    }
}
