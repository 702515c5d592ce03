package ru.prinelin.lkivvodokanalkotlin.jobs

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import ru.prinelin.lkivvodokanalkotlin.MainActivity
import ru.prinelin.lkivvodokanalkotlin.R
import stubs.StubServer

/** Общие шаги тестов работ: приложение на заглушке сервера, ожидание текста, вход. */
object AppTestSupport {
    const val Phone = "+7 (900) 123-45-67"
    const val Password = "Vodokanal1"

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Заглушка с начальным состоянием (и свойства lk.api.baseUrl / lk.update.manifestUrl), затем MainActivity.
     * Статическая фабрика AndroidViewModel помнит Application первого теста JVM (и его настройки):
     * она сбрасывается, чтобы модели этого теста получили его Application.
     */
    fun launch(): ActivityScenario<MainActivity> {
        // Each test starts from the stub's initial state, so changes made by one test do not leak
        // into the next.
        StubServer.shared().reset()
        // The private static field is cleared by reflection. If the library renames _instance,
        // getDeclaredField throws NoSuchFieldException.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun ComposeTestRule.clickText(text: String) {
        waitForText(text)
        // When several nodes share the text, the first one is clicked.
        onAllNodesWithText(text)[0].performClick()
    }

    /** Заменяет текст поля ввода с подписью [label] на [text] (в поле может стоять запомненный логин). */
    fun ComposeTestRule.typeInto(label: String, text: String) {
        waitForText(label)
        // The label is matched as a substring. performTextReplacement overwrites any prefilled
        // value rather than appending to it.
        onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)
    }

    /**
     * Вход сидированным пользователем с экрана приветствия до списка счетов (первый вход проходит через
     * экран возможностей приложения).
     */
    fun ComposeTestRule.signIn(login: String = Phone, password: String = Password) {
        clickText(str(R.string.enter_lk))
        typeInto(str(R.string.sign_in_login_label), login)
        typeInto(str(R.string.sign_in_password_label), password)
        clickText(str(R.string.sign_in_action))
        // Экран возможностей: на первой странице кнопка «Пропустить», на последней «Продолжить».
        // Главный экран узнаётся по вкладке «Главная» (строка добавления счёта на малом экране может быть ниже).
        val pager = listOf(str(R.string.skip), str(R.string.continue_action))
        val accounts = str(R.string.tab_home)
        fun shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        // Either the features pager or the home tab may appear first, so the wait accepts both.
        waitUntil(15_000) { shown(accounts) || pager.any(::shown) }
        // A pager button is clicked only if one is visible; a direct landing on the home tab skips
        // this.
        pager.firstOrNull(::shown)?.let { clickText(it) }
        waitForText(accounts)
    }

    /** Следующий интент, запущенный приложением (браузер, набор номера). */
    fun nextStartedIntent(): Intent? = shadowOf(app).nextStartedActivity
}
