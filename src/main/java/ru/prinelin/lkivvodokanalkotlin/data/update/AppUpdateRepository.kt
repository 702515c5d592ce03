/*
 * Fetches the version manifest, validates it and compares its versionCode with the installed
 * package's. checkForUpdate runs on the IO dispatcher and returns a failed Result on any HTTP,
 * parse or validation error. intentOpenUpdateInBrowser turns a found update into a browser intent.
 */
package ru.prinelin.lkivvodokanalkotlin.data.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Проверка последней версии на сервере.
 */
class AppUpdateRepository(
    private val context: Context,
    private val gson: Gson = Gson()
) {
    /**
     * Built on first use and reused by every later check, with 30-second connect and 60-second
     * read timeouts.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    suspend fun checkForUpdate(): Result<AppUpdateAvailability?> = withContext(Dispatchers.IO) {
        // Every exception thrown below, including the error() calls, becomes Result.failure
        // instead of reaching the caller.
        runCatching {
            val request = Request.Builder()
                .url(AppUpdateConfig.manifestUrl)
                .header("Cache-Control", "no-cache")
                .get()
                .build()

            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("Не удалось проверить обновления (${response.code})")
                }
                val json = response.body?.string().orEmpty()
                if (json.isBlank()) {
                    error("Пустой ответ сервера обновлений")
                }
                // A null result from Gson is reported as a malformed manifest.
                val remote = gson.fromJson(json, RemoteAppVersionDto::class.java)
                    ?: error("Некорректный version.json")

                validateManifest(remote)

                // The installed build's version, as the manifest declares it.
                val installed = context.packageManager.getPackageInfo(context.packageName, 0)
                val availability = AppUpdateAvailability(
                    remote = remote,
                    localVersionCode = PackageInfoCompat.getLongVersionCode(installed).toInt(),
                    localVersionName = installed.versionName.orEmpty()
                )
                // Null inside a successful Result means the check worked but no newer build
                // exists, including when the codes are equal.
                if (!availability.isNewer) null else availability
            }
        }
    }

    /**
     * Intent для открытия страницы обновления в браузере.
     */
    fun intentOpenUpdateInBrowser(availability: AppUpdateAvailability): Intent {
        val url = availability.browserUrl
        // A download page that is not HTTPS throws IllegalArgumentException here instead of
        // producing an intent.
        require(url.startsWith("https://", ignoreCase = true)) { "Ссылка обновления должна быть HTTPS" }
        return Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Lets the intent be started from a non-Activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun validateManifest(remote: RemoteAppVersionDto) {
        if (remote.versionCode <= 0) {
            error("В version.json нет корректного versionCode")
        }
        val url = remote.apkUrl?.trim().orEmpty()
        if (url.isBlank()) {
            error("В version.json нет apkUrl")
        }
        if (!url.startsWith("https://", ignoreCase = true)) {
            error("apkUrl должен быть HTTPS")
        }
        // A missing or malformed hash fails the whole check, so every accepted update carries a
        // well-formed hash.
        if (normalizeSha256(remote.sha256) == null) {
            error("В version.json обязателен sha256 (64 hex-символа SHA-256 файла APK)")
        }
    }

    private fun normalizeSha256(raw: String?): String? {
        // For example, " SHA256: AB 12…" is trimmed and lowercased, loses the "sha256:" prefix and
        // all whitespace, and then must be exactly 64 hex digits; otherwise the function returns
        // null.
        val normalized = raw?.trim()?.lowercase()
            .orEmpty()
            .removePrefix("sha256:")
            .replace("\\s".toRegex(), "")
        return normalized.takeIf { SHA256_HEX.matches(it) }
    }

    companion object {
        private val SHA256_HEX = Regex("^[0-9a-f]{64}$")
    }
}
