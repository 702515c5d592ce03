/*
 * Wraps the server's method-named API for a signed-in user. Each suspend call builds a query from
 * an ApiMethods name with ApiClient.createQuery, turns a map keyed by ApiFieldKeys into a JSON
 * body with Gson, sends it through ApiClient.service.call and decodes the reply's result element
 * into DTOs, counts or display strings. All of them run inside runCatching, so network, HTTP and
 * parse errors come back as a failed Result instead of being thrown, and a non-blank errorText in
 * a reply becomes a failure with that text. A null result yields an empty value or a default
 * message for some calls and an EmptyServerResponse failure for others. The private functions at
 * the end read meter history from loosely shaped JSON for currentHistoryValue.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException
import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto
import ru.prinelin.lkivvodokanalkotlin.data.network.AccountInfoDto
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.CountMessagesResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.HistoryResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.InstructionResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MessageForUserDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MessageResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MessagesResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MeterDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MeterValueResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.MetersByAccountsResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentPurposeDto
import ru.prinelin.lkivvodokanalkotlin.data.network.PaymentResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptsPage
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptsResponseDto

/**
 * Holds no state besides the injectable Gson; no method here attaches a login or hash to a
 * request, so identifying the user is left to ApiClient.
 */
class AuthorizedRepository(
    private val gson: Gson = Gson(),
) {
    /** Счета с пустым номером не показываем. */
    private fun isUsableAccount(account: AccountDto): Boolean =
        !account.number.isNullOrBlank()

    /**
     * Разбирает поле `result` как число.
     * Если разобрать не удалось — возвращает -1.
     */
    private fun parseLongResult(raw: JsonElement?): Long {
        // A missing or JSON-null result maps to -1, the same value as an unparsable one, so
        // callers cannot tell the two apart.
        if (raw == null || raw.isJsonNull) return -1L
        // A number or numeric string primitive reads via asLong, so 42 and "42" both give 42;
        // anything else throws, and the fallback retries on the JSON text, so an object like
        // {"Id":5} or a string " 42 " with spaces inside the quotes ends as -1.
        return runCatching {
            if (raw.isJsonPrimitive) raw.asJsonPrimitive.asLong else raw.toString().trim().toLong()
        }.getOrElse { raw.toString().trim().toLongOrNull() ?: -1L }
    }

    suspend fun getAccounts(): Result<List<AccountDto>> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetAccounts)
        val body = ApiClient.emptyBody()
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        // A reply that arrived can still be a failure: a non-blank errorText is thrown by error()
        // as IllegalStateException, which runCatching turns into a failed Result carrying exactly
        // that text.
        if (!errorText.isNullOrBlank()) error(errorText)
        // A null result is treated as having no accounts, not as an error.
        val root = response.result ?: return@runCatching emptyList()
        // The anonymous TypeToken subclass keeps List<AccountDto> at runtime so Gson builds
        // AccountDto elements; a JSON null result decodes to null and also gives an empty list
        // before accounts with a blank number are filtered out.
        val type = object : TypeToken<List<AccountDto>>() {}.type
        (gson.fromJson<List<AccountDto>>(root, type) ?: emptyList())
            .filter { isUsableAccount(it) }
    }

    suspend fun getAccountInfo(accountNumber: String): Result<AccountInfoDto> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetAccountInfo)
        val body = ApiClient.body(gson.toJson(mapOf(ApiFieldKeys.AccountNumber to accountNumber)))
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // Unlike the list calls, a null result fails with EmptyServerResponse, as there is no
        // default AccountInfoDto to return.
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        gson.fromJson(root, AccountInfoDto::class.java)
    }

    suspend fun addAccount(accountNumber: String, meterNumber: String, accountName: String): Result<Long> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.AddAccount)
        // The account number goes under the Account key here, not AccountNumber, together with the
        // meter number and the display name.
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.Account to accountNumber,
                    ApiFieldKeys.MeterNumber to meterNumber,
                    ApiFieldKeys.Name to accountName,
                )
            )
        )
        // HTTP error statuses surface as HttpException; it is rethrown with the text
        // ApiClient.parseHttpErrorText finds, else the exception's status message, else
        // FailedAddPersonalAccount when the chosen text is blank, e.g. a null parse result and an
        // empty status message give FailedAddPersonalAccount.
        val response = try {
            ApiClient.service.call(query, body)
        } catch (e: HttpException) {
            throw IllegalStateException(
                (ApiClient.parseHttpErrorText(e) ?: e.message().orEmpty())
                    .ifBlank { ApiErrorMessages.FailedAddPersonalAccount }
            )
        }
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // The result is read as a number through parseLongResult; a null or non-numeric result
        // gives -1 yet still counts as success.
        parseLongResult(response.result)
    }

    suspend fun updateAccountInfo(accountId: String, accountName: String): Result<String> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.UpdateAccountInfo)
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountId to accountId,
                    ApiFieldKeys.AccountName to accountName,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // Both a null result and a reply without a message count as success and yield
        // ChangesSaved.
        val root = response.result ?: return@runCatching ApiErrorMessages.ChangesSaved
        gson.fromJson(root, MessageResponseDto::class.java).message ?: ApiErrorMessages.ChangesSaved
    }

    suspend fun deleteAccount(accountId: String, accountNumber: String): Result<String> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.DeleteAccount)
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountId to accountId,
                    ApiFieldKeys.AccountNumber to accountNumber,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // Same fallback as updateAccountInfo, but the default text is a literal here rather than
        // an ApiErrorMessages constant.
        val root = response.result ?: return@runCatching "Лицевой счёт удалён"
        gson.fromJson(root, MessageResponseDto::class.java).message ?: "Лицевой счёт удалён"
    }

    suspend fun getMetersByAccount(accountNumber: String): Result<List<MeterDto>> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetMetersByAccounts)
        // A single number is still wrapped as AccountsNumber: [{Number: n}], the same shape
        // getMetersByAccounts sends for several.
        val body = ApiClient.body(gson.toJson(mapOf(ApiFieldKeys.AccountsNumber to listOf(mapOf(ApiFieldKeys.Number to accountNumber)))))
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: return@runCatching emptyList()
        val type = object : TypeToken<List<MetersByAccountsResponseDto>>() {}.type
        val list = gson.fromJson<List<MetersByAccountsResponseDto>>(root, type) ?: emptyList()
        // Only the first entry's meters are returned, and unlike getMetersByAccounts their blank
        // accountNumber fields are not filled in.
        list.firstOrNull()?.meters ?: emptyList()
    }

    suspend fun getMetersByAccounts(accountNumbers: List<String>): Result<List<MeterDto>> = runCatching {
        // An empty list returns at once, with no request sent.
        if (accountNumbers.isEmpty()) return@runCatching emptyList<MeterDto>()

        val query = ApiClient.createQuery(ApiMethods.GetMetersByAccounts)
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountsNumber to accountNumbers.map { number -> mapOf(ApiFieldKeys.Number to number) }
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: return@runCatching emptyList()
        val type = object : TypeToken<List<MetersByAccountsResponseDto>>() {}.type
        val items = gson.fromJson<List<MetersByAccountsResponseDto>>(root, type) ?: emptyList()
        // Счётчикам без номера счёта проставляем номер счёта из ответа
        items.flatMap { item ->
            (item.meters ?: emptyList()).map { meter ->
                if (meter.accountNumber.isNullOrBlank()) {
                    // E.g. an entry with accountNumber 100 whose meters carry null and 200 yields
                    // meters with 100 and 200; meters of all entries are concatenated in reply
                    // order.
                    meter.copy(accountNumber = item.accountNumber)
                } else {
                    meter
                }
            }
        }
    }

    suspend fun getPaymentPurposes(): Result<List<PaymentPurposeDto>> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetPaymentPurposes)
        val body = ApiClient.emptyBody()
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // A null result gives an empty list rather than a failure.
        val root = response.result ?: return@runCatching emptyList()
        val type = object : TypeToken<List<PaymentPurposeDto>>() {}.type
        gson.fromJson<List<PaymentPurposeDto>>(root, type) ?: emptyList()
    }

    suspend fun accountPay(accountNumber: String, paymentSum: String, code: String): Result<String> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.AccountPay)
        // The sum is sent as the string passed in; it is not parsed or checked here.
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.SumPay to paymentSum,
                    ApiFieldKeys.Code to code,
                )
            )
        )
        // HTTP errors are rewrapped as in addAccount, with FailedPay as the last fallback.
        val response = try {
            ApiClient.service.call(query, body)
        } catch (e: HttpException) {
            throw IllegalStateException(
                (ApiClient.parseHttpErrorText(e) ?: e.message().orEmpty())
                    .ifBlank { ApiErrorMessages.FailedPay }
            )
        }
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        val dto = gson.fromJson(root, PaymentResponseDto::class.java)
        // Success requires a payment link: a decoded reply without one fails with
        // PaymentLinkNotReceived.
        dto.link ?: throw IllegalStateException(ApiErrorMessages.PaymentLinkNotReceived)
    }

    suspend fun setAccountValue(
        accountNumber: String,
        meterNumber: String,
        meterValue: String,
    ): Result<Int> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.SetAccountValue)
        // One reading is sent as a one-element Meters list next to the account number.
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.Meters to listOf(
                        mapOf(
                            "" to meterNumber,
                            ApiFieldKeys.Value to meterValue,
                        )
                    ),
                )
            )
        )
        // HTTP errors are rewrapped as in addAccount, with FailedSendReadings as the last
        // fallback.
        val response = try {
            ApiClient.service.call(query, body)
        } catch (e: HttpException) {
            throw IllegalStateException(
                (ApiClient.parseHttpErrorText(e) ?: e.message().orEmpty())
                    .ifBlank { ApiErrorMessages.FailedSendReadings }
            )
        }
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // The returned Int is the size of the reply's meters list; a null result or a missing list
        // gives 0, which still counts as success.
        val root = response.result ?: return@runCatching 0
        val dto = gson.fromJson(root, MeterValueResponseDto::class.java)
        dto.meters?.size ?: 0
    }

    suspend fun currentHistoryPayment(
        accountNumber: String,
        start: String,
        end: String,
    ): Result<List<String>> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.CurrentHistoryPayment)
        // Start and End are passed through as the given strings; their format is not checked here.
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.Start to start,
                    ApiFieldKeys.End to end,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: return@runCatching emptyList()
        val history = gson.fromJson(root, HistoryResponseDto::class.java)
        // Each payment becomes a "date: sum" line; missing fields become empty strings, so a
        // payment with only a sum of 100 renders as ": 100".
        history.payment.orEmpty().map { item ->
            ApiTextFormats.paymentHistoryItem(item.date.orEmpty(), item.sum.orEmpty())
        }
    }

    suspend fun currentHistoryValue(
        accountNumber: String,
        start: String,
        end: String,
    ): Result<List<String>> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.CurrentHistoryValue)
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.Start to start,
                    ApiFieldKeys.End to end,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: return@runCatching emptyList()
        // Корневой массив разбирает только parseMeterHistoryLinesLoose ниже
        val history = if (root.isJsonObject) gson.fromJson(root, HistoryResponseDto::class.java) else HistoryResponseDto()
        // The typed parse reads only the meterValues list of an object result into "period | meter
        // | value" lines.
        val formatted = history.meterValues.orEmpty().map { item ->
            ApiTextFormats.meterHistoryItem(
                item.period.orEmpty(),
                item.meterNumber.orEmpty(),
                item.value.orEmpty(),
            )
        }
        // The loose parse runs on every result; e.g. typed 2 lines and loose 3 returns the loose
        // 3, typed 3 and loose 3 keeps the typed lines, and typed 0 returns the loose list even if
        // it is empty too.
        val fromRaw = parseMeterHistoryLinesLoose(root)
        // Разбор сырого ответа берём, если он дал больше строк или типизированный разбор пуст
        if (fromRaw.size > formatted.size || formatted.isEmpty()) fromRaw else formatted
    }

    suspend fun getReceipts(
        accountNumber: String,
        offset: Int = 0,
        limit: Int = RECEIPTS_PAGE_SIZE,
    ): Result<ReceiptsPage> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.Receipts)
        // Offset and Limit are Ints in the map, so Gson writes them as JSON numbers, unlike the
        // string fields of the other calls.
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.Offset to offset,
                    ApiFieldKeys.Limit to limit,
                )
            )
        )
        val response = try {
            ApiClient.service.call(query, body)
        } catch (e: HttpException) {
            // HTTP errors are rewrapped as in addAccount, with a literal receipts message as the
            // last fallback.
            throw IllegalStateException(
                (ApiClient.parseHttpErrorText(e) ?: e.message().orEmpty())
                    .ifBlank { "Не удалось загрузить квитанции" }
            )
        }
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // A null result is an empty page with hasMore false, so the page reports nothing further
        // to load.
        val root = response.result ?: return@runCatching ReceiptsPage(emptyList(), hasMore = false)
        val dto = gson.fromJson(root, ReceiptsResponseDto::class.java)
        // Items, hasMore and offset come from the reply; limit falls back to the requested one
        // when the reply's is 0 or less, e.g. requested 12 and reply 0 give 12.
        ReceiptsPage(
            items = dto.items.orEmpty(),
            hasMore = dto.hasMore,
            offset = dto.offset,
            limit = if (dto.limit > 0) dto.limit else limit,
        )
    }

    companion object {
        /**
         * Default limit for getReceipts, used when the caller gives none.
         */
        const val RECEIPTS_PAGE_SIZE = 12
    }

    suspend fun getCountMessage(): Result<Int> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetCntMessage)
        val body = ApiClient.emptyBody()
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: return@runCatching 0
        val dto = gson.fromJson(root, CountMessagesResponseDto::class.java)
        // The count arrives as text; "7" gives 7, while a missing or non-numeric count gives 0.
        dto.count?.toIntOrNull() ?: 0
    }

    suspend fun getInstructionPath(): Result<String> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetInstruction)
        val body = ApiClient.emptyBody()
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        val dto = gson.fromJson(root, InstructionResponseDto::class.java)
        // A null result and a reply without a path both fail, each with its own message.
        dto.path ?: throw IllegalStateException(ApiErrorMessages.InstructionPathNotReceived)
    }

    suspend fun getListMessage(): Result<List<MessageForUserDto>> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.GetListMessage)
        val body = ApiClient.emptyBody()
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: return@runCatching emptyList()
        val dto = gson.fromJson(root, MessagesResponseDto::class.java)
        // A missing message list gives an empty list.
        dto.messageForUsers.orEmpty()
    }

    suspend fun readMessage(messageId: String): Result<MessageForUserDto> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.ReadMessage)
        val body = ApiClient.body(gson.toJson(mapOf("" to messageId)))
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // The reply's result is decoded as the message itself, so this call returns the message
        // object rather than a status.
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        gson.fromJson(root, MessageForUserDto::class.java)
    }

    suspend fun changePassword(
        login: String,
        password: String,
        oldPassword: String,
    ): Result<String> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.ChangePassword)
        // Login, the new password and the old one go in the same body.
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.Login to login,
                    ApiFieldKeys.Password to password,
                    ApiFieldKeys.OldPassword to oldPassword,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // Unlike updateAccountInfo, a null result fails here; only a reply without a message falls
        // back to PasswordChangedSuccess.
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        gson.fromJson(root, MessageResponseDto::class.java).message
            ?: ApiErrorMessages.PasswordChangedSuccess
    }

    suspend fun ipuAcceptance(
        accountNumber: String,
        meterNumber: String?,
        phoneNumber: String,
        date: String,
        message: String,
    ): Result<String> = runCatching {
        val query = ApiClient.createQuery(ApiMethods.IpyAcceptance)
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.MeterNumber to meterNumber,
                    ApiFieldKeys.Phone to phoneNumber,
                    ApiFieldKeys.Date to date,
                    ApiFieldKeys.Message to message,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        // A null result fails; a reply without a message gives ApplicationSentSuccess.
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        gson.fromJson(root, MessageResponseDto::class.java).message ?: ApiErrorMessages.ApplicationSentSuccess
    }

    suspend fun ipuVerification(
        accountNumber: String,
        meterNumber: String?,
        phoneNumber: String,
        date: String,
        message: String,
    ): Result<String> = runCatching {
        // Body and reply handling match ipuAcceptance; only the method name sent differs.
        val query = ApiClient.createQuery(ApiMethods.IpyVerification)
        val body = ApiClient.body(
            gson.toJson(
                mapOf(
                    ApiFieldKeys.AccountNumber to accountNumber,
                    ApiFieldKeys.MeterNumber to meterNumber,
                    ApiFieldKeys.Phone to phoneNumber,
                    ApiFieldKeys.Date to date,
                    ApiFieldKeys.Message to message,
                )
            )
        )
        val response = ApiClient.service.call(query, body)
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)
        val root = response.result ?: error(ApiErrorMessages.EmptyServerResponse)
        gson.fromJson(root, MessageResponseDto::class.java).message ?: ApiErrorMessages.ApplicationSentSuccess
    }

}

/**
 * Извлекает строки истории показаний из ответа сервера:
 *
 * - корневой массив объектов показаний;
 * - иначе массив по одному из известных ключей в корневом объекте
 *   (или в первом объекте корневого массива).
 */
private fun parseMeterHistoryLinesLoose(root: JsonElement): List<String> {
    // A root array whose elements are all objects is read first as one reading per element; if
    // that yields no line, the first element is searched as a wrapper below.
    if (root.isJsonArray) {
        val arr = root.asJsonArray
        if (arr.size() > 0 && arr.all { it.isJsonObject }) {
            val fromRootArray = mapJsonObjectsToMeterHistoryLines(arr)
            if (fromRootArray.isNotEmpty()) return fromRootArray
        }
    }
    // Chooses the object to search for a nested array: the root object, or the first element of a
    // root array; primitives and empty arrays end with an empty list.
    val flatRoot: JsonObject? = when {
        root.isJsonObject -> root.asJsonObject
        root.isJsonArray -> {
            val arr = root.asJsonArray
            if (arr.size() > 0 && arr.get(0).isJsonObject) arr.get(0).asJsonObject else null
        }
        else -> null
    }
    val flat = flatRoot ?: return emptyList()
    // Keys match case-insensitively and entries are walked in the object's order, so the first
    // array-valued entry named like any listed key is taken, e.g. readings before MeterValues if
    // readings comes first.
    val meterArray = findJsonArrayByKeysIgnoreCase(
        flat,
        "MeterValues",
        "meterValues",
        "MeterValue",
        "meterValue",
        "MetersValues",
        "Readings",
        "readings",
    ) ?: return emptyList()
    return mapJsonObjectsToMeterHistoryLines(meterArray)
}

/**
 * Turns each object into a "period | meter | value" line, looking each part up under several key
 * spellings; non-object elements are skipped.
 */
private fun mapJsonObjectsToMeterHistoryLines(meterArray: JsonArray): List<String> =
    buildList(meterArray.size()) {
        for (elem in meterArray) {
            if (!elem.isJsonObject) continue
            val obj = elem.asJsonObject
            // Period falls back through Date and Month in the object's entry order, skipping blank
            // values, e.g. {"Date":"","month":"03"} gives 03.
            val period = firstNonBlankStringByKeysIgnoreCase(obj, "Period", "period", "Date", "date", "Month", "month") ?: ""
            val meterNumber = firstNonBlankStringByKeysIgnoreCase(
                obj,
                "MeterNumber",
                "meterNumber",
                "Number",
                "number",
                "Meter",
                "meter",
                "Id",
                "id",
            ) ?: ""
            val value = firstNonBlankStringByKeysIgnoreCase(
                obj,
                "Value",
                "value",
                "Val",
                "val",
                "Reading",
                "reading",
                "LastValue",
                "lastValue",
            ) ?: ""
            // An object with none of the three parts is dropped, e.g. {"Comment":"x"}; one with
            // only a value of 42 still yields " |  | 42".
            if (period.isBlank() && meterNumber.isBlank() && value.isBlank()) continue
            add(ApiTextFormats.meterHistoryItem(period, meterNumber, value))
        }
    }

/**
 * Returns the first entry, in the object's own order, whose key equals any given key ignoring case
 * and whose value is an array; null when none does.
 */
private fun findJsonArrayByKeysIgnoreCase(obj: JsonObject, vararg keys: String): JsonArray? {
    for ((k, v) in obj.entrySet()) {
        // A matching key whose value is not an array does not stop the search
        if (keys.any { it.equals(k, ignoreCase = true) } && v.isJsonArray) {
            return v.asJsonArray
        }
    }
    return null
}

/**
 * Scans entries in object order, not argument order; a matching entry that is an object, array,
 * JSON null or blank after trimming is skipped, and null is returned when none remains.
 */
private fun firstNonBlankStringByKeysIgnoreCase(obj: JsonObject, vararg keys: String): String? {
    for ((k, v) in obj.entrySet()) {
        if (keys.any { it.equals(k, ignoreCase = true) }) {
            val text = jsonPrimitiveToString(v)?.trim().orEmpty()
            if (text.isNotBlank()) return text
        }
    }
    return null
}

/**
 * Non-primitive and JSON-null elements give null; for parsed JSON Gson keeps a number's text, so
 * 3.50 stays "3.50" rather than becoming 3.5.
 */
private fun jsonPrimitiveToString(el: JsonElement?): String? {
    if (el == null || el.isJsonNull || !el.isJsonPrimitive) return null
    val p: JsonPrimitive = el.asJsonPrimitive
    return when {
        p.isString -> p.asString
        p.isNumber -> p.asNumber.toString()
        p.isBoolean -> p.asBoolean.toString()
        else -> p.toString().trim('"')
    }
}
