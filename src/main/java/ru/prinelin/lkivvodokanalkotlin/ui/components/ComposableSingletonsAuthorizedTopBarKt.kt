/*
 * Holds a shared composable lambda that draws the white 24 dp back-arrow icon for the authorized
 * top bar.
 */
@file:kotlin.jvm.JvmName("ComposableSingletonsAuthorizedTopBarKt")

package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ru.prinelin.lkivvodokanalkotlin.R

internal val authorizedTopBarBackIcon: @Composable () -> Unit = @Composable {
    // The label is read with stringResource inside the lambda, so it is resolved from resources
    // each time the icon composes and follows the current locale.
    XamarinSvgIcon(
        assetUrl = XamarinSvgAssets.BACK_ANDROID,
        modifier = Modifier.size(24.dp),
        color = AppUiColors.White,
        contentDescription = stringResource(R.string.back)
    )
}
