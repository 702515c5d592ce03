/*
 * Renders one row of a lazy message list: a bold account line, the short message text styled by
 * its unread flag, and a divider between rows. Tapping a row with a non-blank id asks the view
 * model to mark it read, then passes the id and account to the open callback. Compose calls the
 * instance with each row index.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.MessageForUserDto
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedMessagesViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

internal class MessageItemContent(
    private val items: List<MessageForUserDto>,
    private val vm: AuthorizedMessagesViewModel,
    private val onOpenMessage: (String, String) -> Unit,
    private val messages: List<MessageForUserDto>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // Rows whose id is null or blank get a disabled click, so they cannot be opened.
        val canOpen = !dto.id.isNullOrBlank()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = canOpen) {
                    // The id is checked again inside the handler, and markRead runs before the
                    // open callback, so the read request is issued before navigation starts.
                    val messageId = dto.id.orEmpty()
                    if (messageId.isNotBlank()) {
                        vm.markRead(messageId)
                        onOpenMessage(messageId, dto.account.orEmpty())
                    }
                }
                .padding(horizontal = UiDimens.Space16, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.account_short_format, dto.account.orEmpty()),
                modifier = Modifier.padding(top = UiDimens.Space12),
                color = AppUiColors.Biscay,
                fontWeight = FontWeight.Bold
            )
            // Unread messages stand out in bold Biscay, while read ones use normal weight in gray.
            Text(
                text = dto.shortMessage.orEmpty(),
                modifier = Modifier.padding(top = UiDimens.Space8, bottom = UiDimens.Space12),
                color = if (dto.isUnread) AppUiColors.Biscay else AppUiColors.Gray,
                fontWeight = if (dto.isUnread) FontWeight.Bold else FontWeight.Normal
            )
            // The divider goes under every row but the last one of messages: with three messages,
            // indexes 0 and 1 get a divider and index 2 does not.
            if (index < messages.lastIndex) {
                HorizontalDivider(color = AppUiColors.FrenchGray)
            }
        }
    }
}
