/*
 * Drives the signed-in account list through Compose UI tests against the stub server. Each test
 * starts MainActivity with launch() and signs in, then waits on texts and semantics actions
 * instead of fixed delays. awaitList is the shared gate: it waits for the main screen and a
 * scrollable list, then scrolls to each expected text so later clicks find items a lazy list has
 * not composed yet. clickEdit builds on it and finds a card's edit icon by position, and back()
 * goes through the activity's back dispatcher and then idles. The tests cover the tabs and
 * profile, adding, renaming and deleting an account, and rejected additions.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.prinelin.lkivvodokanalkotlin.MainActivity
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.signIn
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.typeInto
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText

/** Работы 8 и 9: список счетов с вкладками, добавление, смена названия и удаление счёта. */
@RunWith(AndroidJUnit4::class)
class AccountsJobTest {
    /**
     * The empty rule composes nothing itself; the activity opened by launch() provides the
     * content, so a scenario must be open before any node query.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** Кнопки-пиктограммы без подписи: пользователь в верхней панели и «изменить» на карточках. */
    private val iconButtons = hasClickAction() and SemanticsMatcher("без текста") { SemanticsProperties.Text !in it.config }

    /**
     * Reports presence without failing, unlike assertExists, so it can be polled inside waitUntil.
     */
    private fun ComposeTestRule.has(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Finds an editable node by its current text rather than by its label.
     */
    private fun ComposeTestRule.field(value: String) = onNode(hasSetTextAction() and hasText(value))

    /** Ждёт загруженный список счетов и прокручивает его до каждого из [present] (нет такого — ошибка). */
    private fun ComposeTestRule.awaitList(vararg present: String) {
        // Both conditions are needed: the home tab shows the main screen is up, and a node with a
        // scroll-to-index action shows the list itself is composed; scrolling before that would
        // fail. Gives up after 15 seconds.
        waitUntil(15_000) { has(str(R.string.tab_home)) && onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        // performScrollToNode fails when no item matches, which is how a missing entry becomes a
        // test error.
        present.forEach { onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)) }
    }

    /**
     * Turns the scroll failure into false so absence can be checked with check(!...); a found item
     * is left scrolled into view.
     */
    private fun ComposeTestRule.listHolds(text: String) =
        runCatching { onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess

    /** Значок «изменить» в шапке карточки с текстом [name]. */
    private fun ComposeTestRule.clickEdit(name: String) {
        // Scrolls the card on screen first so its header has real bounds.
        awaitList(name)
        // fetchSemanticsNode fails if the name matches no clickable node, or more than one.
        val header = onNode(hasText(name) and hasClickAction()).fetchSemanticsNode().boundsInRoot
        val icons = onAllNodes(iconButtons).fetchSemanticsNodes()
        // Takes the first unlabeled button whose vertical centre lies inside the header's
        // top-to-bottom range and whose left edge is at or past the header's right edge, that is
        // the icon on the same row after the title. Example: a header spanning y 100–140 and
        // ending at x 200 matches an icon centred at y 120 starting at x 300, while a button
        // higher up in the top bar does not. With no match index is -1 and the next line fails.
        val index = icons.indexOfFirst { it.boundsInRoot.center.y in header.top..header.bottom && it.boundsInRoot.left >= header.right }
        // Queries again because clicking needs a node interaction; the order is the same as in the
        // list fetched above.
        onAllNodes(iconButtons)[index].performClick()
    }

    private fun ComposeTestRule.back(scenario: ActivityScenario<MainActivity>) {
        // Uses the activity's dispatcher so the app's own back handlers run, as with a system back
        // press.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Lets recomposition settle so the next query sees the previous screen.
        waitForIdle()
    }

    @Test
    fun accountsListTabsAndProfile() {
        launch().use { scenario ->
            compose.signIn()
            val rub = str(R.string.ruble_symbol)
            // The home tab must show the seeded account names, dates, amounts and address; the
            // currency symbol comes from resources so the amount strings match the app's
            // formatting.
            compose.awaitList("Квартира", "01.12.2026", "955.00 $rub", "г. Энск, пер. Садовый, д. 3", "200.00 $rub")
            // Relies on the first unlabeled button in tree order being the top-bar user button,
            // which must open the profile screen.
            compose.onAllNodes(iconButtons)[0].performClick()
            compose.waitForText(str(R.string.profile))
            compose.back(scenario)

            compose.clickText(str(R.string.tab_indications))
            // Waits for the debt text to disappear so the list check below runs on this tab's
            // cards, not on what the home tab left behind.
            compose.waitUntil { !compose.has(str(R.string.debt_on)) }
            compose.awaitList("Квартира")
            compose.clickText("Квартира")
            // Tapping a card on the readings tab must open the reading entry screen.
            compose.waitForText(str(R.string.enter_current_readings))
            compose.back(scenario)

            compose.clickText(str(R.string.tab_payments))
            compose.awaitList("г. Энск, пер. Садовый, д. 3")
            // On the payments tab the card is found by its address, and tapping it must open the
            // payment screen.
            compose.clickText("г. Энск, пер. Садовый, д. 3")
            compose.waitForText(str(R.string.payment_purpose))
            compose.back(scenario)

            compose.clickText(str(R.string.tab_more))
            // The More tab is recognised by one of its menu rows.
            compose.waitForText(str(R.string.more_ipu_acceptance))
        }
    }

    @Test
    fun addEditAliasAndDeleteAccount() {
        // название с пробелом, плюсом и процентом доходит до формы изменения как есть
        val dacha = "Дача 1+1 50%"
        launch().use {
            compose.signIn()
            compose.awaitList(str(R.string.add_new_account_full))
            compose.clickText(str(R.string.add_new_account_full))
            // typeInto replaces the whole field text, so leftover input cannot mix with the new
            // value.
            compose.typeInto(str(R.string.personal_account_required_label), "2002003")
            compose.typeInto(str(R.string.last4_meter_digits_required_label), "1234")
            compose.typeInto(str(R.string.account_alias), dacha)
            compose.clickText(str(R.string.add))
            // The new card must show both the alias and the account number in the short-format
            // string.
            compose.awaitList(dacha, str(R.string.account_short_format, "2002003"))

            compose.clickEdit("Квартира")
            compose.waitForText("5678")
            // In the edit form the account number is shown but disabled, and the meter digits
            // appear as text.
            compose.onNode(hasText("1001001")).assertIsNotEnabled()
            compose.field("Квартира").performTextReplacement("Дом")
            compose.clickText(str(R.string.save))
            compose.awaitList("Дом")
            // awaitList above confirms the list reloaded; only then is the old alias checked to be
            // gone from the whole list.
            check(!compose.listHolds("Квартира"))

            compose.clickEdit(dacha)
            compose.waitForText("1234")
            // The alias with space, plus and percent must arrive in the field text unchanged.
            compose.field(dacha).assertExists()
            compose.clickText(str(R.string.delete_personal_account))
            // Deletion takes a confirmation step before the list reloads.
            compose.clickText(str(R.string.account_info_yes))
            compose.awaitList("Дом")
            check(!compose.listHolds(dacha))
        }
    }

    @Test
    fun addRejectsAccountAlreadyInListAndWrongMeter() {
        launch().use {
            compose.signIn()
            compose.awaitList(str(R.string.add_new_account_full))
            compose.clickText(str(R.string.add_new_account_full))
            // This account number is already in the signed-in user's list, so adding it again must
            // show the already-added message.
            compose.typeInto(str(R.string.personal_account_required_label), "1001001")
            compose.typeInto(str(R.string.last4_meter_digits_required_label), "5678")
            compose.clickText(str(R.string.add))
            compose.waitForText(str(R.string.personal_account_already_added))

            // The fields keep their values after the error, so they are found by their current
            // text and replaced.
            compose.field("1001001").performTextReplacement("2002003")
            compose.field("5678").performTextReplacement("9999")
            compose.clickText(str(R.string.add))
            // The mismatch message is matched as literal full text, so any wording change breaks
            // this check.
            compose.waitForText("Номер счётчика не совпадает с данными лицевого счёта")
        }
    }
}
