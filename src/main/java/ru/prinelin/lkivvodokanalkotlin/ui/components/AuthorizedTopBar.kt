/*
 * Draws a full-width blue bar for inner authorized screens: a back button at the left edge, an
 * optional text action at the right edge, and a bold white title centred between them. All three
 * sit in one Box and overlap in space. The title's 96 dp padding on both sides leaves room for the
 * button and the action, and keeps the title centred whether or not the action is shown.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AuthorizedTopBar(
    title: String,
    onBack: () -> Unit,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppUiColors.ScienceBlue)
            .padding(horizontal = 0.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 2.dp),
        ) {
            authorizedTopBarBackIcon()
        }
        // The action appears only when both a non-blank label and a click handler are given. A
        // label without a handler, or a handler with an empty or whitespace label such as " ",
        // shows nothing.
        val hasAction = !actionText.isNullOrBlank() && onActionClick != null
        if (hasAction) {
            // Inside this branch the compiler treats onActionClick and actionText as non-null,
            // because both are parameters checked just above.
            TextButton(
                onClick = onActionClick,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 4.dp),
            ) {
                Text(
                    text = actionText,
                    color = AppUiColors.White,
                    fontSize = 14.sp,
                )
            }
        }
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = 96.dp, vertical = 0.dp),
            style = MaterialTheme.typography.titleLarge.copy(
                color = AppUiColors.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
    }
}
