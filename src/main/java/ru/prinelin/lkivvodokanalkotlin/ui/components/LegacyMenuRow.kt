/*
 * Draws one tappable menu entry: an optional tinted SVG icon and a label on the left, an optional
 * bold subtitle on the right, then a divider. The outer row takes the click and the vertical
 * padding. The inner row has weight 1, so it fills whatever width the subtitle leaves, and the
 * subtitle stays at the right edge.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Emits the row and the divider as two separate nodes, so the caller's layout decides how they are
 * placed.
 */
@Composable
fun LegacyMenuRow(
    text: String,
    onClick: () -> Unit,
    iconPath: String? = null,
    subtitle: String? = null,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = UiDimens.Space12),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null path drops both the icon and its 36 dp gap, so the label starts at the left
            // edge.
            iconPath?.let { path ->
                XamarinSvgIcon(
                    assetUrl = path,
                    // Padding before size: the other way round the 36 dp gap eats the 20 dp icon.
                    modifier = Modifier
                        .padding(end = 36.dp)
                        .size(20.dp),
                    color = AppUiColors.Smalt
                )
            }
            // Turning off font padding keeps the label's box tight, so it centres with the icon.
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = AppUiColors.Biscay,
                    fontSize = 14.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false)
                )
            )
        }
        // A blank subtitle such as "  " is treated like null and draws nothing.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                color = AppUiColors.Biscay,
                fontWeight = FontWeight.Bold
            )
        }
    }

    // The divider sits outside the clickable row, so taps on it do not fire onClick.
    HorizontalDivider(
        color = AppUiColors.FrenchGray
    )
}
