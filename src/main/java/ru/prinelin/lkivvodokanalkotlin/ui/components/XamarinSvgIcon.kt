/*
 * Draws SVG icons from bundled assets with Coil. XamarinSvgIcon builds a request that decodes SVG
 * and applies an optional tint. The other composables stack one or two such icons centered in a
 * fixed-size Box. The two leading icons layer a background shape under a smaller glyph, with the
 * colors swapped between the account card and the add-account row.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest

@Composable
fun XamarinSvgIcon(
    assetUrl: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    contentDescription: String? = null,
) {
    // Building the image request needs an Android Context, which is read from the composition
    // here.
    val context = LocalContext.current
    // The SVG decoder is set on each request, and Fit keeps the aspect ratio inside the given
    // size. Color.Unspecified means no filter, so the SVG keeps its own colors; any other color
    // becomes a tint over the drawn pixels.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(assetUrl)
            .decoderFactory(SvgDecoder.Factory())
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        colorFilter = if (color != Color.Unspecified) ColorFilter.tint(color) else null,
    )
}

/** Карточка счёта: `icon_background.svg` + `account.svg`. */
@Composable
fun AccountCardLeadingIcon(modifier: Modifier = Modifier) {
    // Box draws its children in order, so the white 36 dp background is painted first and the 18
    // dp glyph sits centered on top.
    Box(modifier.size(36.dp), contentAlignment = Alignment.Center) {
        XamarinSvgIcon(
            assetUrl = XamarinSvgAssets.ICON_BACKGROUND,
            modifier = Modifier.size(36.dp),
            color = AppUiColors.White,
        )
        XamarinSvgIcon(
            assetUrl = XamarinSvgAssets.ACCOUNT,
            modifier = Modifier.size(18.dp),
            color = AppUiColors.Smalt,
        )
    }
}

/** Строка «Добавить счёт»: `icon_background.svg` + `plus.svg`. */
@Composable
fun AddAccountRowLeadingIcon(modifier: Modifier = Modifier) {
    // This uses the same layering with inverted colors: a Smalt 24 dp background with a white 10
    // dp plus centered on it.
    Box(modifier.size(24.dp), contentAlignment = Alignment.Center) {
        XamarinSvgIcon(
            assetUrl = XamarinSvgAssets.ICON_BACKGROUND,
            modifier = Modifier.size(24.dp),
            color = AppUiColors.Smalt,
        )
        XamarinSvgIcon(
            assetUrl = XamarinSvgAssets.PLUS,
            modifier = Modifier.size(10.dp),
            color = AppUiColors.White,
        )
    }
}

/**
 * Wraps one untinted info icon in a 22 dp box, and passes contentDescription through for
 * accessibility.
 */
@Composable
fun PaymentFieldInfoIcon(
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Box(modifier.size(22.dp), contentAlignment = Alignment.Center) {
        XamarinSvgIcon(
            assetUrl = XamarinSvgAssets.PAYMENT_FIELD_INFO,
            modifier = Modifier.size(22.dp),
            contentDescription = contentDescription,
        )
    }
}
