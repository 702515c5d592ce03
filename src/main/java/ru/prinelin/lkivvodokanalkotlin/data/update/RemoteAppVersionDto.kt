package ru.prinelin.lkivvodokanalkotlin.data.update

import com.google.gson.annotations.SerializedName

/**
 * Манифест последней версии приложения на хостинге (`version.json`).
 */
data class RemoteAppVersionDto(
    @SerializedName("versionCode")
    val versionCode: Int = 0,
    @SerializedName("versionName")
    val versionName: String? = null,
    @SerializedName("apkUrl")
    val apkUrl: String? = null,
    /** Страница загрузки для открытия в браузере (если не задана — используется apkUrl) */
    @SerializedName("downloadPageUrl")
    val downloadPageUrl: String? = null,
    /** SHA-256 файла APK */
    @SerializedName("sha256")
    val sha256: String? = null,
    @SerializedName("force")
    val force: Boolean = false,
    @SerializedName("message")
    val message: String? = null
)
