/*
 * Launches MainActivity and checks the update check that runs at start. With the current version,
 * no reminder appears. A newer versionCode in the manifest brings the reminder once per version
 * and day, and its update button starts a VIEW intent for the download page. start resets the
 * shared StubServer and sets versionCode before launching. reminderShown waits for the welcome
 * screen, then for the activity's AppUpdateViewModel to leave isChecking, and only then looks for
 * the reminder title.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.prinelin.lkivvodokanalkotlin.MainActivity
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.nextStartedIntent
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText
import ru.prinelin.lkivvodokanalkotlin.ui.update.AppUpdateViewModel
import stubs.StubServer

/** Работа 1: запуск до экрана приветствия и проверка обновления при старте (AppUpdateHost). */
@RunWith(AndroidJUnit4::class)
class StartJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Запуск с манифестом версии [versionCode] на заглушке. */
    private fun start(versionCode: Int): ActivityScenario<MainActivity> {
        // reset must run before setManifest, because reset rereads the seed file and would discard
        // a versionCode set earlier.
        StubServer.shared().apply { reset(); setManifest(mapOf("versionCode" to versionCode)) }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Ждёт конца проверки при старте; true, если показано напоминание. */
    private fun ActivityScenario<MainActivity>.reminderShown(): Boolean {
        compose.waitForText(str(R.string.enter_lk))
        compose.waitForIdle()
        var model: AppUpdateViewModel? = null
        // ViewModelProvider with the activity as owner returns the instance kept in that
        // activity's ViewModelStore, creating one only if none exists yet.
        onActivity { model = ViewModelProvider(it)[AppUpdateViewModel::class.java] }
        // Polls for up to 15 000 ms, and the waitForIdle inside lets pending composition and
        // main-thread work run between polls. onActivity is synchronous, so model is already set
        // when the !! is reached.
        compose.waitUntil(15_000) { compose.waitForIdle(); !model!!.state.value.isChecking }
        compose.waitForIdle()
        // fetchSemanticsNodes gives an empty list instead of failing when the title is absent, so
        // both outcomes turn into a Boolean.
        return compose.onAllNodesWithText(str(R.string.update_available_title)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startsOnMainThemeWithWelcomeAndNoReminderWhenLatest() {
        // This test uses AppTestSupport.launch rather than start, and it expects no reminder with
        // whatever manifest launch leaves in place.
        launch().use { scenario ->
            assertTrue(!scenario.reminderShown())
            compose.waitForText(str(R.string.welcome_greeting))
            scenario.onActivity { assertEquals(R.style.Theme_LkVodokanal_Main, it.themeResId) }
        }
    }

    @Test
    fun newerVersionRemindsOncePerDayAndOpensTheDownloadPage() {
        start(20600).use {
            assertTrue(it.reminderShown())
            compose.clickText(str(R.string.update_later))
            // Waits until the later button has disappeared, meaning the dialog has closed, before
            // the scenario is shut down.
            compose.waitUntil { compose.onAllNodesWithText(str(R.string.update_later)).fetchSemanticsNodes().isEmpty() }
        }
        // «Позже» записано: в тот же день о той же версии не напоминает
        start(20600).use { assertTrue(!it.reminderShown()) }
        // о более новой версии — снова; «Обновить» открывает страницу загрузки из манифеста
        start(20700).use {
            assertTrue(it.reminderShown())
            compose.clickText(str(R.string.update_now))
            // Calls nextStartedIntent repeatedly and skips intents until one with ACTION_VIEW
            // appears. The sequence ends at the first null, and first then throws, which fails the
            // test.
            val intent = generateSequence { nextStartedIntent() }.first { it.action == Intent.ACTION_VIEW }
            // The expected address is a fixed string, so it has to match the download page that
            // the manifest provides.
            assertEquals("https://updates.example/upload/mobile_apps/", intent.dataString)
            compose.waitUntil { compose.onAllNodesWithText(str(R.string.update_now)).fetchSemanticsNodes().isEmpty() }
        }
    }
}
