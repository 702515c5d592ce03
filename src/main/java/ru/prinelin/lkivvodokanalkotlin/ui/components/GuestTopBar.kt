/*
 * Draws a full-width blue header for guest screens, with a white back arrow at the left and a bold
 * centered white title. Both children share one Box, so the title is centered on the whole bar and
 * not on the space after the button. Tapping the arrow only calls the caller's onBack, and the bar
 * keeps no state of its own.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.prinelin.lkivvodokanalkotlin.R

@Composable
fun GuestTopBar(title: String, onBack: () -> Unit) {
    // The bar's height is the taller of its two children plus 4 dp above and below.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppUiColors.ScienceBlue)
            .padding(vertical = 4.dp)
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 2.dp)
        ) {
            XamarinSvgIcon(
                assetUrl = XamarinSvgAssets.BACK_ANDROID,
                modifier = Modifier.size(24.dp),
                color = AppUiColors.White,
                contentDescription = stringResource(R.string.back)
            )
        }
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = 96.dp),
            style = MaterialTheme.typography.titleLarge.copy(
                color = AppUiColors.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
    }
}
