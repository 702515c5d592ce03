package ru.prinelin.lkivvodokanalkotlin.jobs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.nextStartedIntent
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.signIn
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.typeInto
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText
import stubs.StubServer

/** Работа 10: экран лицевого счёта — сведения, показания, оплата, истории и квитанции (экран телефона). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h780dp")
class AccountScreenJobTest {
    /**
     * An empty rule, because launch() starts the activity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun accountInfoReadingPaymentAndReceipts() {
        // use closes the scenario at the end, even when a wait times out.
        launch().use {
            compose.signIn()
            compose.clickText("Квартира")
            compose.waitForText("ООО «Управляющая компания»")
            // Waiting for the meter line makes sure the account screen has loaded before any
            // clicks.
            compose.waitForText("${str(R.string.meter)} 087654321")

            // The section button and the send button carry the same text: the send button is the second.
            compose.clickText(str(R.string.action_send_readings_short))
            compose.typeInto(str(R.string.new_reading), "350")
            compose.onAllNodesWithText(str(R.string.send_readings))[1].performClick()
            compose.waitForText(str(R.string.readings_sent_success))
            // The view model does not reload the history after a send: the top bar's refresh does.
            compose.clickText(str(R.string.refresh))
            compose.clickText(str(R.string.sheet_tab_readings))
            // The sent reading shows up in the history only after that refresh.
            compose.waitForText("${str(R.string.meter)} 012345678 · ${str(R.string.reading)}: 350")

            compose.clickText(str(R.string.action_pay_bill))
            // This amount is the SumPay expected in the payment link below.
            compose.waitForText("955.00")
            compose.clickText(str(R.string.open_payment))
            var intent: Intent? = null
            // waitForIdle lets the main looper run the screen's effect that starts the activity.
            compose.waitUntil(15_000) { compose.waitForIdle(); nextStartedIntent().also { intent = it } != null }
            assertEquals(Intent.ACTION_VIEW, intent!!.action)
            // The link must match exactly, including the parameter order and the two-decimal sum.
            assertEquals(Uri.parse(StubServer.shared().baseUrl + "pay?AccountNumber=1001001&SumPay=955.00&Code=765"), intent!!.data)
            // With the amount cleared, opening payment must be refused with the required-fields
            // message.
            compose.typeInto(str(R.string.amount_to_pay), "")
            compose.clickText(str(R.string.open_payment))
            compose.waitForText(str(R.string.required_fields_missing))

            // 15 receipts: 12 on the first page, the 13th (November 2025) after "show more".
            compose.clickText(str(R.string.sheet_tab_receipts))
            // The receipts list is the node that supports scroll-to-index.
            val list = compose.onNode(hasScrollToIndexAction())
            // The load-more item sits below the first 12 receipts, so it must be scrolled into
            // view before the click.
            list.performScrollToNode(hasText(str(R.string.receipts_load_more)))
            compose.clickText(str(R.string.receipts_load_more))
            // The scroll throws until the 13th receipt has loaded, so runCatching turns it into a
            // poll.
            compose.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText("Ноябрь 2025")) }.isSuccess }
        }
    }
}
