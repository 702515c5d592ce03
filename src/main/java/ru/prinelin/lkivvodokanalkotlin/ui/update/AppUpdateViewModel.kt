/*
 * Checks a remote source for a newer app build and drives the update prompt through a single
 * StateFlow of AppUpdateUiState. Both entry points share check(), which runs the repository call
 * in viewModelScope and folds its result into the state. A start-up check is silent and may show
 * the reminder, while a menu check always reports its outcome. The reminder is throttled by the
 * last prompted version code and time kept in AppPreferences, which dismissReminder and a
 * successful startUpdate both write. startUpdate needs an earlier check that left availability
 * set.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.update

import android.app.Application
import android.content.Context

import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AppPreferences
import ru.prinelin.lkivvodokanalkotlin.data.update.AppUpdateConfig
import ru.prinelin.lkivvodokanalkotlin.data.update.AppUpdateRepository

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppUpdateRepository(application)
    private val preferences = AppPreferences(application)
    /**
     * Read once at construction. The installed name and code seed the initial state, with the long
     * version code narrowed to Int.
     */
    private val installed = application.packageManager.getPackageInfo(application.packageName, 0)
    private val _state = MutableStateFlow(
        AppUpdateUiState(localVersionName = installed.versionName.orEmpty(), localVersionCode = PackageInfoCompat.getLongVersionCode(installed).toInt())
    )
    val state: StateFlow<AppUpdateUiState> = _state.asStateFlow()

    fun checkOnAppStart() {
        check(showReminderIfNeeded = true)
    }

    fun checkFromMenu() {
        check(showReminderIfNeeded = false, userInitiated = true)
    }

    fun dismissReminder() {
        // Without a stored check result there is no version to record, so the call does nothing.
        val remote = _state.value.availability?.remote ?: return
        // Recording the dismissed version and time lets shouldShowReminder hold back the next
        // automatic prompt for this same version.
        preferences.lastUpdatePromptVersionCode = remote.versionCode
        preferences.lastUpdatePromptAtMs = System.currentTimeMillis()
        _state.update { it.copy(showReminderDialog = false) }
    }

    fun startUpdate(context: Context) {
        val availability = _state.value.availability ?: return
        // A blank link is reported as an error instead of launching an intent that has nothing to
        // open.
        if (availability.browserUrl.isBlank()) {
            _state.update { it.copy(errorText = getApplication<Application>().getString(R.string.update_missing_apk_url)) }
            return
        }

        // startActivity can throw, for example when no activity handles the intent. The message is
        // then shown and the dialog stays open so the user can retry.
        runCatching {
            context.startActivity(repository.intentOpenUpdateInBrowser(availability))
        }.onFailure { error ->
            _state.update {
                it.copy(
                    errorText = error.message ?: getApplication<Application>().getString(R.string.update_open_browser_failed),
                    showReminderDialog = true,
                )
            }
            return
        }

        // The prompt is recorded only after the browser has opened, so a failed launch does not
        // suppress later reminders.
        preferences.lastUpdatePromptVersionCode = availability.remote.versionCode
        preferences.lastUpdatePromptAtMs = System.currentTimeMillis()

        _state.update {
            it.copy(
                showReminderDialog = false,
                statusText = getApplication<Application>().getString(R.string.update_opened_in_browser),
                errorText = null,
            )
        }
    }

    fun clearStatus() {
        _state.update { it.copy(statusText = null, errorText = null) }
    }

    private fun check(showReminderIfNeeded: Boolean, userInitiated: Boolean = false) {
        // A call made while a check is running is ignored rather than starting a parallel request.
        if (_state.value.isChecking) {
            return
        }

        viewModelScope.launch {
            // Status text appears only for menu checks; a start-up check runs with no visible
            // progress message.
            _state.update {
                it.copy(
                    isChecking = true,
                    statusText = if (userInitiated) getApplication<Application>().getString(R.string.update_checking) else null,
                    errorText = null,
                )
            }

            repository.checkForUpdate().fold(
                onSuccess = { availability ->
                    val shouldPrompt = showReminderIfNeeded &&
                        availability != null &&
                        shouldShowReminder(availability.remote.versionCode)
                    _state.update {
                        it.copy(
                            availability = availability,
                            showReminderDialog = (userInitiated && availability != null) || shouldPrompt,
                            isChecking = false,
                            statusText = when {
                                userInitiated && availability == null -> getApplication<Application>().getString(R.string.update_already_latest)
                                userInitiated && availability != null -> {
                                    // Falls back to the numeric code when the remote build has no
                                    // version name.
                                    val label = availability.remote.versionName ?: availability.remote.versionCode.toString()
                                    getApplication<Application>().getString(R.string.update_available_short, label)
                                }
                                else -> null
                            },
                        )
                    }
                },
                onFailure = { error ->
                    _state.update {
                        it.copy(
                            isChecking = false,
                            statusText = null,
                            errorText = if (userInitiated) {
                                error.message ?: getApplication<Application>().getString(R.string.update_check_failed)
                            } else {
                                null
                            },
                        )
                    }
                },
            )
        }
    }

    /**
     * Example: if the last prompted code is 20513 and the remote code is 20600, it returns true at
     * once. For remote 20513 with no stored time, it also returns true. Otherwise the result
     * depends on how much time has passed since the last prompt.
     */
    private fun shouldShowReminder(remoteVersionCode: Int): Boolean {
        val last = preferences.lastUpdatePromptVersionCode
        val lastAt = preferences.lastUpdatePromptAtMs
        if (remoteVersionCode > last) {
            return true
        }
        // A non-positive stored time means no prompt was ever recorded.
        if (lastAt <= 0L) {
            return true
        }
        // Re-prompt once a day has passed since the last prompt.
        return System.currentTimeMillis() - lastAt >= AppUpdateConfig.ReminderIntervalMs
    }
}
