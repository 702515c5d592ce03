/*
 * Shows one notification for an account. When it opens, it asks the view model to load the
 * message, then draws the collected state as a top bar, an optional spinner, an error line and the
 * message's date, account and short text. Loading, error and message are checked separately, so
 * more than one of them can show at the same time.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedMessageDetailsViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import androidx.compose.foundation.layout.PaddingValues

@Composable
fun AuthorizedMessageDetailsScreen(
    contentPadding: PaddingValues,
    messageId: String,
    account: String,
    onBack: () -> Unit,
    vm: AuthorizedMessageDetailsViewModel = viewModel()
) {
    // The effect is keyed on both ids, so the load runs again when either id changes, but not on a
    // plain recomposition.
    LaunchedEffect(messageId, account) { vm.load(messageId, account) }
    // Collection pauses while the lifecycle is below STARTED, and the latest state is shown again
    // on return.
    val state by vm.state.collectAsStateWithLifecycle()

    val msg = state.message
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(bottom = UiDimens.Space16),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        horizontalAlignment = Alignment.Start
    ) {
        AuthorizedTopBar(title = stringResource(R.string.notification), onBack = onBack)
        if (state.isLoading) {
            CircularProgressIndicator()
        }
        // Null or blank error text shows nothing.
        if (!state.errorText.isNullOrBlank()) Text(state.errorText ?: "")
        if (msg != null) {
            // The date sits right-aligned on its own full-width row. Null fields in the message
            // show as empty strings, so every row stays in place.
            Text(
                text = msg.date ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = UiDimens.Space16),
                color = AppUiColors.Gray,
                textAlign = TextAlign.End
            )
            // The account number, or an empty string, is put into the account_short_format string
            // resource.
            Text(
                text = stringResource(R.string.account_short_format, msg.account ?: ""),
                modifier = Modifier.padding(horizontal = UiDimens.Space16),
                color = AppUiColors.Biscay,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = msg.shortMessage ?: "",
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(horizontal = UiDimens.Space16),
                color = AppUiColors.Gray
            )
        }
    }
}
