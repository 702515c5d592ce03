package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedMoreViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedMainTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.LegacyMenuRow
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import ru.prinelin.lkivvodokanalkotlin.ui.legal.LegalUrls
import ru.prinelin.lkivvodokanalkotlin.ui.update.AppUpdateViewModel

/**
 * When isMainTab is true, the main top bar with a profile action is shown. Otherwise a top bar
 * with a back action is shown.
 */
@Composable
fun AuthorizedMoreScreen(
    contentPadding: PaddingValues,
    isMainTab: Boolean = false,
    onOpenMessages: () -> Unit,
    onOpenContacts: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenIpuAcceptance: () -> Unit,
    onOpenIpuReconciliation: () -> Unit,
    onBack: () -> Unit,
    vm: AuthorizedMoreViewModel = viewModel()
) {
    // The cast assumes this screen is hosted directly in a ComponentActivity. The activity is
    // needed both as the view model owner and as the context passed to startUpdate.
    val context = LocalContext.current as ComponentActivity
    // Update view model is scoped to the activity
    val appUpdateModel: AppUpdateViewModel = viewModel(context)

    // Both states are collected with the lifecycle, so collection pauses while the screen is below
    // STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    val updateState by appUpdateModel.state.collectAsStateWithLifecycle()

    // The unread counter is reloaded whenever the screen is shown again (the view model outlives
    // it), e.g. on return from the notifications, where messages may have been read.
    LaunchedEffect(Unit) { vm.refreshCount() }

    // Opens the instruction document once its path has been loaded
    LaunchedEffect(state.instructionPath) {
        val path = state.instructionPath
        if (!path.isNullOrBlank()) {
            val uri = Uri.parse(LegalUrls.urlForExternalDocumentView(path))
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            // Clearing after launching lets a second tap on Help load the same path again and
            // reopen it. Without this the key would not change and the effect would not run a
            // second time.
            vm.clearInstructionPath()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(bottom = UiDimens.Space16),
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space10)
    ) {
        if (isMainTab) {
            AuthorizedMainTopBar(title = stringResource(R.string.tab_more), onOpenProfile)
        } else {
            AuthorizedTopBar(title = stringResource(R.string.tab_more), onBack = onBack)
        }

        Column(modifier = Modifier.padding(horizontal = UiDimens.Space16)) {
            LegacyMenuRow(stringResource(R.string.more_ipu_acceptance), onOpenIpuAcceptance)
            LegacyMenuRow(stringResource(R.string.more_ipu_verification), onOpenIpuReconciliation)
            LegacyMenuRow(stringResource(R.string.more_personal_data_consent), onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=1&url=https://waterutility.example/soglasie.pdf")))
            })
            LegacyMenuRow(stringResource(R.string.more_personal_data_policy), onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=1&url=https://waterutility.example/politika.pdf")))
            })
            LegacyMenuRow(stringResource(R.string.contact_center), onOpenContacts)
            LegacyMenuRow(stringResource(R.string.notifications), subtitle = state.unreadCount.toString(), onClick = onOpenMessages)
            LegacyMenuRow(stringResource(R.string.help), onClick = vm::loadInstructionPath)
            // When an update is available, the row starts the update and shows the remote version
            // name, which may be null. Otherwise the row only triggers a check.
            if (updateState.updateAvailable) {
                LegacyMenuRow(stringResource(R.string.update_menu_available), subtitle = updateState.availability?.remote?.versionName, onClick = {
                    appUpdateModel.startUpdate(context)
                })
            } else {
                LegacyMenuRow(stringResource(R.string.update_check), onClick = appUpdateModel::checkFromMenu)
            }
            Text(
                text = stringResource(R.string.app_version_label, updateState.localVersionName),
                color = AppUiColors.Biscay,
                modifier = Modifier.padding(top = UiDimens.Space8)
            )
            // The `?: ""` fallbacks only satisfy the nullable type, because the blank check above
            // already ran.
            if (!updateState.statusText.isNullOrBlank()) {
                Text(text = updateState.statusText ?: "", color = AppUiColors.Biscay)
            }
            // One spinner covers both the help-path load and the update check.
            if (state.isLoading || updateState.isChecking) {
                CircularProgressIndicator(color = AppUiColors.ScienceBlue)
            }
            // Errors from this screen and from the update model are shown separately, so both can
            // appear at once.
            if (!state.errorText.isNullOrBlank()) {
                Text(text = state.errorText ?: "", color = AppUiColors.Geraldine)
            }
            if (!updateState.errorText.isNullOrBlank()) {
                Text(text = updateState.errorText ?: "", color = AppUiColors.Geraldine)
            }
        }
    }
}
