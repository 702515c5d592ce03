/*
 * Supplies ready-made composable slot contents (close icons, info icons, section icons and text
 * labels) as values held by a single object, so each lambda is built once when the object
 * initializes and can be handed to slot parameters as it is. None of them holds state. Strings are
 * resolved through stringResource when a lambda is invoked, so each must run inside a composition.
 * The three RowScope lambdas can only fill slots whose content is given a RowScope receiver; the
 * rest take no receiver.
 */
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
internal object ComposableSingletonsAuthorizedAccountScreenKt {
  /**
   * Both close icons are identical: Close glyph, gray tint, dialog_close description. Each dialog
   * has its own value, so either can change without touching the other.
   */
  internal val meterInfoCloseIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription =
        stringResource(R.string.dialog_close), tint = AppUiColors.Gray)
  }

  internal val paymentDetailCloseIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription =
        stringResource(R.string.dialog_close), tint = AppUiColors.Gray)
  }

  /**
   * The three info-icon values render the same PaymentFieldInfoIcon with the field_info_hint
   * description.
   */
  internal val paymentDetailInfoIcon: @Composable () -> Unit = {
    PaymentFieldInfoIcon(contentDescription =
        stringResource(R.string.field_info_hint))
  }

  internal val accountInfoMeterInfoIcon: @Composable () -> Unit = {
    PaymentFieldInfoIcon(contentDescription =
        stringResource(R.string.field_info_hint))
  }

  internal val readingsMeterInfoIcon: @Composable () -> Unit = {
    PaymentFieldInfoIcon(contentDescription =
        stringResource(R.string.field_info_hint))
  }

  internal val amountToPayLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.amount_to_pay))
  }

  /**
   * Section icons share the 22 dp size and white tint and differ only in the SVG asset they load.
   */
  internal val paymentSectionIcon: @Composable () -> Unit = {
    XamarinSvgIcon(assetUrl = XamarinSvgAssets.ACCOUNT,
        modifier = Modifier.size(22.dp), color = AppUiColors.White)
  }

  /**
   * Renders the ruble symbol as bold 16 sp text in Biscay, so it can fill a trailing-icon slot.
   */
  internal val rubleTrailingIcon: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ruble_symbol), color = AppUiColors.Biscay, fontSize =
        16.sp, fontWeight = FontWeight.Bold)
  }

  internal val readingsSectionIcon: @Composable () -> Unit = {
    XamarinSvgIcon(assetUrl = XamarinSvgAssets.ACCOUNT_INDICATIONS,
        modifier = Modifier.size(22.dp), color = AppUiColors.White)
  }

  internal val paymentPurposeRequiredLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.payment_purpose_required))
  }

  internal val accountInfoSectionIcon: @Composable () -> Unit = {
    XamarinSvgIcon(assetUrl = XamarinSvgAssets.ACCOUNT_ABOUT,
        modifier = Modifier.size(22.dp), color = AppUiColors.White)
  }

  internal val loadMoreReceiptsLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.receipts_load_more), color = AppUiColors.ScienceBlue)
  }

  internal val openReceiptPdfLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.receipt_open_pdf), color = AppUiColors.ScienceBlue)
  }

  /**
   * Shows the same receipts_load_more text as loadMoreReceiptsLabel; only the SemiBold weight sets
   * it apart.
   */
  internal val retryLoadMoreReceiptsLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.receipts_load_more), color = AppUiColors.ScienceBlue,
        fontWeight = FontWeight.SemiBold)
  }
}
