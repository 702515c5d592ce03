/*
 * Tests AuthViewModel directly, without the UI. The first test points the API base URL at a local
 * JDK HttpServer whose reply is swapped per case, then polls the model until it has an error text;
 * the second stores a login in AppPreferences and checks what a new model shows and writes back.
 */
package ru.prinelin.lkivvodokanalkotlin.jobs

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.AppPreferences
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.Phone
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.app
import ru.prinelin.lkivvodokanalkotlin.jobs.AppTestSupport.str
import ru.prinelin.lkivvodokanalkotlin.ui.AuthViewModel

/** Правила AuthViewModel: текст ошибки входа по ответу сервера и очистка запомненного логина. */
@RunWith(AndroidJUnit4::class)
class AuthViewModelTest {

    @Test fun signInErrorTextFollowsServerAnswer() {
        // Mutable, so the single handler sends a different status and body for each case; it is
        // read when each request arrives.
        var answer = 200 to ""
        // Port 0 lets the system pick a free port, read back from server.address for the base URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
            createContext("/") { ex ->
                val bytes = answer.second.toByteArray()
                // A length of -1 tells HttpServer there is no body; a positive length announces
                // exactly the bytes written. Example: an empty body gives size 0, so -1 is sent.
                ex.sendResponseHeaders(answer.first, bytes.size.toLong().takeIf { it > 0 } ?: -1)
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // The previous value is kept so finally can put it back for later tests.
        val saved = System.getProperty("lk.api.baseUrl")
        // Set before any model in the loop is created, so every model built below sees the local
        // server.
        System.setProperty("lk.api.baseUrl", "http://127.0.0.1:${server.address.port}/")
        try {
            val cases = listOf(
                // Ошибка 400–403 с голым кодом в теле — «неверный логин или пароль».
                (400 to "400") to str(R.string.auth_invalid_credentials),
                // Иная ошибка сервера показывает его собственный текст.
                (500 to """{"Status":"Error","ErrorText":"Сервис временно недоступен"}""") to "Сервис временно недоступен",
            )
            for ((reply, expected) in cases) {
                answer = reply
                // A fresh model per case, so no error text from the previous case is left.
                val model = AuthViewModel(app)
                model.updateLogin("ivanov@example.com")
                model.updatePassword("x")
                model.signIn({}, {})
                val deadline = System.currentTimeMillis() + 10_000
                // Polls for up to 10 seconds, idling the Robolectric main looper so main-thread
                // work runs; stops as soon as errorText is non-null.
                while (model.state.value.errorText == null && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
                assertEquals(expected, model.state.value.errorText)
            }
        } finally {
            // Restores or clears the property and stops the server at once, even when an assertion
            // failed.
            if (saved == null) System.clearProperty("lk.api.baseUrl") else System.setProperty("lk.api.baseUrl", saved)
            server.stop(0)
        }
    }

    @Test fun restoredLoginIsSanitized() {
        val prefs = AppPreferences(app)
        // Each pair is stored value and expected result: a phone with spaces and a leading 8
        // becomes the Phone display form, a short digit string is cleared, and an email is trimmed
        // with its case kept.
        for ((stored, expected) in listOf(" 8 (900) 123-45-67 " to Phone, "12345" to "", " Ivanov@example.com " to "Ivanov@example.com")) {
            prefs.savedLogin = stored
            assertEquals(expected, AuthViewModel(app).state.value.login)
            // The model also writes the cleaned value back to preferences.
            assertEquals(expected, prefs.savedLogin)
        }
    }
}
