/*
 * Renders the screen shown before sign-in: a blue full-screen backdrop with an SVG mask image
 * along the bottom, the brand logo and company name in the top-left corner, a greeting block, and
 * three stacked action buttons. The composable keeps no state of its own. Each button only invokes
 * one of the three callbacks passed in, so the caller decides where navigation goes. The caller's
 * content padding is applied to the outer Box, so every child is laid out inside those insets.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

@Composable
fun WelcomeScreen(
    contentPadding: PaddingValues,
    onOpenSignIn: () -> Unit,
    onRegistration: () -> Unit,
    onEnterWithoutRegistration: () -> Unit
) {
    // Read here because LocalContext can only be accessed during composition; the Coil request
    // builder below needs this context.
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.ScienceBlue)
            .padding(contentPadding)
    ) {
        // Coil loads the SVG from the app assets, and SvgDecoder.Factory is what lets it decode
        // vector data rather than a bitmap. With fillMaxWidth and a 9:16 ratio the height follows
        // the width: a 360dp-wide screen gives a 640dp-tall box anchored to the bottom. FillBounds
        // then stretches the image to that box regardless of the image's own proportions.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data("file:///android_asset/mask_background.svg")
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .aspectRatio(9f / 16f),
            contentScale = ContentScale.FillBounds
        )

        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 32.dp, top = 60.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The shadow uses translucent white colours, so it reads as a glow on the blue
            // background. Because the shadow modifier clips by default when its elevation is above
            // zero, the logo inside is also cut to the 18dp rounded corners.
            Box(
                modifier = Modifier
                    .shadow(
                        elevation = 14.dp,
                        shape = RoundedCornerShape(18.dp),
                        ambientColor = Color.White.copy(alpha = 0.65f),
                        spotColor = Color.White.copy(alpha = 0.95f)
                    )
                    .size(60.dp)
            ) {
                Image(
                    painter = painterResource(R.drawable.app_logo_brand),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // This per-child alignment overrides the Row's Alignment.Top, so the name is centred
            // against the 60dp logo instead of sitting at its top edge.
            Text(
                text = stringResource(R.string.welcome_company_name),
                color = AppUiColors.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }

        // The top padding is added to the block's measured height before it is centred, so the
        // text is pushed down by half of it. The middle of the greeting text therefore lands 90dp
        // below the vertical centre, which is 180 / 2.
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth()
                .padding(top = 180.dp)
                .padding(horizontal = UiDimens.Space16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.welcome_greeting),
                color = AppUiColors.Biscay,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(UiDimens.Space12))
            Text(
                text = stringResource(R.string.welcome_description),
                color = AppUiColors.Biscay,
                fontSize = 18.sp
            )
        }

        // The buttons stack downward from the top of this column, which is pinned to the bottom
        // edge with a 44dp gap beneath the last button.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = UiDimens.Space16)
                .padding(bottom = 44.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The primary sign-in action is the only button that keeps AnimatedActionButton's
            // default colours.
            AnimatedActionButton(
                text = stringResource(R.string.enter_lk),
                onClick = onOpenSignIn
            )
            Spacer(modifier = Modifier.height(UiDimens.Space12))
            // Registration and the guest entry share a white fill with a blue outline and label,
            // which sets them apart from the primary button above.
            AnimatedActionButton(
                text = stringResource(R.string.registration),
                onClick = onRegistration,
                containerColor = AppUiColors.White,
                contentColor = AppUiColors.ScienceBlue,
                borderColor = AppUiColors.ScienceBlue
            )
            Spacer(modifier = Modifier.height(UiDimens.Space12))
            // Entering without registration hands control to onEnterWithoutRegistration, and this
            // screen does nothing else on that path.
            AnimatedActionButton(
                text = stringResource(R.string.continue_without_registration),
                onClick = onEnterWithoutRegistration,
                containerColor = AppUiColors.White,
                contentColor = AppUiColors.ScienceBlue,
                borderColor = AppUiColors.ScienceBlue
            )
        }
    }
}
