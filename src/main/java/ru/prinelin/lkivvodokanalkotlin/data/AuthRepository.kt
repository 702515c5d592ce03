/*
 * Wraps the backend's login, registration, verification-code and password-restore calls, and
 * returns each outcome as a Kotlin Result whose failure carries a message meant for the user.
 * Every call goes through ApiClient.service, with a query built from an ApiMethods entry and a
 * body serialized by Gson. Responses come inside an envelope with Status, ErrorText and Result
 * fields. authenticate reads the typed response, while the other three read the raw body text, cut
 * out its outermost braces and look up envelope keys regardless of case. Any error text found is
 * raised with error(), which runCatching turns into a failed Result. Only authenticate also passes
 * the user's hash to ApiClient.
 */
package ru.prinelin.lkivvodokanalkotlin.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

import retrofit2.HttpException

import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiEnvelope
import ru.prinelin.lkivvodokanalkotlin.data.network.AuthRequest
import ru.prinelin.lkivvodokanalkotlin.data.network.RegistrationRequest
import ru.prinelin.lkivvodokanalkotlin.data.network.RegistrationResponseDto
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto

/**
 * The Gson instance is used both to serialize request bodies and to map JSON into UserDto and
 * ApiEnvelope.
 */
class AuthRepository(
    private val gson: Gson = Gson(),
) {

    suspend fun authenticate(login: String, password: String): Result<UserDto> = runCatching {
        val response = ApiClient.service.call(
            query = ApiClient.createQuery(ApiMethods.AuthPass),
            body = ApiClient.body(gson.toJson(AuthRequest(login, password))),
        )

        // A non-blank ErrorText wins even when a result is present, so the user is never parsed in
        // that case.
        val errorText = response.errorText
        if (!errorText.isNullOrBlank()) error(errorText)

        val resultJson = response.result ?: error(ApiErrorMessages.EmptyServerResponse)

        // The result may be a single user object or an array; for an array only element 0 is used,
        // and an empty array counts as a failed login.
        val user = when {
            resultJson.isJsonObject -> parseUser(resultJson.asJsonObject)
            resultJson.isJsonArray -> {
                val arr = resultJson.asJsonArray
                if (arr.size() > 0) gson.fromJson(arr[0], UserDto::class.java) else null
            }
            else -> null
        } ?: error(ApiErrorMessages.AuthFailed)

        // ApiClient gets the hash only after a user was parsed, so a failed login leaves it
        // untouched.
        ApiClient.setAuthHash(user.hash)
        user
    }.recoverCatching { failure ->
        if (failure is HttpException) {
            error(parseHttpErrorText(failure).ifBlank { failure.message().orEmpty() }.ifBlank { ApiErrorMessages.AuthFailed })
        }
        throw failure
    }

    suspend fun register(phone: String, email: String): Result<RegistrationResponseDto> = runCatching {
        val response = ApiClient.service.callRaw(
            query = ApiClient.createQuery(ApiMethods.Register),
            body = ApiClient.body(gson.toJson(RegistrationRequest(phone = phone, email = email))),
        )

        // Both streams are read because an error response carries its text in errorBody. The
        // success body is preferred, and the error body is used only when the success body is
        // blank.
        val bodyText = response.body()?.string().orEmpty()
        val errorBodyText = response.errorBody()?.string().orEmpty()
        val raw = bodyText.ifBlank { errorBodyText }
        val envelope = parseApiEnvelopeRaw(raw)

        // This repeats parseEnvelopeOrThrow's non-success chain inline, but on success it skips
        // the legacy exception check and allows a missing envelope.
        if (!response.isSuccessful) {
            val envelopeError = envelope?.errorText?.trim().orEmpty()
            val backendBody = raw.trim().ifBlank { response.message().orEmpty().trim() }
            val fallback = envelopeError
                .ifBlank { backendBody }
                .ifBlank { ApiErrorMessages.ServerMessageNotReturned }
            error(fallback)
        }

        val envelopeError = envelope?.errorText?.trim().orEmpty()
        if (envelopeError.isNotBlank()) error(envelopeError)

        val resultJson = envelope?.result
        // A missing or JSON-null Result is treated as success with a fixed message telling the
        // user to expect an SMS password.
        if (resultJson != null && !resultJson.isJsonNull) {
            parseRegistrationResponse(resultJson)
        } else {
            RegistrationResponseDto(
                message = "Регистрация выполнена. Проверьте SMS с паролем или восстановите пароль.",
            )
        }
    }

    suspend fun sendVerifyCode(phone: String): Result<RegistrationResponseDto> = runCatching {
        val response = ApiClient.service.callRaw(
            query = ApiClient.createQuery(ApiMethods.SendVerifyCode),
            body = ApiClient.body(
                gson.toJson(
                    mapOf(ApiFieldKeys.Phone to phone),
                ),
            ),
        )

        // Unlike register, a non-JSON success body does not fall through to a default message; it
        // becomes a plain-string result.
        val envelope = parseEnvelopeOrThrow(
            bodyText = response.body()?.string().orEmpty(),
            errorBodyText = response.errorBody()?.string().orEmpty(),
            isSuccessful = response.isSuccessful,
            statusMessage = response.message(),
        )

        val envelopeError = envelope.errorText?.trim().orEmpty()
        if (envelopeError.isNotBlank()) error(envelopeError)

        val resultJson = envelope.result ?: error(ApiErrorMessages.EmptyServerResponse)
        parseRegistrationResponse(resultJson)
    }

    suspend fun restorePassword(
        phone: String,
        password: String,
        verificationCode: String,
    ): Result<String> = runCatching {
        val response = ApiClient.service.callRaw(
            query = ApiClient.createQuery(ApiMethods.RestorePassword),
            body = ApiClient.body(
                gson.toJson(
                    mapOf(
                        ApiFieldKeys.Phone to phone,
                        ApiFieldKeys.Password to password,
                        ApiFieldKeys.Code to verificationCode,
                    ),
                ),
            ),
        )

        val envelope = parseEnvelopeOrThrow(
            bodyText = response.body()?.string().orEmpty(),
            errorBodyText = response.errorBody()?.string().orEmpty(),
            isSuccessful = response.isSuccessful,
            statusMessage = response.message(),
        )

        val envelopeError = envelope.errorText?.trim().orEmpty()
        if (envelopeError.isNotBlank()) error(envelopeError)

        val resultJson = envelope.result ?: error(ApiErrorMessages.EmptyServerResponse)
        // The result must yield a non-blank message, otherwise the call fails with
        // ServerMessageNotReturned.
        parseMessageResponse(resultJson)
    }

    /**
     * Checks run in a fixed order: HTTP failure first, then legacy exception text, then the parsed
     * envelope, and plain text last. So an HTTP error is never reported as a legacy message. For
     * example, a 200 body reading OK has no braces, so it becomes ApiEnvelope(result = "OK").
     */
    private fun parseEnvelopeOrThrow(
        bodyText: String,
        errorBodyText: String,
        isSuccessful: Boolean,
        statusMessage: String,
    ): ApiEnvelope {
        val raw = bodyText.ifBlank { errorBodyText }
        val envelope = parseApiEnvelopeRaw(raw)

        if (!isSuccessful) {
            val envelopeError = envelope?.errorText?.trim().orEmpty()
            // For a failed response with body {"ErrorText":""}, the envelope error is blank, so
            // the trimmed raw body itself becomes the message.
            val backendBody = raw.trim().ifBlank { statusMessage.trim() }
            val fallback = envelopeError
                .ifBlank { backendBody }
                .ifBlank { ApiErrorMessages.ServerMessageNotReturned }
            error(fallback)
        }

        val legacyError = detectLegacyExceptionText(raw)
        if (legacyError != null) error(legacyError)

        if (envelope != null) return envelope

        // A non-JSON body is passed on as a plain string result
        val plainText = raw.trim()
        if (plainText.isNotEmpty()) return ApiEnvelope(result = JsonPrimitive(plainText))
        // An empty successful body becomes an empty object. Both message parsers then reject it
        // with ServerMessageNotReturned, because it has no Message key.
        return ApiEnvelope(result = JsonParser.parseString("{}"))
    }

    /**
     * Scans successful bodies for server-side failure text that arrives without an HTTP error.
     * Matching ignores case, so "cURL Error 28" yields the SMS-unavailable message.
     */
    private fun detectLegacyExceptionText(raw: String): String? {
        val text = raw.trim()
        if (text.isEmpty()) return null

        val lower = text.lowercase()
        if (lower.contains("curl error")) return "Сервис отправки SMS временно недоступен. Попробуйте позже."
        if (lower.contains("") && lower.contains("exception")) return "Сервис временно недоступен. Повторите попытку позже."
        return null
    }

    private fun parseApiEnvelopeRaw(raw: String): ApiEnvelope? {
        val clean = raw.trim()
        if (clean.isEmpty()) return null

        // Text around the JSON, such as warnings printed before it, is dropped, because only the
        // span from the first brace to the last is parsed.
        val jsonPart = extractJsonObjectText(clean) ?: return null

        // Malformed JSON, or a span that is not an object, makes the whole envelope null instead
        // of failing the call.
        return runCatching {
            val root = JsonParser.parseString(jsonPart).asJsonObject
            val statusRaw = getJsonByKeyIgnoreCase(root, "Status")
            val errorTextRaw = getJsonByKeyIgnoreCase(root, "ErrorText")
            val result = getJsonByKeyIgnoreCase(root, "Result")
            // A blank ErrorText is stored as null, so callers can treat blank and absent alike.
            ApiEnvelope(
                status = statusRaw?.takeUnless { it.isJsonNull }?.toString()?.trim(*charArrayOf()),
                errorText = readJsonString(errorTextRaw).takeIf { it.isNotBlank() },
                result = result,
            )
        }.getOrNull()
    }

    /**
     * Example: in abc{"a":1}xyz, start is 3 and end is 9, so the result is {"a":1}. For text like
     * }{ the end precedes the start, and the method returns null.
     */
    private fun extractJsonObjectText(text: String): String? {
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        if (start < 0 || end <= start) return null
        return text.substring(start, end + 1)
    }

    private fun parseHttpErrorText(http: HttpException): String {
        // Reading the error body is wrapped because the response or its body can be missing.
        val rawBody = runCatching { http.response()?.errorBody()?.string() }.getOrNull().orEmpty().trim()
        if (rawBody.isEmpty()) return ""

        // Here Gson maps fields by its own rules, not by the case-insensitive lookup used for raw
        // bodies. A non-JSON body fails to map, and the raw text is returned as the message.
        val envelope = runCatching { gson.fromJson(rawBody, ApiEnvelope::class.java) }.getOrNull()
        val envelopeError = envelope?.errorText?.trim().orEmpty()
        return envelopeError.ifBlank { rawBody }
    }

    /**
     * Accepts an object, a non-empty string primitive, or an array whose first element is one of
     * these. Everything else, including an empty array or a blank string, fails with
     * ServerMessageNotReturned.
     */
    private fun parseRegistrationResponse(resultJson: JsonElement): RegistrationResponseDto {
        if (resultJson.isJsonObject) {
            return parseRegistrationObject(resultJson.asJsonObject)
        }

        if (resultJson.isJsonPrimitive) {
            val message = runCatching { resultJson.asString }.getOrNull().orEmpty().trim()
            if (message.isNotEmpty()) {
                return RegistrationResponseDto(message = message)
            }
        }

        if (resultJson.isJsonArray && resultJson.asJsonArray.size() > 0) {
            val first = resultJson.asJsonArray[0]
            if (first.isJsonObject) {
                return parseRegistrationObject(first.asJsonObject)
            }
            if (first.isJsonPrimitive) {
                val message = runCatching { first.asString }.getOrNull().orEmpty().trim()
                if (message.isNotEmpty()) {
                    return RegistrationResponseDto(message = message)
                }
            }
        }

        error(ApiErrorMessages.ServerMessageNotReturned)
    }

    /**
     * Either a message or a numeric Time is enough for a valid response; a blank message is stored
     * as null.
     */
    private fun parseRegistrationObject(obj: JsonObject): RegistrationResponseDto {
        val message = readJsonString(getJsonByKeyIgnoreCase(obj, ApiFieldKeys.Message))
        val time = readJsonDouble(getJsonByKeyIgnoreCase(obj, "Time"))
        if (message.isBlank() && time == null) error(ApiErrorMessages.ServerMessageNotReturned)
        return RegistrationResponseDto(message = message.takeIf { it.isNotBlank() }, time = time)
    }

    /**
     * Same shapes as parseRegistrationResponse, but an object without a non-blank Message falls
     * through to the failure instead of being accepted.
     */
    private fun parseMessageResponse(resultJson: JsonElement): String {
        if (resultJson.isJsonObject) {
            val message = readJsonString(getJsonByKeyIgnoreCase(resultJson.asJsonObject, ApiFieldKeys.Message))
            if (message.isNotBlank()) return message
        }

        if (resultJson.isJsonPrimitive) {
            val message = runCatching { resultJson.asString }.getOrNull().orEmpty().trim()
            if (message.isNotBlank()) return message
        }

        if (resultJson.isJsonArray && resultJson.asJsonArray.size() > 0) {
            val first = resultJson.asJsonArray[0]
            if (first.isJsonObject) {
                val message = readJsonString(getJsonByKeyIgnoreCase(first.asJsonObject, ApiFieldKeys.Message))
                if (message.isNotBlank()) return message
            }
            if (first.isJsonPrimitive) {
                val message = runCatching { first.asString }.getOrNull().orEmpty().trim()
                if (message.isNotBlank()) return message
            }
        }

        error(ApiErrorMessages.ServerMessageNotReturned)
    }

    /**
     * When keys differ only by case, the first one in the object's entry order wins.
     */
    private fun getJsonByKeyIgnoreCase(obj: JsonObject, key: String): JsonElement? =
        obj.entrySet().firstOrNull { it.key.equals(key, true) }?.value

    /**
     * Primitives give their string value trimmed, while objects and arrays give their JSON text.
     */
    private fun readJsonString(raw: JsonElement?): String {
        if (raw == null || raw.isJsonNull) return ""
        if (raw.isJsonPrimitive) {
            return runCatching { raw.asString }.getOrNull().orEmpty().trim()
        }
        return raw.toString().trim().trim(*charArrayOf())
    }

    private fun readJsonDouble(raw: JsonElement?): Double? {
        if (raw == null || raw.isJsonNull) return null
        if (raw.isJsonPrimitive) {
            // Numbers and numeric strings both parse. A boolean true fails asDouble, and its
            // string "true" is not numeric, so the result is null.
            return runCatching { raw.asDouble }.getOrNull() ?: runCatching { raw.asString }.getOrNull()?.toDoubleOrNull()
        }
        val text = raw.toString().trim().trim(*charArrayOf())
        return text.toDoubleOrNull()
    }

    /**
     * The result is accepted as the user only if it maps directly to a UserDto with a non-blank
     * id.
     */
    private fun parseUser(resultObject: JsonObject): UserDto? {
        val direct = runCatching { gson.fromJson(resultObject, UserDto::class.java) }.getOrNull()
        if (direct != null && !direct.id.isNullOrBlank()) return direct

        // The nested user and hash keys are looked up with exact case here, unlike the envelope
        // keys.
        val nestedUser = resultObject.get(ApiFieldKeys.UserUpper)
        if (nestedUser != null && nestedUser.isJsonObject) {
            val user = gson.fromJson(nestedUser, UserDto::class.java)
            val hash = resultObject.get(ApiFieldKeys.HashUpper)?.asString ?: resultObject.get(ApiFieldKeys.Hash)?.asString
            // The user's own hash is kept if present; otherwise the hash from the outer object is
            // used, checking the upper-case key first.
            return user.copy(hash = if (!user.hash.isNullOrBlank()) user.hash else hash)
        }

        // The direct mapping is returned even with a blank id, and it may be null, in which case
        // authenticate fails with AuthFailed.
        return direct
    }
}
