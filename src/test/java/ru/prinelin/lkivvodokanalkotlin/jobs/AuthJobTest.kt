/*
 * Covers sign-in, session restore, sign-out, registration and password recovery through the UI
 * backed by the stub server. Every test starts with launch(), which resets the stub, so users,
 * passwords and codes begin from the same state in each test. Each flow checks both the success
 * path and what the screen keeps after a rejection: the error text appears and the app does not
 * move on. The session test also reads AppPreferences directly to see what sign-in stores and
 * sign-out clears, and the recovery test takes the verification code from the stub's record.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.prinelin.lkivvodokanalkotlin.MainActivity
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AppPreferences
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.Password
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.Phone
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.app
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.clickText
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.launch
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.signIn
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.typeInto
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.waitForText
import stubs.StubServer

/** Работы 2, 3, 4 и выход из профиля (12): вход, сессия, регистрация, восстановление пароля. */
@RunWith(AndroidJUnit4::class)
class AuthJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Matches by substring, so texts inside longer messages count; returns false instead of
     * throwing, so it can back assertions of absence.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Finds an input by a fragment of its label, unlike a lookup by current value.
     */
    private fun ComposeTestRule.field(label: String) = onNode(hasSetTextAction() and hasText(label, substring = true))

    @Test fun signInMasksPhoneAndOpensFeaturesThenAccounts() {
        launch().use {
            compose.clickText(str(R.string.enter_lk))
            // A phone number typed in a national form with spaces must be reformatted by the login
            // mask into the same display form as Phone.
            compose.typeInto(str(R.string.sign_in_login_label), "8 900 1234567")
            compose.field(str(R.string.sign_in_login_label)).assert(hasText(Phone))
            compose.typeInto(str(R.string.sign_in_password_label), Password)
            compose.clickText(str(R.string.sign_in_action))
            // The first sign-in of this user goes through the features pager, and skipping it
            // leads to the accounts.
            compose.clickText(str(R.string.skip))
            // Substring match because the account label sits inside longer card text.
            compose.waitForText("Л/с 1001001", substring = true)
        }
    }

    @Test fun signInRejectsEmptyFieldsAndWrongPassword() {
        launch().use {
            compose.clickText(str(R.string.enter_lk))
            compose.waitForText(str(R.string.sign_in_action))
            // With both fields empty the sign-in button must be disabled.
            compose.onNodeWithText(str(R.string.sign_in_action)).assertIsNotEnabled() // поля пусты
            compose.typeInto(str(R.string.sign_in_login_label), "ivanov@example.com")
            // An email login must pass through the mask unchanged, unlike a phone number.
            compose.field(str(R.string.sign_in_login_label)).assert(hasText("ivanov@example.com"))
            compose.typeInto(str(R.string.sign_in_password_label), "wrong")
            compose.clickText(str(R.string.sign_in_action))
            compose.waitForText(str(R.string.auth_invalid_credentials))
            assertTrue(shown(str(R.string.sign_in_title)))
            // After the wrong password the sign-in form stays: neither the features pager nor the
            // home tab appears.
            assertTrue(!shown(str(R.string.skip)) && !shown(str(R.string.tab_home)))
        }
    }

    @Test fun sessionIsRestoredAndSignOutKeepsLogin() {
        // Built on the same Application as the app, so it reads the values the app writes.
        val prefs = AppPreferences(app)
        launch().use { compose.signIn() }
        // Sign-in must store a non-blank token, and the saved user JSON must contain that same
        // token.
        assertTrue(prefs.authHash.isNotBlank() && prefs.savedUserJson.contains(prefs.authHash))
        // A second scenario in the same test, with preferences left as stored, must reach the
        // accounts without signing in again.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Л/с 1001001", substring = true)
            // Профиль: кнопка со значком пользователя рядом с заголовком вкладки.
            compose.onNode(hasClickAction() and hasAnySibling(hasText(str(R.string.tab_home)) and !hasClickAction()))
                .performClick()
            compose.clickText(str(R.string.sign_out))
            compose.waitForText(str(R.string.enter_lk))
            // Sign-out empties the token but keeps the login; both are checked in one pair
            // comparison.
            assertEquals("" to Phone, prefs.authHash to prefs.savedLogin)
            // Запомненный логин подставлен; повторный вход идёт сразу к счетам, без экрана возможностей.
            compose.clickText(str(R.string.enter_lk))
            // The kept login is prefilled into the form.
            compose.field(str(R.string.sign_in_login_label)).assert(hasText(Phone))
            compose.typeInto(str(R.string.sign_in_password_label), Password)
            compose.clickText(str(R.string.sign_in_action))
            compose.waitForText(str(R.string.tab_home))
            // A repeat sign-in of the same user skips the features pager.
            assertTrue(!shown(str(R.string.skip)))
        }
    }

    @Test fun registrationShowsServerMessageThenSignIn() {
        launch().use {
            compose.clickText(str(R.string.registration))
            compose.typeInto(str(R.string.phone), "9991112233")
            compose.typeInto(str(R.string.registration_email_label), "new@example.com")
            // Switches on the first two toggleable nodes of the form; if the form gains or
            // reorders toggles, this line must change with it.
            compose.onAllNodes(isToggleable()).apply { repeat(2) { get(it).performClick() } }
            compose.clickText(str(R.string.registration_action))
            // The success text comes from the server answer and is matched by substring; the app
            // then moves to the sign-in form.
            compose.waitForText("Регистрация выполнена", substring = true)
            compose.waitForText(str(R.string.sign_in_login_label))
        }
    }

    @Test fun registrationRejectsBadEmailAndTakenPhone() {
        launch().use {
            compose.clickText(str(R.string.registration))
            compose.typeInto(str(R.string.phone), Phone)
            compose.typeInto(str(R.string.registration_email_label), "new@")
            compose.onAllNodes(isToggleable()).apply { repeat(2) { get(it).performClick() } }
            compose.clickText(str(R.string.registration_action))
            // The malformed email is rejected before the already-taken phone is reported.
            compose.waitForText(str(R.string.invalid_email))
            compose.typeInto(str(R.string.registration_email_label), "new@example.com")
            compose.clickText(str(R.string.registration_action))
            // With a valid email the server's answer for an existing phone is shown.
            compose.waitForText(str(R.string.registration_user_exists))
            // After the rejection there is no success text and the registration button is still on
            // screen.
            assertTrue(!shown("Регистрация выполнена") && shown(str(R.string.registration_action)))
        }
    }

    @Test fun restorePasswordByEmailRejectsMismatchThenSignsInWithNewPassword() {
        val login = "petrova@example.com"
        launch().use {
            openRestore()
            compose.clickText(str(R.string.registration_email_label))
            compose.typeInto(str(R.string.registration_email_label), login)
            compose.clickText(str(R.string.get_code))
            compose.waitForText(str(R.string.verification_code))
            // The code is read from the stub's record for this login; the !! fails the test if no
            // code was issued.
            compose.typeInto(str(R.string.verification_code), StubServer.shared().lastCode(login)!!)
            compose.typeInto(str(R.string.new_password), "NewWater1")
            compose.typeInto(str(R.string.confirm_password), "NewWater2")
            compose.clickText(str(R.string.save))
            // A mismatched confirmation is stopped on the form with its message.
            compose.waitForText(str(R.string.passwords_do_not_match))
            compose.typeInto(str(R.string.confirm_password), "NewWater1")
            compose.clickText(str(R.string.save))
            compose.waitForText("Пароль успешно изменен")
            // After a successful change the app returns to the sign-in form.
            compose.waitForText(str(R.string.sign_in_login_label))
            compose.typeInto(str(R.string.sign_in_login_label), login)
            compose.typeInto(str(R.string.sign_in_password_label), "NewWater1")
            compose.clickText(str(R.string.sign_in_action))
            // The features pager appearing shows that sign-in with the new password succeeded.
            compose.waitForText(str(R.string.skip))
        }
    }

    /**
     * Ends only when the get-code button is shown, so callers start on the recovery form.
     */
    private fun openRestore() {
        compose.clickText(str(R.string.enter_lk))
        compose.clickText("Восстановить пароль")
        compose.waitForText(str(R.string.get_code))
    }
}
