/*
 * Draws a card for one account: a diagonal gradient header with the account's name and number and
 * an edit button, and, when asked, a white strip below it with the debt date and the amount in a
 * coloured badge. The caller passes in two callbacks. Taps on the header's text area or on the
 * debt strip call onOpenAccount, and only the small edit box calls onEditAccount. Null text fields
 * of AccountDto are turned into empty strings with orEmpty, so the rows still show instead of
 * being hidden.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto

/**
 * showDebt decides whether the lower strip is built at all. The caller's modifier comes first in
 * the outer chain, so fillMaxWidth, shadow, clip and background are added after whatever the
 * caller set.
 */
@Composable
fun AuthorizedAccountCard(
    account: AccountDto,
    showDebt: Boolean,
    onOpenAccount: () -> Unit,
    onEditAccount: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The shadow and the clip use the same 5.dp rounded shape. The clip cuts both the gradient
    // header and the white strip to the card's corners, so neither child needs its own shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 3.dp,
                shape = RoundedCornerShape(5.dp),
                spotColor = AppUiColors.Gray.copy(alpha = 0.35f),
            )
            .clip(RoundedCornerShape(5.dp))
            .background(AppUiColors.White),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // drawBehind comes before padding in the chain, so the gradient fills the
                    // whole row, padding included. It runs from the top-left corner (0,0) to the
                    // bottom-right corner (size.width, size.height), where size is the row's drawn
                    // size.
                    drawRect(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                AppUiColors.Smalt,
                                AppUiColors.ScienceBlue,
                            ),
                            start = Offset(0f, 0f),
                            end = Offset(size.width, size.height),
                        ),
                    )
                }
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this area all the width left after the fixed 22.dp edit box, which
            // keeps the edit button at the right edge. Because clickable sits only on this inner
            // row, a tap on the edit box never opens the account.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onOpenAccount),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AccountCardLeadingIcon()
                Column(modifier = Modifier.padding(start = 12.dp)) {
                    val name = account.name
                    // isNullOrBlank treats null, empty and whitespace names the same way. For
                    // example, a name of "  " goes to the else branch, and the formatted number
                    // becomes the title.
                    if (!name.isNullOrBlank()) {
                        Text(
                            text = name,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = AppUiColors.White,
                                fontSize = 16.sp,
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                            ),
                        )
                        // A null account number passes an empty string into the
                        // account_short_format resource rather than the word null.
                        Text(
                            text = stringResource(R.string.account_short_format, account.number.orEmpty()),
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = AppUiColors.Alto,
                                fontSize = 12.sp,
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                            ),
                        )
                    } else {
                        // Without a name the account number becomes the title
                        Text(
                            text = stringResource(R.string.account_short_format, account.number.orEmpty()),
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = AppUiColors.White,
                                fontSize = 16.sp,
                                platformStyle = PlatformTextStyle(includeFontPadding = false),
                            ),
                        )
                    }
                }
            }
            // The 22.dp clickable box around the 18.dp icon gives the edit button a slightly
            // larger tap area than the icon it draws.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clickable(onClick = onEditAccount),
                contentAlignment = Alignment.Center,
            ) {
                XamarinSvgIcon(
                    assetUrl = XamarinSvgAssets.EDIT,
                    modifier = Modifier.size(18.dp),
                    color = AppUiColors.White,
                )
            }
        }

        if (showDebt) {
            // background and clickable come before padding, so the click area covers the whole
            // strip, padding included. A tap here opens the account, the same as a tap on the
            // header's text area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppUiColors.White)
                    .clickable(onClick = onOpenAccount)
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the date column take the free width and pushes the badge, which
                // only wraps its content, to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.debt_on),
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = AppUiColors.Gray,
                            fontSize = 12.sp,
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                        ),
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = AppDateTimeFormats.formatDate(account.date.orEmpty()),
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = AppUiColors.Biscay,
                            fontSize = 12.sp,
                            platformStyle = PlatformTextStyle(includeFontPadding = false),
                        ),
                    )
                }
                Box(
                    modifier = Modifier
                        .background(
                            color = AppUiColors.Geraldine,
                            shape = RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The amount and the ruble symbol are joined with one space. If debth is null,
                    // the badge shows a leading space followed only by the symbol.
                    Text(
                        text = "${account.debth.orEmpty()} ${stringResource(R.string.ruble_symbol)}",
                        color = AppUiColors.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
