/*
 * Holds a shared composable lambda that draws the white 20 dp user icon for the authorized main
 * top bar.
 */
@file:kotlin.jvm.JvmName("ComposableSingletonsAuthorizedMainTopBarKt")

package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a top-level val, one lambda is shared by every caller and not rebuilt on recomposition.
 */
internal val authorizedMainTopBarUserIcon: @Composable () -> Unit = @Composable {
    XamarinSvgIcon(
        assetUrl = XamarinSvgAssets.USER,
        modifier = Modifier.size(20.dp),
        color = AppUiColors.White
    )
}
