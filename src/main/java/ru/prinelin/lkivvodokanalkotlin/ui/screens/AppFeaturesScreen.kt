/*
 * Shows a two-page swipeable feature introduction and hands control back to the caller through
 * onFinish. Each page pairs an SVG from the app's assets, loaded by Coil, with a localized
 * caption. One pager state is shared by three parts: the pager, the dot indicator and the bottom
 * button label, so a swipe recomposes all three together. The button calls onFinish on every page,
 * and only its label depends on the position.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

private const val ASSET_METER = "file:///android_asset/features/application_feature_meter.svg"
private const val ASSET_PAYMENT = "file:///android_asset/features/application_feature_payment.svg"

@Composable
fun AppFeaturesScreen(contentPadding: PaddingValues, onFinish: () -> Unit) {
    val context = LocalContext.current
    val textOne = stringResource(R.string.app_feature_text_one)
    val textTwo = stringResource(R.string.app_feature_text_two)
    // Keying on both strings rebuilds the list only when a caption changes, such as after a locale
    // switch, and keeps the same instance across other recompositions.
    val pages = remember(textOne, textTwo) {
        listOf(
            Page(ASSET_METER, textOne),
            Page(ASSET_PAYMENT, textTwo),
        )
    }
    // The count is read through a lambda, so it follows pages.size, which is two here.
    val pagerState = rememberPagerState(pageCount = { pages.size })

    // The padding calls add up: the caller's insets, then 16-ish horizontal spacing, then 36 dp
    // more at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.White)
            .padding(contentPadding)
            .padding(horizontal = UiDimens.Space16)
            .padding(bottom = 36.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // The weight lets the pager fill whatever height the indicator and button leave, so
        // SpaceBetween only pins the controls to the bottom.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) { page ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = UiDimens.Space8),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The SVG decoder factory is required because Coil does not decode SVG on its own.
                // The null description marks the image as decorative.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(pages[page].imageUri)
                        .decoderFactory(SvgDecoder.Factory())
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .height(190.dp)
                        .fillMaxWidth(),
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = pages[page].text,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppUiColors.Biscay,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Page indicator: the current page's dot is larger and highlighted
            Row(
                modifier = Modifier.padding(bottom = 36.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One dot is drawn per page, and the dots recompose as currentPage changes during
                // a swipe.
                repeat(pages.size) { index ->
                    val isActive = pagerState.currentPage == index
                    Box(
                        modifier = Modifier
                            .size(if (isActive) 10.dp else 8.dp)
                            .clip(CircleShape)
                            .background(if (isActive) AppUiColors.ScienceBlue else AppUiColors.Alto)
                    )
                }
            }
            // With two pages, lastIndex is 1: page 0 shows the skip label and page 1 shows
            // continue. Both labels lead to the same onFinish call.
            val buttonText = if (pagerState.currentPage == pages.lastIndex) {
                stringResource(R.string.continue_action)
            } else {
                stringResource(R.string.skip)
            }
            AnimatedActionButton(
                text = buttonText,
                onClick = onFinish,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Holds the asset URI and the already-resolved caption, so pages can be indexed directly by the
 * pager's page number.
 */
private data class Page(
    val imageUri: String,
    val text: String,
)
