package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptItemDto
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors

@Composable
private fun ReceiptCard(item: ReceiptItemDto, accountNumber: String, context: Context) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null or blank period shows a dash, so the header row never collapses.
        Text(
            item.period?.takeIf { it.isNotBlank() } ?: "—",
            color = AppUiColors.biscay,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        ReceiptAmountRow(stringResource(R.string.receipt_debt_begin), item.debtBegin)
        ReceiptAmountRow(stringResource(R.string.receipt_sum), item.sum)
        ReceiptAmountRow(stringResource(R.string.receipt_payment), item.payment)
        ReceiptAmountRow(stringResource(R.string.receipt_recalc), item.recalculation)
        ReceiptAmountRow(stringResource(R.string.receipt_debt_end), item.debtEnd)
        Spacer(Modifier.height(4.dp))
        // The button appears only when hasPdf is set. Otherwise a gray note takes its place.
        if (item.hasPdf) {
            TextButton(onClick = {
                runCatching {
                    val url = ApiClient.receiptPdfUrl(accountNumber, item.periodId, item.receiptId)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        // NEW_TASK lets startActivity run even when the given context is not an
                        // Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }.onFailure {
                    Toast.makeText(
                        context,
                        context.getString(R.string.receipt_open_failed),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }) {
                Text(stringResource(R.string.receipt_open_pdf), color = AppUiColors.links)
            }
        } else {
            Text(
                stringResource(R.string.receipt_pdf_unavailable),
                color = AppUiColors.gray,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
