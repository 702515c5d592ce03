/*
 * Builds a white menu screen with a top bar and three tappable rows, for indications, payments and
 * the contact center. It keeps no state of its own: each row and the back action only call the
 * matching lambda, so the caller decides where each one leads.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.LegacyMenuRow
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import ru.prinelin.lkivvodokanalkotlin.ui.components.XamarinSvgAssets

@Composable
fun GuestHomeScreen(
    contentPadding: PaddingValues,
    onOpenIndications: () -> Unit,
    onOpenPayments: () -> Unit,
    onOpenContacts: () -> Unit,
    onBack: () -> Unit,
) {
    // The background comes before the padding, so white fills the whole screen, including the
    // contentPadding insets. The extra side and bottom spacing is added on top of contentPadding,
    // and no top spacing is added.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.White)
            .padding(contentPadding)
            .padding(start = UiDimens.Space16, end = UiDimens.Space16, bottom = UiDimens.Space20),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space12),
        horizontalAlignment = Alignment.Start,
    ) {
        // The top bar sits first in the same Column, so the Space12 gap also separates it from the
        // first row.
        GuestTopBar(title = stringResource(R.string.continue_without_registration), onBack = onBack)
        LegacyMenuRow(
            text = stringResource(R.string.tab_indications),
            iconPath = XamarinSvgAssets.ACCOUNT_INDICATIONS,
            onClick = onOpenIndications,
        )
        LegacyMenuRow(
            text = stringResource(R.string.tab_payments),
            iconPath = XamarinSvgAssets.ACCOUNT,
            onClick = onOpenPayments,
        )
        LegacyMenuRow(
            text = stringResource(R.string.contact_center),
            iconPath = XamarinSvgAssets.PHONE,
            onClick = onOpenContacts,
        )
    }
}
