/*
 * Tests notifications, the profile with password change, IPU applications and the More screen at a
 * phone-size configuration. Besides the UI, the test reaches the stub from its own side: api()
 * sends requests as a second client, applications() reads what was submitted, and setManifest and
 * synchronized(stub) steer update checks. viewIntent drains started intents until a view intent
 * appears. One test starts its own StubServer from an edited seed and swaps the base URL property,
 * restoring it in finally.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.prinelin.lkivvodokanalkotlin.MainActivity
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.nextStartedIntent
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.signIn
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.typeInto
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText
import stubs.StubServer

/** Работы 11–14: уведомления, профиль и смена пароля, заявления на приёмку/сверку ИПУ, экран «Еще» (экран телефона). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h780dp")
class MoreJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so every use reads StubServer.shared() again.
     */
    private val stub get() = StubServer.shared()

    /**
     * Does not wait for idle; callers wait for text afterwards.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Следующий интент просмотра (браузер), запущенный приложением. */
    private fun viewIntent(): Intent {
        var found: Intent? = null
        compose.waitUntil(15_000) {
            compose.waitForIdle()
            // Pulls recorded intents until nextStartedIntent gives null; any non-view intents
            // before the first view intent are consumed and dropped.
            found = generateSequence { nextStartedIntent() }.firstOrNull { it.action == Intent.ACTION_VIEW }
            found != null
        }
        return found!!
    }

    private fun isBold(text: String): Boolean {
        val layouts = mutableListOf<TextLayoutResult>()
        // Uses the unmerged tree so the exact text node is hit, and asks it for its text layout
        // through the semantics action.
        compose.onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // Only Bold counts; any other or unset weight gives false.
        return layouts.first().layoutInput.style.fontWeight == FontWeight.Bold
    }

    /** Вызов API заглушки вторым клиентом (как с другого устройства). */
    private fun api(method: String, body: String, token: String = ""): JsonObject {
        val http = URL("${stub.baseUrl}api?Method=$method&Token=$token").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.outputStream.use { it.write(body.toByteArray()) }
        // The whole reply is read as text; parsing fails if it is not a JSON object.
        return JsonParser.parseString(http.inputStream.readBytes().decodeToString()).asJsonObject
    }

    @Test
    fun notificationsAreCountedGroupedRefreshedAndMarkedRead() {
        launch().use { scenario ->
            compose.signIn()
            compose.clickText(str(R.string.tab_more))
            // The More tab is expected to show an unread count of two.
            compose.waitForText("2")
            compose.clickText(str(R.string.notifications))
            val receipt = "Сформирована квитанция за ноябрь 2026 года."
            val readings = "Передайте показания счётчиков до 25 числа."
            compose.waitForText(readings)
            // Each date appears once in the list, as a group header above its messages.
            compose.onAllNodesWithText("05.12.2026").assertCountEquals(1)
            compose.onAllNodesWithText("20.11.2026").assertCountEquals(1)
            // The unread message is drawn in bold.
            assertTrue(isBold(readings))
            // прочитано на другом устройстве: «Обновить» перечитывает список
            val token = api("AuthPass", """{"Login":"ivanov@example.com","Password":"Vodokanal1"}""")
                .getAsJsonObject("Result")["Hash"].asString
            // Marks the message read on the server through the second client, using the token from
            // the sign-in call above.
            api("ReadMessage", """{"":"302"}""", token)
            compose.clickText(str(R.string.refresh))
            // After refresh the list is reread, so the message loses its bold.
            compose.waitUntil(15_000) { !isBold(readings) }

            compose.clickText(receipt)
            compose.waitForText(str(R.string.notification))
            compose.waitForText(str(R.string.account_short_format, "1001001"))
            // The detail screen shows the date and the text once each.
            compose.onAllNodesWithText("05.12.2026").assertCountEquals(1)
            compose.onAllNodesWithText(receipt).assertCountEquals(1)
            scenario.back()
            compose.waitForText(receipt)
            scenario.back()
            // Count goes from two to one through the second client and to zero by opening the
            // other message.
            compose.waitForText("0")
        }
    }

    @Test
    fun idLessMessagesWithoutDateAndWithBlankDateAreListed() {
        // Каждое из двух сообщений без Id первое в своей группе дат: null и из пробелов.
        val seed = JsonParser.parseString(File("stubs/seed.json").readText()).asJsonObject
        seed.getAsJsonArray("users")[0].asJsonObject.add(
            "Messages",
            JsonParser.parseString("""[{"Text": "Без даты", "Status": true}, {"Date": " ", "Text": "Дата из пробелов", "Status": true}]"""),
        )
        // A separate stub built from a temporary copy of the edited seed, deleted when the JVM
        // exits.
        val other = StubServer(File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() })
        val sharedUrl = stub.baseUrl
        // start() returns the base URL, which must be set before launch so the app talks to this
        // stub.
        System.setProperty("lk.api.baseUrl", other.start())
        try {
            launch().use {
                compose.signIn()
                compose.clickText(str(R.string.tab_more))
                compose.clickText(str(R.string.notifications))
                compose.waitForText("Без даты")
                compose.waitForText("Дата из пробелов")
            }
        } finally {
            // Restores the shared stub's URL so later tests use it again.
            System.setProperty("lk.api.baseUrl", sharedUrl)
            other.stop()
        }
    }

    @Test
    fun profileShowsContactsAndChangesPassword() {
        launch().use { scenario ->
            compose.signIn()
            // кнопка профиля в верхней панели (без текста)
            compose.onNode(hasClickAction() and hasAnySibling(hasText(str(R.string.tab_home))) and !hasText("", substring = true))
                .performClick()
            compose.waitForText(str(R.string.phone_format, "79001234567"))
            compose.waitForText(str(R.string.email_format, "ivanov@example.com"))
            compose.clickText(str(R.string.change_password_action))
            compose.typeInto(str(R.string.current_password), "Vodokanal1")
            compose.typeInto(str(R.string.new_password), "Rechka2027")
            compose.typeInto(str(R.string.confirm_password), "Rechka202")
            compose.clickText(str(R.string.save))
            compose.waitForText(str(R.string.passwords_do_not_match))
            // Exact label match here, so only the confirmation field matches.
            compose.onNode(hasSetTextAction() and hasText(str(R.string.confirm_password))).performTextReplacement("Rechka2027")
            compose.clickText(str(R.string.save))
            compose.waitForText("Пароль успешно изменен")
            scenario.back()
            compose.clickText(str(R.string.sign_out))
            // signIn waits for the home tab, so reaching it proves the new password works.
            compose.signIn(password = "Rechka2027")
        }
    }

    /** Список счетов открывается, когда счета загружены (поле стало выпадающим списком). */
    private fun openAccounts() {
        // The field takes the dropdown role only once accounts are loaded, so clicking earlier
        // would miss.
        val dropdown = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList)
        compose.waitUntil(15_000) { compose.onAllNodes(dropdown).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(dropdown).performClick()
    }

    @Test
    fun ipuApplicationsAreSentWithAccountPhoneVisitAndNote() {
        launch().use { scenario ->
            compose.signIn()
            compose.clickText(str(R.string.tab_more))
            compose.clickText(str(R.string.more_ipu_acceptance))
            // The phone is prefilled from the signed-in user.
            compose.waitForText(AppTestSupport.Phone)
            openAccounts()
            compose.clickText("1001002 — г. Энск, пер. Садовый, д. 3")
            // визит 15.01.2027 в 15:30 — в платформенных диалогах даты и времени
            compose.clickText(str(R.string.ipu_visit_date))
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2027, 0, 15) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            compose.clickText(str(R.string.ipu_visit_time))
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(15, 30) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The chosen date is shown on the form.
            compose.waitForText("15.01.2027")
            compose.typeInto("Сообщение (необязательно)", "Позвоните заранее")
            compose.clickText(str(R.string.send))
            compose.waitForText("Заявление №1 на приёмку прибора учёта по лицевому счёту 1001002", substring = true)
            // single() fails unless exactly one application was recorded; launch reset the stub,
            // so only this one exists.
            val sent = stub.applications().single()
            // The request fields are compared as strings; date and time are joined into one value.
            assertEquals(
                listOf("IpyAcceptance", "1001002", "79001234567", "15.01.2027 15:30", "Позвоните заранее", "1"),
                listOf("Method", "AccountNumber", "Phone", "Date", "Message", "UserId").map { sent[it].asString },
            )

            scenario.back()
            compose.clickText(str(R.string.more_ipu_verification))
            openAccounts()
            compose.clickText("1001001 — Квартира")
            // Clearing the prefilled phone makes a required field empty.
            compose.onNode(hasSetTextAction() and hasText(AppTestSupport.Phone)).performTextClearance()
            compose.clickText(str(R.string.send))
            compose.waitForText(str(R.string.required_fields_missing))
            compose.typeInto("Телефон*", "9001234567")
            compose.clickText(str(R.string.send))
            // Application numbers continue across both kinds.
            compose.waitForText("Заявление №2 на поверку", substring = true)
            assertEquals("IpyVerification", stub.applications().last()["Method"].asString)
        }
    }

    @Test
    fun moreOpensDocumentsHelpAndUpdates() {
        launch().use {
            compose.signIn()
            compose.clickText(str(R.string.tab_more))
            compose.waitForText(str(R.string.app_version_label, "2.5.13"))
            val viewer = "https://docs.google.com/gview?embedded=1&url="
            compose.clickText(str(R.string.more_personal_data_consent))
            // Consent and policy links open through the document viewer prefix and end with their
            // file names.
            viewIntent().dataString!!.let { assertTrue(it, it.startsWith(viewer) && it.endsWith("/soglasie.pdf")) }
            compose.clickText(str(R.string.more_personal_data_policy))
            viewIntent().dataString!!.let { assertTrue(it, it.startsWith(viewer) && it.endsWith("/politika.pdf")) }
            compose.clickText(str(R.string.help))
            // The help link carries the full document URL, URL-encoded, after the viewer prefix.
            assertEquals(viewer + URLEncoder.encode(stub.baseUrl + "docs/instruction.pdf", "UTF-8"), viewIntent().dataString)

            // Пока тест держит монитор заглушки, ответ с манифестом ждёт: видно состояние проверки.
            synchronized(stub) {
                // While the test holds the stub's monitor, the manifest reply waits, so the
                // checking state stays visible.
                compose.clickText(str(R.string.update_check))
                compose.waitForText(str(R.string.update_checking))
            }
            // Once the monitor is released the stub answers and the already-latest message
            // appears.
            compose.waitForText(str(R.string.update_already_latest))

            // A higher version in the manifest makes an update available.
            stub.setManifest(mapOf("versionCode" to 20600, "versionName" to "2.6.0"))
            compose.clickText(str(R.string.update_check))
            compose.waitForText(str(R.string.update_available_short, "2.6.0"))
            // Choosing later closes the prompt, but the More menu then offers an update row that
            // opens the download page.
            compose.clickText(str(R.string.update_later))
            compose.clickText(str(R.string.update_menu_available))
            assertEquals("https://updates.example/upload/mobile_apps/", viewIntent().dataString)
        }
    }
}
