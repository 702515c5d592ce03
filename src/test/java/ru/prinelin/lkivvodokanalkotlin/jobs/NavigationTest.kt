/*
 * Drives the launched app through Compose UI queries. The first test checks that the welcome
 * screen shows its six texts. The second walks the guest routes and the sign-in and registration
 * screens, leaving each one by the top bar's back arrow. Both tests open the activity through
 * AppTestSupport.launch inside use, so the scenario closes when the block ends. openAndBack holds
 * the shared step: click a label, wait for the destination title, press back, then wait for a text
 * of the screen it returned to.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText

/** Старт приложения (экран приветствия) и обход маршрутов гостя, входа и регистрации со стрелкой «Назад». */
@RunWith(AndroidJUnit4::class)
class NavigationTest {
    /**
     * An empty compose rule sets no content itself; it attaches to the composition of the activity
     * that launch() starts.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val welcomeTexts = listOf(
        R.string.welcome_company_name, R.string.welcome_greeting, R.string.welcome_description,
        R.string.enter_lk, R.string.registration, R.string.continue_without_registration,
    )

    /** Открывает экран по надписи [label], ждёт заголовок [title] и возвращается стрелкой верхней панели. */
    private fun openAndBack(label: Int, title: Int, backTo: Int) {
        compose.clickText(str(label))
        compose.waitForText(str(title))
        // Several nodes can carry the back description, and this takes the first one found, which
        // the test expects to be the top bar arrow.
        compose.onAllNodesWithContentDescription(str(R.string.back))[0].performClick()
        compose.waitForText(str(backTo))
    }

    @Test fun mainActivityShowsWelcomeTexts() {
        launch().use {
            compose.waitForText(str(R.string.welcome_greeting))
            welcomeTexts.forEach { compose.onNodeWithText(str(it)).assertExists() }
        }
    }

    @Test fun routesOpenAndReturnByTopBarBackIcon() {
        launch().use {
            compose.clickText(str(R.string.continue_without_registration))
            // After entering as a guest, each openAndBack here expects to land on the guest screen
            // again, where contact_center and tab_payments are both visible.
            openAndBack(R.string.tab_indications, R.string.meter_readings, R.string.contact_center)
            openAndBack(R.string.tab_payments, R.string.guest_payments_title, R.string.contact_center)
            openAndBack(R.string.contact_center, R.string.work_times, R.string.tab_payments)
            // Back from the guest screen itself leads to the welcome screen, which is why enter_lk
            // is awaited next.
            compose.onAllNodesWithContentDescription(str(R.string.back))[0].performClick()
            compose.waitForText(str(R.string.enter_lk))
            compose.clickText(str(R.string.enter_lk))
            // From the sign-in screen, registration is opened and left again, and the return is
            // confirmed by sign_in_action; one more back then reaches the welcome greeting.
            openAndBack(R.string.registration, R.string.registration_email_label, R.string.sign_in_action)
            compose.onAllNodesWithContentDescription(str(R.string.back))[0].performClick()
            compose.waitForText(str(R.string.welcome_greeting))
        }
    }
}
