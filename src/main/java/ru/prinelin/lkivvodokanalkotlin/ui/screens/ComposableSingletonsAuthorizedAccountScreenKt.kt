package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.PaymentFieldInfoIcon
import ru.prinelin.lkivvodokanalkotlin.ui.components.XamarinSvgAssets
import ru.prinelin.lkivvodokanalkotlin.ui.components.XamarinSvgIcon

// Shared composable lambdas used by the authorized account screen.
internal object `ComposableSingletons$AuthorizedAccountScreenKt` {
  /**
   * Each lambda is stored once in this object, so every caller shares the same instance instead of
   * building a new one on each recomposition.
   */
  internal val `lambda$-1233348413`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription =
        stringResource(R.string.dialog_close), tint = AppUiColors.Gray)
  }

  internal val `lambda$584973507`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription =
        stringResource(R.string.dialog_close), tint = AppUiColors.Gray)
  }

  /**
   * The three info-icon lambdas are separate instances but render the same icon with the same
   * description text.
   */
  internal val `lambda$429320892`: @Composable () -> Unit = {
    PaymentFieldInfoIcon(contentDescription =
        stringResource(R.string.field_info_hint))
  }

  internal val `lambda$892011501`: @Composable () -> Unit = {
    PaymentFieldInfoIcon(contentDescription =
        stringResource(R.string.field_info_hint))
  }

  internal val `lambda$1147226996`: @Composable () -> Unit = {
    PaymentFieldInfoIcon(contentDescription =
        stringResource(R.string.field_info_hint))
  }

  internal val `lambda$1222181840`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.amount_to_pay))
  }

  internal val `lambda$1980592033`: @Composable () -> Unit = {
    XamarinSvgIcon(assetUrl = XamarinSvgAssets.ACCOUNT,
        modifier = Modifier.size(22.dp), color = AppUiColors.White)
  }

  /**
   * The ruble sign is bold and set at 16 sp, so it stands out next to the amount it labels.
   */
  internal val `lambda$654545314`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ruble_symbol), color = AppUiColors.Biscay, fontSize =
        16.sp, fontWeight = FontWeight.Bold)
  }

  internal val `lambda$-1085028278`: @Composable () -> Unit = {
    XamarinSvgIcon(assetUrl = XamarinSvgAssets.ACCOUNT_INDICATIONS,
        modifier = Modifier.size(22.dp), color = AppUiColors.White)
  }

  internal val `lambda$613545310`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.payment_purpose_required))
  }

  internal val `lambda$742470761`: @Composable () -> Unit = {
    XamarinSvgIcon(assetUrl = XamarinSvgAssets.ACCOUNT_ABOUT,
        modifier = Modifier.size(22.dp), color = AppUiColors.White)
  }

  /**
   * The RowScope receiver lets these lambdas fill slots that lay their content out in a row, such
   * as a button's content.
   */
  internal val `lambda$718170069`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.receipts_load_more), color = AppUiColors.ScienceBlue)
  }

  internal val `lambda$-927459676`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.receipt_open_pdf), color = AppUiColors.ScienceBlue)
  }

  /**
   * This is the same load-more label as above, but in semi-bold.
   */
  internal val `lambda$-463791145`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.receipts_load_more), color = AppUiColors.ScienceBlue,
        fontWeight = FontWeight.SemiBold)
  }
}
