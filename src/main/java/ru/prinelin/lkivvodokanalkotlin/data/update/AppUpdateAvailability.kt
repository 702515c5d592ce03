/*
 * Pairs a fetched manifest with the installed version and derives from it the newer-build check,
 * the trimmed update links and the lowercase hash.
 */
package ru.prinelin.lkivvodokanalkotlin.data.update

data class AppUpdateAvailability(
    val remote: RemoteAppVersionDto,
    val localVersionCode: Int,
    val localVersionName: String
) {
    val isNewer: Boolean
        get() = remote.versionCode > localVersionCode

    val apkUrl: String
        get() = remote.apkUrl?.trim().orEmpty()

    val expectedSha256: String
        get() = remote.sha256?.trim().orEmpty().lowercase()

    /** Страница загрузки; если не задана — прямая ссылка на APK. */
    val browserUrl: String
        get() {
            val page = remote.downloadPageUrl?.trim().orEmpty()
            // A page that is only whitespace counts as missing, so apkUrl is returned instead.
            return if (page.isBlank()) apkUrl else page
        }
}
