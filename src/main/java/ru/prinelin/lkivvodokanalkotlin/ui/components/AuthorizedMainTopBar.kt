/*
 * Draws a full-width blue bar for the main authorized screen, with a user button pinned to the
 * left edge and a bold white title centred across the bar. A Box overlays the two children, so
 * they share the same space. The title's 48 dp side padding keeps its text clear of the button,
 * and because it is equal on both sides the title stays centred on the bar.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AuthorizedMainTopBar(
    title: String,
    onUserClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied only to this outer Box; each child builds its own from a
    // fresh Modifier.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(AppUiColors.ScienceBlue)
            .padding(horizontal = 0.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        IconButton(
            onClick = onUserClick,
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 4.dp),
        ) {
            authorizedMainTopBarUserIcon()
        }
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = 48.dp, vertical = 0.dp),
            style = MaterialTheme.typography.titleLarge.copy(
                color = AppUiColors.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
    }
}
