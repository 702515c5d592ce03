/*
 * Builds the Retrofit client that sends every API call as a POST to the "api" path, with the
 * method name and, once a hash is set, the Token in the query string. The service getter compares
 * the current base address (a system property or the default) with the one the cached service was
 * built for, and builds a new service only when they differ. authHash is shared state that
 * createQuery and receiptPdfUrl read on each call, so it must be set before the requests that need
 * a token. parseHttpErrorText turns a failed response body into a message and prefers the
 * envelope's ErrorText.
 */
package ru.prinelin.lkivvodokanalkotlin.data.network

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap
import ru.prinelin.lkivvodokanalkotlin.data.ApiFieldKeys

/** Единая точка входа API: POST api?Method=...&Token=... с JSON-телом. */
interface ApiService {
    /**
     * Gson decodes the reply into ApiEnvelope; for a non-2xx status this suspend call throws
     * HttpException, which parseHttpErrorText can read.
     */
    @POST("api")
    suspend fun call(@QueryMap query: Map<String, String>, @Body body: RequestBody): ApiEnvelope

    /**
     * Returns the Response itself, so the caller checks the status and reads the body; error
     * statuses do not throw here.
     */
    @POST("api")
    suspend fun callRaw(@QueryMap query: Map<String, String>, @Body body: RequestBody): Response<ResponseBody>
}

object ApiClient {
    const val BaseUrl = "https://api.example/"

    /** Системное свойство, заменяющее BaseUrl (адрес должен оканчиваться на "/"). */
    private const val BaseUrlProperty = "lk.api.baseUrl"

    private val gson = Gson()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    /**
     * Holds the base address and the service built for it; null until service is first read.
     */
    private var builtFor: Pair<String, ApiService>? = null

    /** Хеш авторизации; пока он не задан, запросы уходят без Token. */
    var authHash: String? = null

    /** Сервис пересоздаётся, если базовый адрес изменился с момента прошлой сборки. */
    val service: ApiService
        @Synchronized get() {
            val url = baseUrl()
            // With the address unchanged since the last build, the cached service is returned, so
            // repeated reads build only once.
            builtFor?.takeIf { it.first == url }?.let { return it.second }
            val created = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService::class.java)
            builtFor = url to created
            return created
        }

    /**
     * A missing, empty or blank property falls back to BaseUrl.
     */
    private fun baseUrl(): String = System.getProperty(BaseUrlProperty)?.takeIf { it.isNotBlank() } ?: BaseUrl

    // Своё JVM-имя: setAuthHash совпало бы с сеттером authHash.
    @JvmName("updateAuthHash")
    fun setAuthHash(hash: String?) {
        authHash = hash
    }

    fun clearAuthHash() {
        authHash = null
    }

    fun createQuery(method: String): Map<String, String> = buildMap {
        put(ApiFieldKeys.Method, method)
        // Token is added only for a non-blank hash; with no hash, createQuery("X") gives only the
        // Method key set to X.
        authHash?.takeIf { it.isNotBlank() }?.let { put(ApiFieldKeys.Token, it) }
    }

    fun body(json: String): RequestBody = json.toRequestBody(jsonMediaType)

    fun emptyBody(): RequestBody = body("{}")

    /** ErrorText из тела ошибки, иначе само тело; null, если тело пустое. */
    fun parseHttpErrorText(e: HttpException): String? {
        // A failure while reading the body gives an empty string instead of an exception.
        val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()?.trim().orEmpty()
        // A body that is not JSON makes fromJson throw; runCatching turns that into null, and the
        // raw text is returned instead.
        val envelopeError = runCatching { gson.fromJson(raw, ApiEnvelope::class.java)?.errorText }.getOrNull()?.trim()
        return envelopeError?.takeIf { it.isNotBlank() } ?: raw.takeIf { it.isNotBlank() }
    }

    /** Адрес PDF квитанции на том же сервере, с хешем авторизации. */
    fun receiptPdfUrl(accountNumber: String, periodId: Int, receiptId: Int): String =
        baseUrl().toHttpUrl().newBuilder()
            .addPathSegment("receipt")
            .addQueryParameter(ApiFieldKeys.AccountNumber, accountNumber)
            .addQueryParameter("PeriodId", periodId.toString())
            .addQueryParameter("ReceiptId", receiptId.toString())
            .apply { authHash?.takeIf { it.isNotBlank() }?.let { addQueryParameter(ApiFieldKeys.Token, it) } }
            .build()
            .toString()
}
