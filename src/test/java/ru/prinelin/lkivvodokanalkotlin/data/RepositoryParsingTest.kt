/*
 * Tests how the repositories turn server replies into Result values: envelope error text, non-JSON
 * and exception-like bodies, loose key names in meter history, account grouping of meters, and
 * receipt paging. Most tests go through serve, which starts a local HttpServer that answers by the
 * Method query parameter and points the lk.api.baseUrl property at it only for the block. The
 * paging test uses the shared stub from stubs/ instead. tearDown clears ApiClient's auth hash
 * after each test, so a sign-in in one test does not carry into the next.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptsPage
import stubs.StubServer

/** Правила разбора ответов в репозиториях: заглушка из stubs/ или локальный сервер с заданными ответами. */
class RepositoryParsingTest {
    private val repo = AuthorizedRepository()
    private val auth = AuthRepository()

    @After
    fun tearDown() = ApiClient.clearAuthHash()

    @Test
    fun envelopeErrorTextWinsOverResult() = serve(
        "GetAccounts" to ok("""{"ErrorText":"Счета недоступны","Result":[{"Id":"1","Number":"1001001"}]}"""),
        "SetAccountValueNoAuth" to ok("""{"ErrorText":"Показания не приняты","Result":{"Message":"Принято"}}"""),
        "AuthPass" to ok("""{"ErrorText":"Неверный логин или пароль","Result":{"Id":"1","Hash":"h1"}}"""),
        "Register" to ok("""{"ErrorText":"Телефон уже зарегистрирован","Result":{"Message":"Готово"}}"""),
        // AuthRepository ищет ключи конверта без учёта регистра
        "SendVerifyCode" to ok("""{"errortext":"Пользователь не найден","result":{"Message":"Код отправлен"}}"""),
    ) {
        assertEquals("Счета недоступны", repo.getAccounts().exceptionOrNull()?.message)
        assertEquals(
            "Показания не приняты",
            GuestRepository().sendIndicationsNoAuth("Иванов", "79001234567", "012345678", "350").exceptionOrNull()?.message,
        )
        assertEquals("Неверный логин или пароль", auth.authenticate("ivanov@example.com", "x").exceptionOrNull()?.message)
        // A failed sign-in must leave no hash, even though its Result carried Hash h1.
        assertNull(ApiClient.authHash)
        assertEquals("Телефон уже зарегистрирован", auth.register("79001234567", "a@b.ru").exceptionOrNull()?.message)
        assertEquals("Пользователь не найден", auth.sendVerifyCode("79001234567").exceptionOrNull()?.message)
    }

    @Test
    fun legacyExceptionBodiesBecomeServiceMessages() = serve(
        "SendVerifyCode" to ok("cURL error 28: Operation timed out"),
        // проверка идёт до разбора конверта: текст исключения в Result тоже ошибка
        "RestorePassword" to ok("""{"ErrorText":"","Result":"System.NullReferenceException: Object reference"}"""),
    ) {
        assertEquals(
            "Сервис отправки SMS временно недоступен. Попробуйте позже.",
            auth.sendVerifyCode("79001234567").exceptionOrNull()?.message,
        )
        assertEquals(
            "Сервис временно недоступен. Повторите попытку позже.",
            auth.restorePassword("79001234567", "Secret1", "1234").exceptionOrNull()?.message,
        )
    }

    @Test
    fun nonJsonBodiesOfAuthRepository() {
        // A plain-text 200 body becomes the message itself, and JSON inside surrounding text is
        // still found. For a 500 response, the body text becomes the error message.
        serve(
            "SendVerifyCode" to ok("Код отправлен на +79001234567"),
            "RestorePassword" to ok("""OK {"Status":"OK","ErrorText":"","Result":{"Message":"Пароль изменён"}} end"""),
            "Register" to (500 to "Сбой регистрации"),
            "AuthPass" to (500 to "Внутренняя ошибка"),
        ) {
            assertEquals("Код отправлен на +79001234567", auth.sendVerifyCode("79001234567").getOrThrow().message)
            // restorePassword returns the Message string itself, taken from the JSON embedded
            // between OK and end.
            assertEquals("Пароль изменён", auth.restorePassword("79001234567", "Secret1", "1234").getOrThrow())
            assertEquals("Сбой регистрации", auth.register("79001234567", "a@b.ru").exceptionOrNull()?.message)
            assertEquals("Внутренняя ошибка", auth.authenticate("ivanov@example.com", "x").exceptionOrNull()?.message)
        }
        // Пустое тело: пустой результат, в котором нет сообщения
        serve("RestorePassword" to ok("")) {
            assertEquals("Сервер не вернул сообщение", auth.restorePassword("79001234567", "S", "1").exceptionOrNull()?.message)
        }
    }

    @Test
    fun meterHistoryFallsBackToLooseKeys() = serve(
        "CurrentHistoryValue" to ok(
            """{"Result":{"MeterValue":"нет","readings":[
                {"date":" ","Month":"10.2026","meter":"012345678","reading":345},
                {"Id":"087654321","LastValue":"128.5","period":"10.2026"},
                {"Comment":"пусто"}, "строка"]}}""",
        ),
    ) {
        assertEquals(
            listOf("10.2026 | 012345678 | 345", "10.2026 | 087654321 | 128.5"),
            repo.currentHistoryValue("1001001", "01.01.2026", "31.12.2026").getOrThrow(),
        )
    }

    @Test
    fun meterHistoryTakesARootArrayOfReadings() = serve(
        "CurrentHistoryValue" to ok("""{"Result":[{"Period":"10.2026","Number":"012345678","Value":"345"}]}"""),
    ) {
        assertEquals(
            listOf("10.2026 | 012345678 | 345"),
            repo.currentHistoryValue("1001001", "01.01.2026", "31.12.2026").getOrThrow(),
        )
    }

    @Test
    fun metersWithoutAccountNumberTakeTheirGroupsNumber() = serve(
        "GetMetersByAccounts" to ok(
            """{"Result":[{"AccountNumber":"1001001","Meters":[{"Number":"012345678"},
                {"Number":"087654321","AccountNumber":"1001009"},{"Number":"1","AccountNumber":" "}]},
                {"AccountNumber":"1001002","Meters":null},{"AccountNumber":"1001002","Meters":[{"Number":"33300777"}]}]}""",
        ),
    ) {
        assertEquals(
            listOf("012345678" to "1001001", "087654321" to "1001009", "1" to "1001001", "33300777" to "1001002"),
            repo.getMetersByAccounts(listOf("1001001", "1001002")).getOrThrow().map { it.number to it.accountNumber },
        )
        // An empty account list gives an empty success, not a failure.
        assertTrue(repo.getMetersByAccounts(emptyList()).getOrThrow().isEmpty())
    }

    @Test
    fun receiptsArePagedByOffsetAndLimit() = runBlocking {
        // The shared stub is reset so earlier tests leave no state behind; it holds 15 receipts
        // for 1001001.
        val stub = StubServer.shared().apply { reset() }
        System.setProperty(BASE_URL, stub.baseUrl)
        // Без входа заглушка отвечает 401; текст ошибки берётся из конверта
        assertEquals(
            "Требуется авторизация: неверный или отсутствующий Token",
            repo.getReceipts("1001001").exceptionOrNull()?.message,
        )
        auth.authenticate("ivanov@example.com", "Vodokanal1").getOrThrow()
        val first = repo.getReceipts("1001001").getOrThrow()
        // The default request is offset 0 and limit 12, and the page echoes both.
        assertEquals(listOf(12, 0, 12), listOf(first.items.size, first.offset, first.limit))
        assertTrue(first.hasMore)
        // The next offset is the number of items already received, so the second page starts at 12
        // and returns the remaining 3.
        val rest = repo.getReceipts("1001001", offset = first.items.size).getOrThrow()
        assertEquals(listOf(3, 12), listOf(rest.items.size, rest.offset))
        assertFalse(rest.hasMore)
        // The two pages share no receipt id.
        assertEquals(15, (first.items + rest.items).map { it.receiptId }.toSet().size)
    }

    @Test
    fun receiptsPageKeepsTheRequestedLimit() {
        serve("Receipts" to ok("""{"Result":{"Items":[{"PeriodId":1,"ReceiptId":7}],"HasMore":true}}""")) {
            // The page's limit comes from the request, not from the item count: one item came
            // back, yet the limit is 5.
            val page = repo.getReceipts("1001001", offset = 0, limit = 5).getOrThrow()
            assertEquals(listOf(1, 5), listOf(page.items.size, page.limit))
            assertTrue(page.hasMore)
        }
        serve("Receipts" to ok("""{"Status":"OK"}""")) {
            // An envelope without Result gives an empty page with hasMore false rather than a
            // failure.
            assertEquals(ReceiptsPage(emptyList(), hasMore = false), repo.getReceipts("1001001").getOrThrow())
        }
    }

    private fun ok(body: String) = 200 to body

    /** Локальный сервер: на каждый Method отвечает заданными кодом и телом; адрес API на время [block]. */
    private fun serve(vararg replies: Pair<String, Pair<Int, String>>, block: suspend () -> Unit) {
        val byMethod = replies.toMap()
        // Port 0 lets the system pick a free port, which is read back from http.address.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val method = ex.requestURI.query.orEmpty().substringAfter("Method=").substringBefore('&')
            val (code, body) = byMethod[method] ?: (404 to "")
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer that no body follows, which is how the empty-body
            // case is sent.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
        // The previous value is kept so that a base URL set elsewhere, such as the shared stub's,
        // is restored afterwards.
        val previous = System.getProperty(BASE_URL)
        System.setProperty(BASE_URL, "http://127.0.0.1:${http.address.port}/")
        try {
            // block is a suspend function, so it runs inside runBlocking on the test thread.
            runBlocking { block() }
        } finally {
            if (previous == null) System.clearProperty(BASE_URL) else System.setProperty(BASE_URL, previous)
            http.stop(0)
        }
    }

    private companion object {
        const val BASE_URL = "lk.api.baseUrl"
    }
}
