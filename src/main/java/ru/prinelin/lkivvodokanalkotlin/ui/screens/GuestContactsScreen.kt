/*
 * Shows the contact screen for guests. It reads state from GuestContactsViewModel and lays out a
 * top bar, a loading spinner, an optional error line and three headed sections: addresses, working
 * hours and phone numbers. State flows one way, from the view model into this composable. A tap
 * leaves the screen only through onBack or a dialer intent. The section headings always render,
 * but their entries come from the state's contacts, so a missing contacts object leaves headings
 * with nothing under them.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import ru.prinelin.lkivvodokanalkotlin.ui.guest.GuestContactsViewModel

/**
 * The view model defaults to one supplied by viewModel() for the nearest owner, so callers pass
 * only padding and the back action. contentPadding is applied before the screen's own start, end
 * and bottom spacing.
 */
@Composable
fun GuestContactsScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    model: GuestContactsViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the column.
    val state by model.state.collectAsStateWithLifecycle()
    // Captured here so the phone buttons' click lambdas can start the dialer activity.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.White)
            .padding(contentPadding)
            .padding(start = UiDimens.Space16, end = UiDimens.Space16, bottom = UiDimens.Space16),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        horizontalAlignment = Alignment.Start,
    ) {
        GuestTopBar(title = stringResource(R.string.contact_center), onBack = onBack)
        // The spinner sits above the sections rather than replacing them, so the headings still
        // show while loading.
        if (state.isLoading) {
            CircularProgressIndicator(color = AppUiColors.ScienceBlue)
        }
        // A null or blank error, such as "  ", shows nothing; any other text appears in the error
        // color beneath the spinner.
        state.errorText?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = AppUiColors.Geraldine)
        }
        Text(
            text = stringResource(R.string.address),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = AppUiColors.Biscay,
                fontSize = 14.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
        (state.contacts?.address ?: emptyList()).forEach {
            // One line per address entry, in list order; a null contacts object falls back to an
            // empty list, so nothing repeats.
            Text(
                text = it,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = AppUiColors.Gray,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )
        }
        Text(
            text = stringResource(R.string.work_times),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = AppUiColors.Biscay,
                fontSize = 14.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
        (state.contacts?.times ?: emptyList()).forEach {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = AppUiColors.Gray,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )
        }
        // Each phone becomes a full-width button. A tap builds a URI such as tel:123 and opens the
        // dialer with ACTION_DIAL, which does not place the call itself. If no activity can handle
        // it, runCatching swallows the exception and the tap has no effect.
        Text(
            text = stringResource(R.string.phone),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = AppUiColors.Biscay,
                fontSize = 14.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
        (state.contacts?.phones ?: emptyList()).forEach { phone ->
            TextButton(onClick = {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                runCatching { context.startActivity(intent) }
            }, modifier = Modifier.fillMaxWidth()) {
                // The label shows the raw phone string, the same text that went into the URI.
                Text(
                    text = phone,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = AppUiColors.Gray,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                    ),
                )
            }
        }
    }
}
