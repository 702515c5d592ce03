/*
 * Builds the app's Material 3 theme. It starts from the default Material typography and merges a
 * sans-serif style without font padding into each of the fifteen text roles. It pairs that
 * typography with a light color scheme taken from AppUiColors, and hands both to MaterialTheme so
 * every composable in content can read them.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // The default styles supply sizes, weights and line heights, and only the fields set in sans
    // replace them.
    val typography = Typography()
    // Sans-serif font without extra font padding, applied on top of every default style
    val sans = TextStyle(
        fontFamily = FontFamily.SansSerif,
        platformStyle = PlatformTextStyle(includeFontPadding = false)
    )
    // Each role has to be listed here, because any role left out would keep its default style
    // without the sans-serif settings.
    val appTypography = Typography(
        displayLarge = typography.displayLarge.mergeStyle(sans),
        displayMedium = typography.displayMedium.mergeStyle(sans),
        displaySmall = typography.displaySmall.mergeStyle(sans),
        headlineLarge = typography.headlineLarge.mergeStyle(sans),
        headlineMedium = typography.headlineMedium.mergeStyle(sans),
        headlineSmall = typography.headlineSmall.mergeStyle(sans),
        titleLarge = typography.titleLarge.mergeStyle(sans),
        titleMedium = typography.titleMedium.mergeStyle(sans),
        titleSmall = typography.titleSmall.mergeStyle(sans),
        bodyLarge = typography.bodyLarge.mergeStyle(sans),
        bodyMedium = typography.bodyMedium.mergeStyle(sans),
        bodySmall = typography.bodySmall.mergeStyle(sans),
        labelLarge = typography.labelLarge.mergeStyle(sans),
        labelMedium = typography.labelMedium.mergeStyle(sans),
        labelSmall = typography.labelSmall.mergeStyle(sans)
    )

    // Color roles not named here keep the defaults that lightColorScheme gives them.
    val colors = lightColorScheme(
        primary = AppUiColors.ScienceBlue,
        onPrimary = AppUiColors.White,
        primaryContainer = AppUiColors.Zumthor,
        onPrimaryContainer = AppUiColors.Biscay,
        secondary = AppUiColors.Biscay,
        onSecondary = AppUiColors.White,
        background = AppUiColors.White,
        onBackground = AppUiColors.Biscay,
        surface = AppUiColors.White,
        onSurface = AppUiColors.Biscay,
        surfaceVariant = AppUiColors.WildSand,
        onSurfaceVariant = AppUiColors.Gray,
        error = AppUiColors.Geraldine,
        onError = AppUiColors.White,
        outline = AppUiColors.Alto
    )

    MaterialTheme(
        colorScheme = colors,
        typography = appTypography,
        content = content
    )
}

/**
 * In merge, the fields specified in the argument win over the receiver's, so the font family and
 * padding setting change while the size and weight stay.
 */
private fun TextStyle.mergeStyle(style: TextStyle): TextStyle = this.merge(style)
