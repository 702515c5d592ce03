package ru.prinelin.lkivvodokanalkotlin.data.update

object AppUpdateConfig {
    /**
     * This manifest is fetched with no-cache on every check.
     */
    const val VersionManifestUrl = "https://updates.example/upload/mobile_apps/version.json"

    /** Адрес манифеста: системное свойство `lk.update.manifestUrl`, иначе VersionManifestUrl. */
    val manifestUrl: String
        get() = System.getProperty("lk.update.manifestUrl") ?: VersionManifestUrl

    /** Период повторного напоминания об обновлении (сутки). */
    const val ReminderIntervalMs: Long = 24L * 60 * 60 * 1000
}
