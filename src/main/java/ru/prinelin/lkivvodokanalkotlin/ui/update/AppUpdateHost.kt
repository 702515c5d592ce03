package ru.prinelin.lkivvodokanalkotlin.ui.update

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors

/**
 * Wraps the app content: checks for an update once at start and shows the update reminder dialog,
 * whether the check came from the start or from the "more" menu.
 */
@Composable
fun AppUpdateHost(content: @Composable () -> Unit) {
    // The update view model is scoped to the activity, so the "more" screen shares this instance.
    val context = LocalContext.current as ComponentActivity
    // Passing the activity makes it the ViewModelStoreOwner, so recompositions keep getting the
    // same instance.
    val model: AppUpdateViewModel = viewModel(context)
    // Collection pauses while the activity is below STARTED, and the latest state is shown when it
    // returns.
    val state by model.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so the check runs once per entry into composition, not on every state change;
    // a recreated activity runs it again.
    LaunchedEffect(Unit) {
        model.checkOnAppStart()
    }

    // The content is composed before the dialog, so the dialog draws over it and never replaces
    // it.
    content()

    if (state.showReminderDialog) {
        // Dismissing the dialog counts as "later", so the reminder waits for the next day.
        AlertDialog(
            onDismissRequest = model::dismissReminder,
            confirmButton = {
                TextButton(onClick = { model.startUpdate(context) }) {
                    Text(stringResource(R.string.update_now))
                }
            },
            dismissButton = {
                TextButton(onClick = model::dismissReminder) {
                    Text(stringResource(R.string.update_later))
                }
            },
            title = { Text(stringResource(R.string.update_available_title)) },
            text = {
                Column {
                    Text(stringResource(R.string.update_available_message))
                    // The status and error lines appear only when non-blank; the ?: "" below only
                    // satisfies the nullable type.
                    if (!state.statusText.isNullOrBlank()) {
                        Text(text = state.statusText ?: "", color = AppUiColors.Biscay)
                    }
                    if (!state.errorText.isNullOrBlank()) {
                        Text(text = state.errorText ?: "", color = AppUiColors.Geraldine)
                    }
                }
            },
        )
    }
}
