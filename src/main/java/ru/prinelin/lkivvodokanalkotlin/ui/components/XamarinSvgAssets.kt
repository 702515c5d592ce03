/*
 * Holds file URLs for SVG icons shipped in the app's assets. Each one is a shared base path plus a
 * file name, ready to pass to an image loader as request data.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.components

/** Пути к SVG-ресурсам в `file:///android_asset/xamarin/svg/`. */
object XamarinSvgAssets {
    /**
     * Every constant below is built from this base, so changing it moves all icon paths at once. A
     * template over a const val is still a compile-time constant, which is why each entry can stay
     * const.
     */
    private const val B = "file:///android_asset/xamarin/svg/"

    const val ACCOUNT = "${B}account.svg"
    const val ACCOUNT_ABOUT = "${B}account_about.svg"
    const val ACCOUNT_INDICATIONS = "${B}account_indications.svg"
    const val BACK_ANDROID = "${B}back_android.svg"
    const val EDIT = "${B}edit.svg"
    const val HELP = "${B}help.svg"
    const val HOME = "${B}home.svg"
    const val ICON_BACKGROUND = "${B}icon_background.svg"
    const val INDICATIONS = "${B}indications.svg"
    const val MORE = "${B}more.svg"
    const val PAYMENTS = "${B}payments.svg"
    const val PAYMENT_FIELD_INFO = "${B}payment_field_info.svg"
    const val PHONE = "${B}phone.svg"
    const val PLUS = "${B}plus.svg"
    const val USER = "${B}user.svg"
}
