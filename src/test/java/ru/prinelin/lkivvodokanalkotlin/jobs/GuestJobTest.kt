/*
 * Runs the screens reachable without signing in: guest meter readings, guest payment and the
 * contact centre. openGuest enters guest mode from the start screen and opens one of its rows.
 * Intents the app starts are read from Robolectric's record through nextStartedIntent, so
 * awaitIntent polls it while idling the UI. The tests check local validation before sending, the
 * values the stub recorded, and that a payment link or dial intent fires once or not at all.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.nextStartedIntent
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.typeInto
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText
import stubs.StubServer

/** Работы 5, 6, 7: показания и оплата без входа, контактный центр. */
@RunWith(AndroidJUnit4::class)
class GuestJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun ComposeTestRule.field(label: String) = onNode(hasSetTextAction() and hasText(label, substring = true))

    /**
     * row is a string resource id whose text labels the row to open.
     */
    private fun ComposeTestRule.openGuest(row: Int) {
        clickText(str(R.string.continue_without_registration))
        clickText(str(row))
    }

    private fun awaitIntent(): Intent {
        var intent: Intent? = null
        // waitForIdle lets the main looper run the screen's effect that starts the activity.
        compose.waitUntil(15_000) { compose.waitForIdle(); nextStartedIntent().also { intent = it } != null }
        return intent!!
    }

    /**
     * Fields are found by label fragments, and each is fully replaced.
     */
    private fun ComposeTestRule.fillReading(phone: String, meter: String) {
        openGuest(R.string.tab_indications)
        typeInto("ФИО", "Петров Пётр")
        typeInto("Номер телефона", phone)
        typeInto("Номер счетчика", meter)
        typeInto("Показания", "215")
    }

    @Test fun guestReadingIsSentAndRecorded() {
        launch().use {
            compose.fillReading("9001234567", "55501234")
            compose.clickText(str(R.string.send))
            compose.waitForText("Показания счётчика 55501234 приняты: 215")
            // Checks that the stub actually recorded the value, not only that the screen reported
            // success.
            assertEquals("215", StubServer.shared().lastValue("55501234"))
        }
    }

    @Test fun guestReadingRejectsBadPhoneThenUnknownMeter() {
        launch().use {
            compose.fillReading("12345", "99999999")
            compose.clickText(str(R.string.send))
            // The phone is validated first; the unknown-meter message comes from a second send
            // after the phone is fixed.
            compose.waitForText(str(R.string.invalid_phone_number))
            compose.field("Номер телефона").performTextReplacement("9001234567")
            compose.clickText(str(R.string.send))
            compose.waitForText("Счётчик 99999999 не найден")
        }
    }

    @Test fun guestPaymentRejectsZeroThenOpensStubLinkOnce() {
        launch().use { scenario ->
            compose.openGuest(R.string.tab_payments)
            // Waits for the service name so the form's data has loaded before typing.
            compose.waitUntil(15_000) {
                compose.onAllNodes(hasText("Водоснабжение и водоотведение")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.typeInto("Лицевой счет", "1001001")
            compose.typeInto("Сумма", "0")
            compose.clickText(str(R.string.pay))
            // A zero amount is rejected before any link is built.
            compose.waitForText(str(R.string.payment_amount_must_be_positive))
            // A comma decimal is accepted; the link below expects it as a dot with two decimals,
            // so 150,5 becomes 150.50.
            compose.field("Сумма").performTextReplacement("150,5")
            compose.clickText(str(R.string.pay))
            val intent = awaitIntent()
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // The expected link is built on the stub's base URL and compared as a Uri.
            val link = StubServer.shared().baseUrl + "pay?AccountNumber=1001001&SumPay=150.50&Code=765"
            assertEquals(Uri.parse(link), intent.data)
            // The link was cleared: a recreated screen does not open it again.
            scenario.recreate()
            compose.waitForText(str(R.string.guest_payments_title))
            // No intent is recorded after the recreated screen appears.
            assertNull(nextStartedIntent())
        }
    }

    @Test fun contactCentreShowsStubContactsAndDials() {
        launch().use {
            compose.openGuest(R.string.contact_center)
            compose.waitForText("г. Энск, ул. Водопроводная, д. 1")
            compose.waitForText("Пт: 8:00–16:00")
            compose.waitForText("+7 (900) 000-00-01")
            compose.clickText("+7 (800) 000-00-00")
            val intent = awaitIntent()
            assertEquals(Intent.ACTION_DIAL, intent.action)
            assertEquals(Uri.parse("tel:+7 (800) 000-00-00"), intent.data)
            // без приложения для звонков (планшет) нажатие ничего не открывает и не роняет экран
            shadowOf(AppTestSupport.app).checkActivities(true)
            // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
            // nothing resolves, so this tap passes only if the app handles that case.
            compose.clickText("+7 (800) 000-00-00")
            // The contacts are still on screen after the tap.
            compose.waitForText("+7 (900) 000-00-01")
            assertNull(nextStartedIntent())
        }
    }
}
