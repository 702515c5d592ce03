// Stand-in for the water utility's server (API, receipt PDFs, app version manifest); not the real service.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random

/**
 * Заглушка сервера водоканала на 127.0.0.1: `POST /api?Method=..&Token=..` с JSON-телом и ответом
 * `{Status, ErrorText, Result}`, PDF квитанций (`/receipt`), манифест версии приложения
 * (`/upload/mobile_apps/version.json`) и страница оплаты (`/pay`, заглушка биллинга: ничего не списывается).
 * Состояние хранится в памяти и загружается из stubs/seed.json (ключи в нём те же, что и в ответах API).
 */
class StubServer(private val seedFile: File = File(System.getProperty("lk.stub.seed") ?: "stubs/seed.json")) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val dates = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    private var server: HttpServer? = null
    private lateinit var state: JsonObject
    private val sessions = mutableMapOf<String, JsonObject>()
    private val codes = mutableMapOf<String, String>()

    /** Адрес вида "http://127.0.0.1:PORT/" после [start]. */
    var baseUrl = ""
        private set
    val manifestUrl: String get() = baseUrl + "upload/mobile_apps/version.json"

    init {
        reset()
    }

    /** Запускает сервер на loopback (0 — свободный порт) и возвращает базовый адрес. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Перечитывает seed.json: пользователи, счета, сообщения и манифест возвращаются к исходным. */
    @Synchronized
    fun reset() {
        state = JsonParser.parseString(seedFile.readText()).asJsonObject
        sessions.clear()
        codes.clear()
    }

    /** Последний код SendVerifyCode для телефона (в любом виде) или e-mail. */
    @Synchronized
    fun lastCode(contact: String): String? = codes[contactKey(contact)]

    /** Принятые заявления IpyAcceptance / IpyVerification: тела запросов с полями Method и UserId. */
    @Synchronized
    fun applications(): List<JsonObject> = state.arr("applications").objs().map { it.deepCopy() }

    /** Меняет поля манифеста версии, например `mapOf("versionCode" to 20600)`. */
    @Synchronized
    fun setManifest(fields: Map<String, Any?>) {
        val manifest = state.getAsJsonObject("manifest")
        fields.forEach { (key, value) -> manifest.add(key, gson.toJsonTree(value)) }
    }

    /** Последнее принятое показание счётчика (LastValue) или null, если такого счётчика нет. */
    @Synchronized
    fun lastValue(meterNumber: String): String? =
        accounts().flatMap { it.arr("Meters").objs() }.firstOrNull { it.s("Number") == meterNumber }?.s("LastValue")

    private fun handle(ex: HttpExchange) {
        println("STUB ${ex.requestMethod} ${ex.requestURI}")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            decode(parts[0]) to decode(parts.getOrElse(1) { "" })
        }
        val json = "application/json; charset=utf-8"
        try {
            when (ex.requestURI.path) {
                "/api" -> {
                    val (code, envelope) = api(query["Method"].orEmpty(), query["Token"], ex.requestBody.readBytes().decodeToString())
                    send(ex, code, json, gson.toJson(envelope).toByteArray())
                }
                "/upload/mobile_apps/version.json" -> send(ex, 200, json, synchronized(this) { gson.toJson(state["manifest"]) }.toByteArray())
                "/receipt" -> receipt(ex, query)
                "/pay" -> send(
                    ex, 200, "text/plain; charset=utf-8",
                    ("Оплата по лицевому счёту ${query["AccountNumber"]} на сумму ${query["SumPay"]} руб. " +
                        "(назначение ${query["Code"]}). Заглушка биллинга: деньги не списываются.").toByteArray(),
                )
                else -> if (ex.requestURI.path.endsWith(".pdf")) {
                    send(ex, 200, "application/pdf", pdf("Document ${ex.requestURI.path}"))
                } else {
                    send(ex, 404, "text/plain", "Not found".toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", "Server error".toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun receipt(ex: HttpExchange, query: Map<String, String>) {
        if (sessions[query["Token"]] == null) return send(ex, 401, "text/plain", "Unauthorized".toByteArray())
        val number = query["AccountNumber"].orEmpty()
        val item = account(number)?.arr("Receipts")?.objs()?.firstOrNull {
            it.s("PeriodId") == query["PeriodId"] && it.s("ReceiptId") == query["ReceiptId"] && it.s("HasPdf") == "true"
        } ?: return send(ex, 404, "text/plain", "Receipt not found".toByteArray())
        send(ex, 200, "application/pdf", pdf("Receipt ${item.s("ReceiptId")}, account $number, period ${item.s("PeriodId")}, sum ${item.s("Sum")}"))
    }

    @Synchronized
    private fun api(method: String, token: String?, raw: String): Pair<Int, JsonObject> {
        val body = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { JsonObject() }
        val user = token?.let { sessions[it] }
        if (method !in guestMethods && user == null) {
            return 401 to envelope(null, "Требуется авторизация: неверный или отсутствующий Token")
        }
        return try {
            200 to envelope(call(method, body, user), null)
        } catch (e: IllegalStateException) {
            200 to envelope(null, e.message)
        }
    }

    private fun envelope(result: JsonElement?, error: String?) = JsonObject().apply {
        addProperty("Status", if (error == null) "OK" else "Error")
        addProperty("ErrorText", error.orEmpty())
        add("Result", result)
    }

    private fun call(method: String, b: JsonObject, user: JsonObject?): JsonElement {
        val u by lazy { user!! }
        return when (method) {
            "AuthPass" -> {
                val found = findUser(b.s("Login"))?.takeIf { it.s("Password") == b.s("Password") }
                    ?: error("Неверный логин или пароль")
                val hash = UUID.randomUUID().toString().replace("-", "")
                sessions[hash] = found
                obj("Id" to found.s("Id"), "FullName" to found.s("FullName"), "Phone" to found.s("Phone"), "Email" to found.s("Email"), "Hash" to hash)
            }
            "Register" -> {
                val phone = phoneKey(b.s("Phone"))
                val email = b.s("Email").trim()
                if (phone.length != 11 || '@' !in email) error("Укажите телефон и e-mail")
                if (users().any { phoneKey(it.s("Phone")) == phone }) error("Пользователь с таким телефоном уже зарегистрирован")
                if (users().any { it.s("Email").equals(email, true) }) error("Пользователь с таким e-mail уже зарегистрирован")
                val password = (1..6).joinToString("") { Random.nextInt(10).toString() }
                val id = (users().maxOfOrNull { it.s("Id").toLongOrNull() ?: 0 } ?: 0) + 1
                state.arr("users").add(obj("Id" to id.toString(), "FullName" to "", "Phone" to phone, "Email" to email, "Password" to password))
                println("STUB Register $phone password=$password")
                obj("Message" to "Регистрация выполнена. Пароль отправлен в SMS на номер +$phone.")
            }
            "SendVerifyCode" -> {
                val contact = b.s("Phone")
                findUser(contact) ?: error("Пользователь не найден")
                val code = "%04d".format(Random.nextInt(10000))
                codes[contactKey(contact)] = code
                println("STUB SendVerifyCode $contact code=$code")
                obj("Message" to "Код подтверждения отправлен")
            }
            "RestorePassword" -> {
                val contact = b.s("Phone")
                val found = findUser(contact) ?: error("Пользователь не найден")
                if (b.s("Code").isBlank() || codes[contactKey(contact)] != b.s("Code").trim()) error("Неверный код подтверждения")
                found.addProperty("Password", b.s("Password"))
                obj("Message" to "Пароль успешно изменен")
            }
            "ChangePassword" -> {
                if (u.s("Password") != b.s("OldPassword")) error("Неверный текущий пароль")
                u.addProperty("Password", b.s("Password"))
                obj("Message" to "Пароль успешно изменен")
            }
            "GetAccounts" -> JsonArray().apply {
                u.arr("Accounts").objs().forEach { link ->
                    val a = account(link.s("Number"))
                    add(obj("Id" to link.s("Id"), "Number" to link.s("Number"), "Name" to link.s("Name").ifBlank { a?.s("Address").orEmpty() }, "Date" to a?.s("Date"), "Debth" to a?.s("Debth")))
                }
            }
            "AddAccount" -> {
                val number = b.s("Account").trim()
                val a = account(number) ?: error("Лицевой счёт $number не найден")
                val tail = b.s("MeterNumber").trim()
                if (tail.isEmpty() || a.arr("Meters").objs().none { it.s("Number").takeLast(4) == tail.takeLast(4) }) {
                    error("Номер счётчика не совпадает с данными лицевого счёта")
                }
                if (u.arr("Accounts").objs().any { it.s("Number") == number }) error("Лицевой счёт уже добавлен")
                val id = (users().flatMap { it.arr("Accounts").objs() }.maxOfOrNull { it.s("Id").toLongOrNull() ?: 0 } ?: 0) + 1
                u.arr("Accounts").add(obj("Id" to id.toString(), "Number" to number, "Name" to b.s("Name")))
                JsonPrimitive(id)
            }
            "UpdateAccountInfo" -> {
                link(u, b.s("AccountId")).addProperty("Name", b.s("AccountName"))
                obj("Message" to "Изменения сохранены")
            }
            "DeleteAccount" -> {
                u.arr("Accounts").remove(link(u, b.s("AccountId")))
                obj("Message" to "Лицевой счёт ${b.s("AccountNumber")} удалён")
            }
            "GetAccountInfo" -> requireAccount(b.s("AccountNumber")).deepCopy().apply {
                listOf("Payment", "MeterValues", "Receipts").forEach { remove(it) }
            }
            "GetMetersByAccounts" -> JsonArray().apply {
                b.arr("AccountsNumber").objs().mapNotNull { account(it.s("Number")) }.forEach {
                    add(obj("AccountNumber" to it.s("Number"), "Meters" to it.arr("Meters")))
                }
            }
            "SetAccountValue" -> {
                val a = requireAccount(b.s("AccountNumber"))
                obj("Meters" to JsonArray().apply { b.arr("Meters").objs().forEach { add(obj("Id" to record(a, it.s(""), it.s("Value")))) } })
            }
            "SetAccountValueNoAuth" -> {
                val number = b.s("MeterNumber").trim()
                val a = accounts().firstOrNull { acc -> acc.arr("Meters").objs().any { it.s("Number") == number } }
                    ?: error("Счётчик $number не найден")
                record(a, number, b.s("MeterValue"))
                obj("Message" to "Показания счётчика $number приняты: ${b.s("MeterValue")}")
            }
            "GetPaymentPurposes" -> state.arr("purposes")
            "AccountPay", "AccountPayNoAuth" -> {
                val number = requireAccount(b.s("AccountNumber")).s("Number")
                val params = listOf("AccountNumber" to number, "SumPay" to b.s("SumPay"), "Code" to b.s("Code"))
                obj("Link" to baseUrl + "pay?" + params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, Charsets.UTF_8) })
            }
            "CurrentHistoryPayment" -> history(b, "Payment", "Date")
            "CurrentHistoryValue" -> history(b, "MeterValues", "Period")
            "Receipts" -> {
                val a = requireAccount(b.s("AccountNumber"))
                val all = a.arr("Receipts")
                val offset = b.s("Offset").toIntOrNull() ?: 0
                val limit = b.s("Limit").toIntOrNull()?.takeIf { it > 0 } ?: all.size()
                val page = all.drop(offset).take(limit)
                obj("Items" to page, "AccountNumber" to a.s("Number"), "Offset" to offset, "Limit" to limit, "HasMore" to (offset + page.size < all.size()))
            }
            "GetCntMessage" -> obj("Count" to u.arr("Messages").objs().count { it.s("Status") != "true" }.toString())
            "GetListMessage" -> obj("List" to u.arr("Messages"))
            "ReadMessage" -> u.arr("Messages").objs().firstOrNull { it.s("Id") == b.s("") }
                ?.apply { addProperty("Status", true) } ?: error("Уведомление не найдено")
            "GetContacts" -> state.getAsJsonObject("contacts")
            "GetInstruction" -> obj("Path" to baseUrl + state.s("instruction"))
            "IpyAcceptance", "IpyVerification" -> {
                val number = requireAccount(b.s("AccountNumber")).s("Number")
                val applications = state.arr("applications")
                applications.add(b.deepCopy().apply { addProperty("Method", method); addProperty("UserId", u.s("Id")) })
                val kind = if (method == "IpyAcceptance") "приёмку" else "поверку"
                obj("Message" to "Заявление №${applications.size()} на $kind прибора учёта по лицевому счёту $number принято. Дата визита: ${b.s("Date")}")
            }
            else -> error("Неизвестный метод $method")
        }
    }

    /** Показание: в историю счёта и последним значением счётчика; номер записи в истории. */
    private fun record(account: JsonObject, meterNumber: String, value: String): String {
        val meter = account.arr("Meters").objs().firstOrNull { it.s("Number") == meterNumber.trim() }
            ?: error("Счётчик $meterNumber не найден")
        meter.addProperty("LastValue", value)
        val history = account.arr("MeterValues")
        history.add(obj("Period" to LocalDate.now().format(dates), "MeterNumber" to meter.s("Number"), "Value" to value))
        return history.size().toString()
    }

    /** История за период Start..End (dd.MM.yyyy, границы включены), новые записи первыми. */
    private fun history(b: JsonObject, key: String, dateKey: String): JsonObject {
        val a = requireAccount(b.s("AccountNumber"))
        val start = parseDate(b.s("Start")) ?: LocalDate.MIN
        val end = parseDate(b.s("End")) ?: LocalDate.MAX
        val items = a.arr(key).objs().mapNotNull { item -> parseDate(item.s(dateKey))?.let { it to item } }
            .filter { (date, _) -> date in start..end }
            .sortedByDescending { it.first }
            .map { it.second }
        return obj("AccountNumber" to a.s("Number"), key to items)
    }

    private fun parseDate(text: String): LocalDate? = runCatching { LocalDate.parse(text.trim(), dates) }.getOrNull()

    private fun users() = state.arr("users").objs()

    private fun accounts() = state.arr("accounts").objs()

    private fun account(number: String) = accounts().firstOrNull { it.s("Number") == number.trim() }

    private fun requireAccount(number: String) = account(number) ?: error("Лицевой счёт $number не найден")

    private fun link(user: JsonObject, id: String) =
        user.arr("Accounts").objs().firstOrNull { it.s("Id") == id } ?: error("Лицевой счёт не найден")

    /** Вход по e-mail или по телефону в любом виде (+7 (…), 8…, 7…, 10 цифр). */
    private fun findUser(login: String): JsonObject? = users().firstOrNull {
        it.s("Email").equals(login.trim(), true) ||
            ('@' !in login && phoneKey(login).isNotEmpty() && phoneKey(it.s("Phone")) == phoneKey(login))
    }

    private fun contactKey(contact: String) = if ('@' in contact) contact.trim().lowercase() else phoneKey(contact)

    private fun phoneKey(raw: String): String {
        val digits = raw.filter(Char::isDigit)
        return when {
            digits.length == 10 -> "7$digits"
            digits.length >= 11 && digits[0] == '8' -> "7" + digits.substring(1, 11)
            else -> digits.take(11)
        }
    }

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun JsonObject.s(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun JsonObject.arr(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray().also { add(key, it) }

    private fun JsonArray.objs(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

    /** Одностраничный PDF с текстом (ASCII). */
    private fun pdf(text: String): ByteArray {
        val content = "BT /F1 12 Tf 50 780 Td (${text.replace(Regex("[^ -~]|[()\\\\]"), "?")}) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    companion object {
        private val guestMethods = setOf(
            "AuthPass", "Register", "SendVerifyCode", "RestorePassword",
            "SetAccountValueNoAuth", "AccountPayNoAuth", "GetPaymentPurposes", "GetContacts",
        )
        private var shared: StubServer? = null

        /** Один сервер на JVM: запускается при первом вызове и направляет на себя API и манифест приложения. */
        @JvmStatic
        @Synchronized
        fun shared(): StubServer = shared ?: StubServer().also {
            it.start()
            System.setProperty("lk.api.baseUrl", it.baseUrl)
            System.setProperty("lk.update.manifestUrl", it.manifestUrl)
            shared = it
        }

        /** Отдельный запуск: `stubs.StubServer [порт]` (по умолчанию 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer()
            server.start(args.firstOrNull()?.toInt() ?: 8080)
            println("STUB listening at ${server.baseUrl}")
        }
    }
}
