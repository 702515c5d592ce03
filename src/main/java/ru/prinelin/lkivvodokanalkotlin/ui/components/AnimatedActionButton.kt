/*
 * Full-width, 56 dp Material 3 button that shrinks slightly while pressed. Its own
 * MutableInteractionSource is handed to Button, so the press state the button reports drives a
 * scale animation. Colours and an optional border come from parameters, and elevation stays flat
 * in every state.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AnimatedActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = AppUiColors.ScienceBlue,
    contentColor: Color = AppUiColors.White,
    borderColor: Color? = null,
) {
    // remember keeps one interaction source across recompositions; a new one on each pass would
    // lose the pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    // True from press until release or cancel on the shared source.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Animates between 1 and 0.97 over 70 ms, so a press shrinks the button by 3% and release
    // restores it; a reversal mid-way continues from the current value.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        animationSpec = tween(durationMillis = 70),
        label = "buttonScale",
    )
    val shape = RoundedCornerShape(5.dp)

    // scale only affects drawing, so surrounding layout does not move while it animates; a null
    // borderColor means no border.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(56.dp).scale(scale),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
        ),
        border = borderColor?.let { BorderStroke(1.dp, it) },
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp),
        interactionSource = interactionSource,
    ) {
        // The colour is set explicitly to contentColor, and includeFontPadding=false with a 22 sp
        // line height keeps the 18 sp label compact inside the fixed height.
        Text(
            text = text,
            color = contentColor,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp,
                lineHeight = 22.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}
