/*
 * Shows the messages held in the view model's state as a list grouped by date, with a refresh
 * action in the top bar. State flows from AuthorizedMessagesViewModel into a loading spinner,
 * optional error text and a lazy list. The list holds one header row per date, each followed by
 * that date's messages. Row keys come from messageKey, which is handed to MessageItemKey with the
 * group's messages, and opening a message is reported through onOpenMessage.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.layout.PaddingValues
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.MessageForUserDto
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedMessagesViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

@Composable
internal fun AuthorizedMessagesScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenMessage: (String, String?) -> Unit,
    viewModel: AuthorizedMessagesViewModel = viewModel()
) {
    // Recomposes whenever the view model's state changes, collecting only while the lifecycle is
    // at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // groupBy keeps groups in the order their dates first appear and messages in list order, and a
    // null date joins the blank-date group; e.g. dates [null, "a", ""] give group "" with the
    // first and third messages, then group "a".
    val groups = state.items.groupBy { it.date.orEmpty() }.toList()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(bottom = UiDimens.Space16),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10),
        horizontalAlignment = Alignment.Start
    ) {
        // Refresh goes to the view model; this screen only redraws from the state that view model
        // emits.
        AuthorizedTopBar(
            title = stringResource(R.string.notifications),
            onBack = onBack,
            actionText = stringResource(R.string.refresh),
            onActionClick = viewModel::refresh
        )

        // Spinner and error are drawn above the list, not instead of it, so existing items stay
        // visible while loading or after an error.
        if (state.isLoading) {
            CircularProgressIndicator()
        }
        // Copied to a local so the smart cast from isNullOrBlank makes it a non-null String for
        // Text.
        val errorText = state.errorText
        if (!errorText.isNullOrBlank()) {
            Text(text = errorText)
        }
        LazyColumn {
            // Group dates are unique after groupBy, so header keys never collide; a blank-date
            // group gets key date_header_ and an empty header.
            groups.forEach { (date, messages) ->
                item(key = "date_header_$date") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = UiDimens.Space8)
                            .background(AppUiColors.WildSand)
                    ) {
                        Text(
                            text = date,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = UiDimens.Space16, vertical = UiDimens.Space12),
                            color = AppUiColors.Biscay,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                // Message rows follow their header, and their key, content type and content are
                // all built from this group's messages.
                items(
                    count = messages.size,
                    key = MessageItemKey(::messageKey, messages),
                    contentType = MessageItemContentType(messages)
                ) { index ->
                    MessageItemContent(messages, viewModel, onOpenMessage, messages)(this, index)
                }
            }
        }
    }
}

// List key: the message id if present, otherwise its date, otherwise a fixed fallback; suffixed with the index.
private fun messageKey(index: Int, message: MessageForUserDto): Any {
    // A blank id counts as missing: id " " with a null date at index 2 gives message_2, while id
    // 42 at index 3 gives 42_3.
    val id = message.id?.takeIf { it.isNotBlank() }
    if (id != null) return "${id}_$index"
    // The date as grouped, blank or not, so id-less messages of different groups get different keys.
    return "${message.date ?: "message"}_$index"
}
