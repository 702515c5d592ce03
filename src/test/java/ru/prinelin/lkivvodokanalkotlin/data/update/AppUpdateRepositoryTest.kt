/*
 * Checks AppUpdateRepository.checkForUpdate against the shared stub's version.json. A malformed
 * manifest must give a failure with a specific message, and only a versionCode above the installed
 * one gives an update. setUp points lk.update.manifestUrl at the stub, and each check resets the
 * stub before applying its fields.
 */
package ru.prinelin.lkivvodokanalkotlin.data.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Правила манифеста версии (version.json с заглушки из stubs/; в seed.json versionCode равен установленному). */
@RunWith(AndroidJUnit4::class)
class AppUpdateRepositoryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val stub = StubServer.shared()

    @Before
    fun setUp() {
        stub.reset()
        System.setProperty("lk.update.manifestUrl", stub.manifestUrl)
    }

    @After
    fun tearDown() = stub.reset()

    /**
     * With no fields, check uses the seed manifest, whose versionCode equals the installed one.
     * The tests pass null for a field to make it missing.
     */
    private fun check(vararg fields: Pair<String, Any?>): Result<AppUpdateAvailability?> {
        stub.reset()
        stub.setManifest(mapOf(*fields))
        return runBlocking { AppUpdateRepository(app).checkForUpdate() }
    }

    @Test
    fun brokenManifestIsAFailureNotNoUpdate() {
        assertEquals("В version.json нет корректного versionCode", check("versionCode" to null).exceptionOrNull()?.message)
        assertEquals(
            "apkUrl должен быть HTTPS",
            check("versionCode" to 20600, "apkUrl" to "http://updates.example/app.apk").exceptionOrNull()?.message,
        )
        // sha256 проверяется и при той же версии
        listOf("abc", "g".repeat(64), null).forEach {
            assertEquals(
                "В version.json обязателен sha256 (64 hex-символа SHA-256 файла APK)",
                check("sha256" to it).exceptionOrNull()?.message,
            )
        }
    }

    @Test
    fun onlyAHigherVersionCodeIsAnUpdate() {
        assertNull(check().getOrThrow())
        // sha256 с префиксом, в верхнем регистре и с пробелами допустим
        val update = check("versionCode" to 20514, "sha256" to " SHA256:" + "AB".repeat(32) + " ").getOrThrow()
        // 20514 is returned as an update, so the installed code is lower than 20514 at this point.
        assertEquals(20514, update?.remote?.versionCode)
        // установлена сборка новее манифеста: обновления нет
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 20600
        assertNull(check("versionCode" to 20514).getOrThrow())
    }
}
